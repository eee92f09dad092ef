/*
 * Sends each device-management request to the server as an HTTP POST to an endpoint name appended
 * to DmService.URL_BASE, with every argument carried in a request header rather than in the body.
 * Two methods also send an XML string as the body. Most methods copy the reply's dm-result,
 * dm-returnCode and dm-returnMessage headers into a String map. They read the response body only
 * when dm-result matches the keyword that endpoint expects. getMenu reads the body with no keyword
 * check, and downloadImage decodes the body into a Bitmap inside a Bundle. The methods are
 * independent statics that share only constants, so no call depends on another having run first.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Every method is static and the only fields are constants, so calls keep no state between them;
 * each call builds its own client, blocks until the reply arrives, and passes any IOException from
 * the exchange up to the caller.
 */
public class ServerConnectionInterface {

	/**
	 * These names serve two purposes: they are the response header names read from the server, and
	 * they are also the keys under which the header values are stored in the returned map or
	 * Bundle. Changing one changes both the header looked up and the key that callers must read.
	 * HASHMAP_KEY_ENTITY is the exception: it is only a map key, and it holds the response body.
	 */
	public static final String
		HASHMAP_KEY_DM_VERSION		= "dm-dmVersion",
		HASHMAP_KEY_DM_URL			= "dm-dmUrl",
		HASHMAP_KEY_CHANGE_ZONE		= "dm-changeZone",
		
		HASHMAP_KEY_RESULT			= "dm-result",		
		HASHMAP_KEY_RETURN_CODE		= "dm-returnCode",
		HASHMAP_KEY_RETURN_MESSAGE 	= "dm-returnMessage",
		HASHMAP_KEY_ENTITY			= "entity";
	
	/**
	 * Request header names that carry the call arguments to the server; each method sends a subset
	 * of them, some unconditionally and some only when the argument is non-null.
	 */
	public static final String
		HEADER_KEY_GROUP_CODE 		= "dm-groupCode",
		HEADER_KEY_INSTANCE_CODE 	= "dm-instanceCode",
		HEADER_KEY_TECHNOLOGY 		= "dm-technology",
		HEADER_KEY_CLIENT_ID 		= "dm-clientId",
		HEADER_KEY_REGISTRATION_CODE= "dm-registrationCode",
		HEADER_KEY_ZONE_CODE		= "dm-zoneCode",
		HEADER_KEY_USERNAME			= "dm-username",
		HEADER_KEY_PASSWORD			= "dm-password",
		HEADER_KEY_LANGUAGE 		= "dm-language",
		HEADER_KEY_STAGE 			= "dm-stage",
		
		HEADER_KEY_MAIN_VERSION 	= "dm-mainVersion",
		HEADER_KEY_SCREEN_RESOLUTION= "dm-screenResolution",
		HEADER_KEY_OS_VERSION 		= "dm-osVersion",
		HEADER_KEY_SIM 				= "dm-sim",
		HEADER_KEY_DEVICE_MODEL 	= "dm-deviceModel",
		HEADER_KEY_MENU_NUMBER		= "dm-menuNumber",
		
		HEADER_KEY_AMOUNT 			= "dm-amount",
		HEADER_KEY_CURRENCY 		= "dm-currency",
		HEADER_KEY_TRANSACTION_ID 	= "dm-transactionId",
		HEADER_KEY_TIMESTAMP 		= "dm-timestamp",
		HEADER_KEY_INFO 			= "dm-info",
		HEADER_KEY_STATUS 			= "dm-status",
		HEADER_KEY_RENEWAL 			= "dm-renewalCode",
		HEADER_KEY_PAYMODE 			= "dm-paymode",
		
		HEADER_KEY_PUSH_ACTION 		= "dm-pushAction",
		HEADER_KEY_PUSH_TOKEN 		= "dm-pushToken",
		HEADER_KEY_MESSAGE_ID 		= "dm-messageId",
		HEADER_KEY_SERVICE_ID 		= "dm-serviceId",
		
		HEADER_KEY_THEME_ID 		= "dm-themeId",
		HEADER_KEY_THEME_NUMBER		= "dm-themeNumber",
		HEADER_KEY_IMAGE_ID 		= "dm-imageId",
		HEADER_KEY_HEIGHT 			= "dm-height",
		HEADER_KEY_WIDTH			= "dm-width",
		HEADER_KEY_OVERWRITE		= "dm-overwrite",
		
		HEADER_KEY_CONTENT_TYPE 	= "Content-Type",
		HEADER_KEY_CONTENT_LENGHT 	= "Content-Lenght";
	
	/**
	 * Values the server may return in the dm-result header. mydmRegistration compares against
	 * RESULT_KEYWORD_OK directly, while the other methods compare against string literals with the
	 * same text ("ok", "update", "saved"), so editing a constant here affects only that one
	 * comparison.
	 */
	public static final String
		RESULT_KEYWORD_OK 			= "ok",
		RESULT_KEYWORD_UPDATE 		= "update",
		RESULT_KEYWORD_NO_UPDATE 	= "noUpdate",
		RESULT_KEYWORD_NO_ZONE 		= "noZone",
		RESULT_KEYWORD_ERROR 		= "error",
		RESULT_KEYWORD_BAD_DEVICE 	= "badDevice",
		RESULT_KEYWORD_BAD_SIM 		= "badSim",
		RESULT_KEYWORD_REQUIRED_CODE= "requiredCode",
		RESULT_KEYWORD_NO_INSTANCE 	= "noInstance",
		RESULT_KEYWORD_BAD_CODE 	= "badCode",
		RESULT_KEYWORD_SAVED 	    = "saved";
	
	
	/**
	 * Both limits are in milliseconds, so 30000 gives 30 seconds to establish the connection and
	 * 30 seconds of inactivity while waiting for data; a slow server therefore surfaces as an
	 * IOException thrown from execute.
	 */
	private final static int
		TIMEOUT_CONNECTION	=	30000,
		TIMEOUT_SOCKET		=	30000;
	
	/**
	 * Log tag taken from the simple class name, used by the theme download log line.
	 */
	private final static String TAG = ServerConnectionInterface.class.getSimpleName();
	
	
	/** 
	 * Registration Check Procedure
	 */
	public static HashMap<String, String> registrationCheck (
			String groupCode, String instanceCode, String technology, String clientId, 
			String sim, String screenResolution, String osVersion, String deviceModel, 
			String registrationCode, String username, String password, String language, String stage
			) throws IOException {

		// Result map for the registration check; it stays empty if the response carries none of
		// the expected headers, so callers must treat every key as possibly absent.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        // A new client is built on every call from these parameters, so the timeouts apply only to
        // this request and no connection state is reused between calls.
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
		// The endpoint is formed by plain concatenation, so DmService.URL_BASE must already end
		// with the path separator for the URL to be well formed.
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "registration-check"); // Get URL
		
		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		
		// Screen resolution and OS version are sent unconditionally, while sim, device model and
		// the remaining arguments below are attached only when the caller provides them.
		httppost.addHeader(HEADER_KEY_SCREEN_RESOLUTION, screenResolution);
		httppost.addHeader(HEADER_KEY_OS_VERSION, osVersion);
		
		// A null optional argument simply leaves its header out of the request, so the server sees
		// the field as missing rather than empty.
		if (sim != null)
			httppost.addHeader(HEADER_KEY_SIM, sim);
		
		if (deviceModel != null)
			httppost.addHeader(HEADER_KEY_DEVICE_MODEL, deviceModel);
		
		if(registrationCode != null)
			httppost.addHeader(HEADER_KEY_REGISTRATION_CODE, registrationCode);

		if(username != null)
			httppost.addHeader(HEADER_KEY_USERNAME, username);
		
		if(password != null)
			httppost.addHeader(HEADER_KEY_PASSWORD, password);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);
		
		// The outcome is taken from the dm-* response headers alone; the HTTP status line is never
		// consulted, so any reply that carries these headers is treated the same way.
		if (response != null){
 
			// Header lookups are made by the same constants that later key the map, so each value
			// lands under the name of the header it came from.
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			// Both the null check and the length check must pass before a value is copied, so a
			// missing header leaves its key out of the map instead of storing null.
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					// When the server repeats a header, only the first occurrence is used and any
					// later ones are ignored.
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// The body is read only when dm-result equals "ok" ignoring case, so "OK"
						// or "Ok" also qualify. For example, with dm-result "Ok" the map holds
						// dm-result and an entity string, but with "badSim" it holds dm-result and
						// no entity.
						HttpEntity entity = response.getEntity();
						if(entity != null){
							// CommonUtils turns the body stream into a String. The stream is
							// consumed by this read, so the body can be obtained only this once.
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
						}
					}
				}
			}

		}
	
		// The map can hold at most four keys: return code, return message, result and entity.
		// Entity is present only on an ok result with a body.
		return httpPostReturns;

	}
	
	/** 
	 * Registration Procedure
	 */
	public static HashMap<String, String> registration (
			String groupCode, String instanceCode, String technology, String clientId, 
			String registrationCode, String language, String stage
			) throws IOException {
		// Registration request; it uses the same header-to-map extraction as registrationCheck but
		// sends fewer fields.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		// Posts to the registration endpoint, which is distinct from the registration-check
		// endpoint above.
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "registration"); // GET URL

		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		// Here the registration code is always sent, whereas registrationCheck attaches it only
		// when it is non-null.
		httppost.addHeader(HEADER_KEY_REGISTRATION_CODE, registrationCode);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){

			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// As in registrationCheck, the body is captured only for a
						// case-insensitive "ok" result; any other result returns only the header
						// values.
						HttpEntity entity = response.getEntity();
						if(entity != null){
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
						}
					}
				}
			}
 
		}

		// Callers read dm-result first to decide whether the entity key is meaningful.
		return httpPostReturns;	
	
	}

	/** 
	 * Zone List Procedure
	 */
	public static HashMap<String, String> zoneList (
			String groupCode, String instanceCode, String technology, String clientId, 
			String language, String stage
			) throws IOException {
		// Zone list request; it sends only the four identifying headers plus the optional language
		// and stage.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
		
		// Endpoint names mix casing styles across methods ("zoneList" here, "registration-check"
		// above), and each one must match the server's path exactly.
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "zoneList"); // GET URL

		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){

			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// The zone list body is returned as a raw String; parsing it is left to
						// the caller.
						HttpEntity entity = response.getEntity();
						if(entity != null){
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
						}
					}
				}
			}
 
		}
		
		return httpPostReturns;
	
	}
		
	
	/** 
	 * Zone Change Procedure
	 */
	public static HashMap<String, String> zoneChange (
			String groupCode, String instanceCode, String technology, String clientId, String zoneCode,
			String language, String stage
			) throws IOException {
		// Zone change request; it reports only the dm-* header values and never reads a response
		// body.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
		
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "zoneChange"); // GET URL

		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		
		// The target zone code is always attached, as the single field that distinguishes this
		// call from zoneList.
		httppost.addHeader(HEADER_KEY_ZONE_CODE, zoneCode);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){
 
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					// Unlike the methods above, no keyword check follows, so even an "ok" reply
					// yields no entity key in the map.
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

				}
			}
 
		}
		
		// The map holds only return code, return message and result, whichever of them the server
		// sent.
		return httpPostReturns;
	
	}

	
	/** 
	 * Update Procedure
	 */
	public static HashMap<String, String> checkUpdate (
			String groupCode, String instanceCode, String technology, String clientId, 
			String menuNumber, String language, String stage, String mainVersion
			) throws IOException {
		// Update check; besides the usual three headers it copies version, URL and zone-change
		// headers from the reply, and it never reads the body.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
		
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "checkUpdate"); // GET URL

		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		
		// The main version is always sent, so the server can compare it; the menu number, by
		// contrast, is attached only when it is known.
		httppost.addHeader(HEADER_KEY_MAIN_VERSION, mainVersion);
		
		if(menuNumber != null)
			httppost.addHeader(HEADER_KEY_MENU_NUMBER, menuNumber);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){
 
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			// These three extra response headers are read only in checkUpdate and
			// sendPurchaseNotify, and each one is copied under its own name when present.
			Header[] dmVersion 		= response.getHeaders(HASHMAP_KEY_DM_VERSION);
			Header[] dmUrl 			= response.getHeaders(HASHMAP_KEY_DM_URL);
			Header[] changeZone 	= response.getHeaders(HASHMAP_KEY_CHANGE_ZONE);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

				}
			}
			
			// Each extra header follows the same rule as the others: only the first occurrence is
			// copied, and a missing header leaves no key behind.
			if (dmVersion!=null){
				if (dmVersion.length>0){
					httpPostReturns.put(HASHMAP_KEY_DM_VERSION, dmVersion[0].getValue());
				}
			}
			
			if (dmUrl!=null){
				if (dmUrl.length>0){
					httpPostReturns.put(HASHMAP_KEY_DM_URL, dmUrl[0].getValue());
				}
			}
			
			if (changeZone!=null){
				if (changeZone.length>0){
					httpPostReturns.put(HASHMAP_KEY_CHANGE_ZONE, changeZone[0].getValue());
				}
			}
 
		}
		
		// Callers can find dm-dmVersion, dm-dmUrl and dm-changeZone in the map, each only if the
		// server sent that header.
		return httpPostReturns;
	
	}

	/** 
	 * Send Purchase Notify Procedure
	 */
	public static HashMap<String, String> sendPurchaseNotify (
			String groupCode, String instanceCode, String technology, String clientId, String language, String stage,
			String renewal, String paymode, String amount, String currency, String transactionid, String timestamp, String info
			) throws IOException {
		
		// Purchase notification; the payment details travel as headers, and the reply is parsed
		// exactly as in checkUpdate.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
		
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "purchaseNotification"); // GET URL

		/* ADD HTTP HEADER */
        
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        // The four identifying headers are added in a different order here than in most methods;
        // they have distinct names, so the order of addition does not change which value each
        // header carries.
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        
        // The renewal code and the payment fields below are added unconditionally, whatever their
        // values.
        httppost.addHeader(HEADER_KEY_RENEWAL, renewal);
        
        httppost.addHeader(HEADER_KEY_PAYMODE, "1");
        
        // Amount, currency, transaction id and timestamp are passed through exactly as the caller
        // formatted them, with no conversion.
        httppost.addHeader(HEADER_KEY_AMOUNT, amount);
        httppost.addHeader(HEADER_KEY_CURRENCY, currency);
        httppost.addHeader(HEADER_KEY_TRANSACTION_ID, transactionid);
        httppost.addHeader(HEADER_KEY_TIMESTAMP, timestamp);
        // The status header always carries the fixed text "OK".
        httppost.addHeader(HEADER_KEY_STATUS, "OK");
        httppost.addHeader(HEADER_KEY_INFO, info);

		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){
 
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			// The same version, URL and zone-change headers as in checkUpdate are collected from
			// the purchase reply.
			Header[] dmVersion 		= response.getHeaders(HASHMAP_KEY_DM_VERSION);
			Header[] dmUrl 			= response.getHeaders(HASHMAP_KEY_DM_URL);
			Header[] changeZone 	= response.getHeaders(HASHMAP_KEY_CHANGE_ZONE);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

				}
			}
			
			if (dmVersion!=null){
				if (dmVersion.length>0){
					httpPostReturns.put(HASHMAP_KEY_DM_VERSION, dmVersion[0].getValue());
				}
			}
			
			if (dmUrl!=null){
				if (dmUrl.length>0){
					httpPostReturns.put(HASHMAP_KEY_DM_URL, dmUrl[0].getValue());
				}
			}
			
			if (changeZone!=null){
				if (changeZone.length>0){
					httpPostReturns.put(HASHMAP_KEY_CHANGE_ZONE, changeZone[0].getValue());
				}
			}
 
		}
		
		// No body is read for this endpoint, so the map never contains the entity key.
		return httpPostReturns;
	
	}
	
	/** 
	 * Get Menu Procedure
	 */
	public static HashMap<String, String> getMenu (
			String groupCode, String instanceCode, String technology, String clientId, 
			String language, String stage) throws IOException {
		
		// Menu request; this method is the only one that ignores the dm-* result headers entirely.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "getMenu"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);

		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
			
		HttpResponse response = httpclient.execute(httppost);
		
		// For a non-null response, the body is taken without any result-keyword check, so the map
		// holds either the body alone or nothing at all.
		if (response != null){
					
			// A response without an entity returns an empty map, which callers must distinguish
			// from a menu that is present but empty.
			HttpEntity entity = response.getEntity();
			if(entity != null)
				httpPostReturns.put(
						HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
	 
		}
	
		// Only the entity key can appear in this map.
		return httpPostReturns;

	}
	
	/** 
	 * Download Theme Procedure
	 */
	public static HashMap<String, String> downloadTheme (
			String groupCode, String instanceCode, String technology, String clientId, 
			String themeId, String themeNumber, String language, String stage, String screenResolution) throws IOException {
		// Logs the requested theme and resolution at warning level before any network activity
		// takes place.
		Log.w(TAG, "DOWNLOAD THEME: " + themeId + " - " + screenResolution);
		
		// Theme download result map; the theme content arrives as the response body.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "downloadTheme"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);

        // The theme id is always sent; the screen resolution, theme number, language and stage are
        // each added only when non-null.
        httppost.addHeader(HEADER_KEY_THEME_ID, themeId);
        
        if (screenResolution != null)
        	httppost.addHeader(HEADER_KEY_SCREEN_RESOLUTION, screenResolution);
        
        if(themeNumber != null)
			httppost.addHeader(HEADER_KEY_THEME_NUMBER, themeNumber);
        
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
			
		HttpResponse response = httpclient.execute(httppost);
		
		if (response != null){
			
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);
					
					// Here the body is read only for a result of "update" ignoring case, so an
					// "ok" or "noUpdate" reply returns only the header values.
					if (resultValue.compareToIgnoreCase("update") == 0)	{
						HttpEntity entity = response.getEntity();
						if(entity != null)
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
					
				}
			}
	 
		}
	
		// When the result is "update", the entity key holds the theme content as a String.
		return httpPostReturns;

	}
	
	/** 
	 * Download Image Procedure
	 */
	public static Bundle downloadImage (
			String groupCode, String instanceCode, String technology, String clientId, 
			String imageId, String width, String height, String overwrite,
			String language, String stage) throws IOException {
		
		// A Bundle is used instead of a map because the result must hold a Bitmap alongside the
		// string values.
		Bundle b = new Bundle();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "downloadImage"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);

        // The image id is always sent; width, height and overwrite are optional hints that are
        // added only when non-null.
        httppost.addHeader(HEADER_KEY_IMAGE_ID, imageId);

        if(width != null)
        	httppost.addHeader(HEADER_KEY_WIDTH, width);
        
        if(height != null)
			httppost.addHeader(HEADER_KEY_HEIGHT, height);
        
        if(overwrite != null)
			httppost.addHeader(HEADER_KEY_OVERWRITE, overwrite);
        
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
			
		HttpResponse response = httpclient.execute(httppost);
		
		if (response != null){
			
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					b.putString(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					b.putString(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					b.putString(HASHMAP_KEY_RESULT, resultValue);
					
					// On a case-insensitive "ok" the body is treated as image bytes rather than
					// text.
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						response.getHeaders(HEADER_KEY_CONTENT_TYPE);
						response.getHeaders(HEADER_KEY_CONTENT_LENGHT);
						
						// BitmapFactory.decodeStream returns null when the bytes cannot be decoded
						// as an image, so the entity entry may hold null even on an ok result.
						Bitmap img = BitmapFactory.decodeStream(response.getEntity().getContent());
						
						// The Bitmap is stored under the same "entity" key that the
						// string-returning methods use for their body text.
						b.putParcelable(HASHMAP_KEY_ENTITY, img);
					}
					
				}
			}
	 
		}
	
		// The Bundle holds string entries for the three dm-* headers that are present and, on ok,
		// a Parcelable Bitmap under entity.
		return b;

	}
	
	
	/** 
	 * Send Feedback Data Procedure
	 */
	public static HashMap<String, String> sendFeedbackData (
			String groupCode, String instanceCode, String technology, String clientId, 
			String language, String stage, String xml) throws IOException {
		// Feedback upload; unlike the methods above, it sends a request body as well as headers.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "sendFeedbackData"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
        
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		// The xml argument becomes the raw POST body; it has no null guard, unlike the optional
		// header arguments.
		StringEntity stringEntity = new StringEntity(xml);
		
		// The body must be attached before execute runs, or the request would be sent without it.
		httppost.setEntity(stringEntity);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){
 
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);
					
					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("saved") == 0) {
						// This endpoint signals success with "saved" rather than "ok", so the
						// reply body is captured only for that keyword, compared ignoring case.
						HttpEntity entity = response.getEntity();
						if(entity != null)
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
 
		}

		// On a "saved" result the map carries the server's reply body under entity.
		return httpPostReturns;

	}
	
	/** 
	 * Services Status Procedure
	 */
	public static HashMap<String, String> servicesStatus (
			String groupCode, String instanceCode, String technology, String clientId, 
			String language, String stage, String xml) throws IOException {
		// Services status query; it also posts xml as the request body and follows the same
		// pattern as sendFeedbackData.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "servicesStatus"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
        
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		// The xml string is sent as the request body; the reply is then handled exactly as in the
		// list-style calls.
		StringEntity stringEntity = new StringEntity(xml);
		
		httppost.setEntity(stringEntity);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){
 
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);
					
					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// Unlike sendFeedbackData, here the body is read on an "ok" result.
						HttpEntity entity = response.getEntity();
						if(entity != null)
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
 
		}

		// The entity key is present only for an ok result that has a body.
		return httpPostReturns;

	}

	/** 
	 * Renewal Packages Procedure
	 */
	public static HashMap<String, String> renewalPackages (
			String groupCode, String instanceCode, String technology, String clientId, 
			String serviceId, String language, String stage) throws IOException {
		
		// Renewal packages request for one service.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "renewalPackages"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
        
        // The service id header is always sent and selects the service whose packages are listed.
        httppost.addHeader(HEADER_KEY_SERVICE_ID, serviceId);
        
        httppost.addHeader(HEADER_KEY_LANGUAGE, language);
        
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
			
		HttpResponse response = httpclient.execute(httppost);
		
		if (response != null){
			
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);
					
					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// The package data is returned as a raw String body, and only for an "ok"
						// result.
						HttpEntity entity = response.getEntity();
						if(entity != null)
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
					}
				}
			}
	 
		}
	
		// Callers check dm-result before using the entity value.
		return httpPostReturns;

	}
	
	/** 
	 * Instance Group List Procedure
	 */
	public static HashMap<String, String> instanceList(String groupCode, String technology, String clientId, 
			String language, String stage) throws IOException {
		// Instance list request; it takes no instance code argument and sends no instance header.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "instanceGroupList"); // Get URL
        
        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);

		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
			
		HttpResponse response = httpclient.execute(httppost);
		
		if (response != null){
			
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);
					
					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						HttpEntity entity = response.getEntity();
						if(entity != null){
							// The body is first read into a local variable before being stored;
							// the effect is the same as the inline form used elsewhere.
							String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
							
							httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
						}
					}
				}
			}
	 
		}
		
		// On an ok result the entity key holds the instance list as a String.
		return httpPostReturns;
	
	}
	
	
	/** 
	 * MyDeskTopMate Registration Procedure
	 */
	public static HashMap<String, String> mydmRegistration(String instanceCode, String groupCode, String technology, String clientId, 
			String username, String password, String language, String stage
			) throws IOException {

		// Account registration by credentials; note that instance code comes before group code in
		// this method's parameter list, unlike most methods.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); // Instantiate an HttpClient with parameters
        
        HttpPost httppost = new HttpPost(DmService.URL_BASE + "my-desktopmate"); // Get URL

        /* ADD HTTP HEADER */
		
        httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
        httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
        httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
        httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);

        // Username and password are always attached here, whereas registrationCheck sends them
        // only when non-null.
        httppost.addHeader(HEADER_KEY_USERNAME, username);
        httppost.addHeader(HEADER_KEY_PASSWORD, password);
        
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);
		
		if (response != null){
 
			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);
					
					
					// Compares against RESULT_KEYWORD_OK, which has the same text as the "ok"
					// literal the other methods use, so the behavior is identical.
					if (resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) == 0) {
						HttpEntity entity = response.getEntity();
						if(entity != null){
							String val = CommonUtils.convertStreamToString(response.getEntity().getContent());
							
							httpPostReturns.put(HASHMAP_KEY_ENTITY, val);
						}
					}
				}
			}
 
		}
	
		// The map holds whichever dm-* headers were present, plus the entity string on an ok
		// result.
		return httpPostReturns;

	}
	
	
	/** 
	 * Push Registration Procedure
	 */
	public static HashMap<String, String> pushRegistration (String instanceCode, String technology , String clientId, String groupCode, String pushAction, String pushToken,			
			String language, String stage
			) throws IOException {
		
		// Push registration; it sends the push action and token for this client.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "push-registration"); // GET URL
		
		// Logs the base URL at warning level under a literal tag rather than TAG.
		Log.w("registration DmService.URL_BASE", DmService.URL_BASE);
		
		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		
		// The push action and token are always sent, and the server receives their values
		// unchanged.
		httppost.addHeader(HEADER_KEY_PUSH_ACTION, pushAction);
		httppost.addHeader(HEADER_KEY_PUSH_TOKEN, pushToken);  
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){

			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// The body is read only on a case-insensitive "ok" result, as in the other
						// push methods.
						HttpEntity entity = response.getEntity();
						if(entity != null){
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
						}
					}
				}
			}
 
		}

		// Callers receive the header values and, on ok, the reply body under entity.
		return httpPostReturns;	
	
	}
	
	
	
	
	/** 
	 * Push ACK Procedure
	 */
	public static HashMap<String, String> pushAck (
			String instanceCode, String technology, String clientId, String groupCode, String messageId,  
			String language, String stage 
			) throws IOException {
		
		// Push acknowledgement for a single message id.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "push-ack"); // GET URL
		// Logs the base URL at warning level before the headers are added.
		Log.w("registration: ",DmService.URL_BASE );
		
		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		
		// The message id is always sent, so the server knows which push message is being
		// acknowledged.
		httppost.addHeader(HEADER_KEY_MESSAGE_ID, messageId);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){

			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						// An ok reply with a body stores that body under entity; any other reply
						// leaves entity out of the map.
						HttpEntity entity = response.getEntity();
						if(entity != null){
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(response.getEntity().getContent()));
						}
					}
				}
			}
 
		}

		// The returned map holds at most the three header values and the entity.
		return httpPostReturns;	
	
	}
	
	
	
	/** 
	 * Push Tail Procedure
	 */
	public static HashMap<String, String> pushTail (
			String instanceCode, String technology , String clientId, String groupCode, String language, String stage
			) throws IOException {
		
		// Push tail request; it sends only the identifying headers and the optional language and
		// stage.
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		/* INIZIALIZE HTTP OBJECTS */
		
        HttpParams httpParameters = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION); 	// Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		HttpPost httppost = new HttpPost(DmService.URL_BASE + "push-tail"); // GET URL
		
		// Logs the base URL at warning level, under the same tag text as pushRegistration.
		Log.w("registration DmService.URL_BASE", DmService.URL_BASE);
		
		/* ADD HTTP HEADER */
		
		httppost.addHeader(HEADER_KEY_INSTANCE_CODE, instanceCode);
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, clientId);
		httppost.addHeader(HEADER_KEY_GROUP_CODE, groupCode);
		
		if(language != null)
			httppost.addHeader(HEADER_KEY_LANGUAGE, language);
		
		if(stage != null)
			httppost.addHeader(HEADER_KEY_STAGE, stage);
		
		/* PERFORM CONNECTION AND GET RESPONSE */
		
		HttpResponse response = httpclient.execute(httppost);

		if (response != null){

			Header[] returnCode 	= response.getHeaders(HASHMAP_KEY_RETURN_CODE);
			Header[] returnMessage 	= response.getHeaders(HASHMAP_KEY_RETURN_MESSAGE);
			Header[] result 		= response.getHeaders(HASHMAP_KEY_RESULT);
			
			if (returnCode!=null){
				if (returnCode.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());
				}
			}
			
			if (returnMessage!=null){
				if (returnMessage.length>0){
					httpPostReturns.put(HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());
				}
			}

			if (result!=null){
				if (result.length>0){
					String resultValue = result[0].getValue();
					httpPostReturns.put(HASHMAP_KEY_RESULT, resultValue);

					/* Fetch Response Content */
					
					if (resultValue.compareToIgnoreCase("ok") == 0) {
						HttpEntity entity = response.getEntity();
						if(entity != null){
							// The body is read from the local entity reference rather than by
							// calling response.getEntity() again; both name the same body, so the
							// result is the same.
							httpPostReturns.put(
									HASHMAP_KEY_ENTITY, CommonUtils.convertStreamToString(entity.getContent()));
						}
					}
				}
			}
 
		}

		// On ok, the entity key holds the reply body text; otherwise the map holds only the
		// headers the server sent.
		return httpPostReturns;	
	
	}

	
}
