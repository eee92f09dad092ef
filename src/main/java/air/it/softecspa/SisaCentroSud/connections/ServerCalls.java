/*
 * Builds one HTTP POST per server operation and turns the response headers into a string map. Each
 * public call targets URL_BASE plus the operation name and adds its own headers. It then hands the
 * post to atomicCall, which adds the DeviceData headers and sends it with a fresh client and
 * timeouts. atomicCall copies the return code, message and result, plus the body on success, into
 * the map. Callers read the map by the RESPONSE_KEYWORD keys, and none of them is guaranteed to be
 * present.
 */
package air.it.softecspa.SisaCentroSud.connections;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerCalls {

	/**
	 * Request header names. Every request parameter travels as a header; no POST body is set.
	 */
	public static final String HEADER_KEY_USERNAME = "PENEM_USER";
	public static final String HEADER_KEY_CLIENT_ID = "PENEM_CLIENTID";
	public static final String HEADER_KEY_TECHNOLOGY = "PENEM_TECHNOLOGY";
	public static final String HEADER_KEY_APP_NAME = "PENEM_APPNAME";
	public static final String HEADER_KEY_APP_VERSION = "PENEM_APPVERSION";
	public static final String HEADER_KEY_LANGUAGE = "PENEM_LANGUAGE";
	public static final String HEADER_KEY_CONTENT_LANGUAGE = "PENEM_CONTENTLANGUAGE";
	public static final String HEADER_KEY_PASSWORD = "PENEM_PASS";
	public static final String HEADER_KEY_NO_CACHE = "ZIGGY_NOCACHE";
	public static final String HEADER_KEY_BOOK_PRODUCER_ID = "PENEM_BOOKPRODUCERID";
	public static final String HEADER_KEY_BOOK_ID = "PENEM_BOOKID";
	public static final String HEADER_KEY_BOOK_TYPE = "PENEM_BOOKTYPE";	
	public static final String HEADER_KEY_SEND_BOOK_ID = "PENEM_SENDBOOKID";
	public static final String HEADER_KEY_SEND_BOOK_PAGES = "PENEM_SENDBOOKPAGES";
	public static final String HEADER_KEY_SEND_BOOK_MAILTO = "PENEM_SENDBOOKEMAILTO";
	public static final String HEADER_KEY_SEND_BOOK_FROM = "PENEM_SENDBOOKFROM";
	public static final String HEADER_KEY_SEND_BOOK_NOTES = "PENEM_SENDBOOKNOTES";
	public static final String HEADER_KEY_SEARCH_TEXT = "PENEM_SEARCHTEXT";
	public static final String HEADER_KEY_SEARCH_PAGE = "PENEM_SEARCHPAGE";
	public static final String HEADER_KEY_SEARCH_SORT = "PENEM_SEARCHSORT";
	public static final String HEADER_KEY_SEARCH_FILTER = "PENEM_SEARCHFILTER";

	/**
	 * CODE, MESSAGE and RESULT are both response header names and map keys. DATA is only a map
	 * key. OK is the result value that triggers reading the body.
	 */
	public static final String RESPONSE_KEYWORD_OK = "ok";
	public static final String RESPONSE_KEYWORD_CODE = "penem-returncode";
	public static final String RESPONSE_KEYWORD_DATA = "entity-data";
	public static final String RESPONSE_KEYWORD_MESSAGE = "penem-returnmessage";
	public static final String RESPONSE_KEYWORD_RESULT = "penem-result";

	public static final String ERROR_MSG_PERMISSION_DENIED = "Permission Denied";
	public static final String ERROR_MSG_RESOURCE_NOT_FOUND = "Resource Not Found";
	public static final String ERROR_MSG_INTERNAL_SERVER_ERROR = "Internal Server Error";
	public static final String ERROR_MSG_WRONG_PARAMETERS = "Wrong Parameters";
	public static final String ERROR_MSG_BAD_CREDENTIALS = "Bad Credentials";

	/**
	 * Each value is concatenated with an empty string, so a null field is sent as the text null
	 * rather than left out. Username and password are only added together, when both are set.
	 */
	public static void addCommonHeaders(HttpPost httppost){
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, ""+DeviceData.technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, ""+DeviceData.clientId);
		httppost.addHeader(HEADER_KEY_APP_NAME, ""+DeviceData.appName);
		httppost.addHeader(HEADER_KEY_APP_VERSION, ""+DeviceData.appVersion);
		httppost.addHeader(HEADER_KEY_LANGUAGE, ""+DeviceData.language);		
		httppost.addHeader(HEADER_KEY_CONTENT_LANGUAGE, ""+DeviceData.language);

		httppost.addHeader(HEADER_KEY_NO_CACHE, ""+DeviceData.cache);
        
        if(DeviceData.currentUsername!=null && DeviceData.currentPassword!=null){
                httppost.addHeader(HEADER_KEY_USERNAME, ""+DeviceData.currentUsername);
                httppost.addHeader(HEADER_KEY_PASSWORD, ""+DeviceData.currentPassword);
        }

	}


	/**
	 * DeviceData should be filled first, or most common headers carry null. Only the first header
	 * of each name is kept. Example: with penem-result: OK and penem-returncode: 0, the map holds
	 * those two values plus entity-data with the body, since the OK check ignores case. With
	 * penem-result: ko, no body is read.
	 */
	public static HashMap<String, String> atomicCall(HttpPost httppost) throws IOException{

		HashMap<String, String> httpPostReturns = new HashMap<String, String>();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionConstants.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, ConnectionConstants.TIMEOUT_SOCKET);
		final DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		addCommonHeaders(httppost);

		// An IOException from connecting, a timeout or the transfer goes up to the caller.
		HttpResponse response = httpclient.execute(httppost);
		if(response != null){
		
			Header[] returnCode = response.getHeaders(RESPONSE_KEYWORD_CODE);
			Header[] returnMessage = response.getHeaders(RESPONSE_KEYWORD_MESSAGE);
			Header[] result = response.getHeaders(RESPONSE_KEYWORD_RESULT);

			if(returnCode!=null && returnCode.length>0) {
				httpPostReturns.put(RESPONSE_KEYWORD_CODE, returnCode[0].getValue());
			}
			if(returnMessage!=null && returnMessage.length>0) {
				httpPostReturns.put(RESPONSE_KEYWORD_MESSAGE, returnMessage[0].getValue());
			}
			if(result!=null && result.length>0) {
				String resultValue = result[0].getValue();
				httpPostReturns.put(RESPONSE_KEYWORD_RESULT, resultValue);
				// If reading the body fails, the error is printed and the map is returned without
				// entity-data.
				if(resultValue.compareToIgnoreCase(RESPONSE_KEYWORD_OK)==0) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						try {
							httpPostReturns.put(RESPONSE_KEYWORD_DATA,ConnectionUtilities.streamToString(response.getEntity().getContent()));
						} catch (IllegalStateException e) {

							e.printStackTrace();
						} catch (Exception e) {

							e.printStackTrace();
						}

					}

				}
			}
		}
		
		return httpPostReturns;		
	}


	public static HashMap<String, String> checkCredentials() throws IOException {


		// Sends only the common headers, so the login it carries is whatever DeviceData holds at
		// call time.
		HttpPost httppost = new HttpPost(ConnectionConstants.URL_BASE+ConnectionConstants.OPERATION_CHECK_CREDENTIALS);

		return atomicCall(httppost);
	}


	public static HashMap<String, String> getBooklist(String producerID) throws IOException {


		HttpPost httppost = new HttpPost(ConnectionConstants.URL_BASE+ConnectionConstants.OPERATION_GET_BOOK_LIST);

		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, ""+producerID);

		return atomicCall(httppost);
	}

	public static HashMap<String, String> getFeedlist(String producerID) throws IOException {


		HttpPost httppost = new HttpPost(ConnectionConstants.URL_BASE+ConnectionConstants.OPERATION_GET_FEED_LIST);

		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, ""+producerID);

		return atomicCall(httppost);
	}

	public static HashMap<String, String> getBookPages(String bookID) throws IOException {


		HttpPost httppost = new HttpPost(ConnectionConstants.URL_BASE+ConnectionConstants.OPERATION_GET_BOOK_PAGES);

		httppost.addHeader(HEADER_KEY_BOOK_ID, ""+bookID);
		// The book type is always fixed to pdf.
		httppost.addHeader(HEADER_KEY_BOOK_TYPE, "pdf");

		return atomicCall(httppost);
	}


	/**
	 * The pages and notes headers are left out when null. emailTo and senderName are always sent,
	 * as the text null if null.
	 */
	public static HashMap<String, String> sendBookPages(String bookID, String pages,String emailTo, String senderName, String notes) throws IOException {


		Log.e("PARAMS", "BOOKID = "+bookID+", PAGES = "+pages+", SENTBY = "+senderName+", TO = "+emailTo+", NOTES = "+notes);
		
		HttpPost httppost = new HttpPost(ConnectionConstants.URL_BASE+ConnectionConstants.OPERATION_SEND_BOOK_PAGES);

		httppost.addHeader(HEADER_KEY_SEND_BOOK_ID, ""+bookID);
		if(pages!=null){
			httppost.addHeader(HEADER_KEY_SEND_BOOK_PAGES, ""+pages);		
		}
		httppost.addHeader(HEADER_KEY_SEND_BOOK_MAILTO, ""+emailTo);
		httppost.addHeader(HEADER_KEY_SEND_BOOK_FROM, ""+senderName);
		if(notes!=null){
			// Notes over 400 characters are cut, so a 450-character note sends characters 0 to
			// 399.
			httppost.addHeader(HEADER_KEY_SEND_BOOK_NOTES, ""+(notes.length()>400?notes.substring(0, 400):notes));		
		}

		return atomicCall(httppost);
	}

	/**
	 * The shorter overloads pass null for the arguments they omit. Filter and sort headers are
	 * added only when non-null.
	 */
	public static HashMap<String, String> search(String producerID,String textToSearch) throws IOException {

		return ServerCalls.search(producerID, textToSearch,null,null,null,null,null);
	}
	public static HashMap<String, String> search(String producerID,String textToSearch,String filter, String sort) throws IOException {

		return ServerCalls.search(producerID, textToSearch,null,null,null,filter,sort);
	}

	public static HashMap<String, String> search(String producerID,String textToSearch,Integer start,Integer limit, String pages, String filter,String sort) throws IOException {
		
		HttpPost httppost = new HttpPost(ConnectionConstants.URL_BASE+ConnectionConstants.OPERATION_SEARCH);
		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, ""+producerID);
		httppost.addHeader(HEADER_KEY_SEARCH_TEXT, ""+textToSearch);

		if(filter!=null){
			httppost.addHeader(HEADER_KEY_SEARCH_FILTER, ""+filter);
		}
		if(sort!=null){
			httppost.addHeader(HEADER_KEY_SEARCH_SORT, ""+sort);
		}

		return atomicCall(httppost);
	}	
}
