/*
 * Holds the server base address, the operation names, the default producer and login, and the HTTP
 * timeouts. Each operation name is both the path ServerCalls appends to URL_BASE and the key
 * CallHelper uses to route requests.
 */
package air.it.softecspa.SisaCentroSud.connections;

public class ConnectionConstants {

	
	/**
	 * The catalogue.url system property replaces the built-in base when set. It must end with a
	 * slash, because operation names are appended to it directly.
	 */
	public static final String URL_BASE = System.getProperty("catalogue.url", "http://catalogue.publisher.example/publishingsuite/");
	public static String OPERATION_CHECK_CREDENTIALS = "checkCredentials";
	public static String OPERATION_GET_BOOK_LIST = "getBooklist";
	public static String OPERATION_GET_BOOK_PAGES = "getBookPages";
	public static String OPERATION_SEND_BOOK_PAGES = "sendBookPages";
	public static String OPERATION_GET_FEED_LIST = "getFeedlist";
	public static String OPERATION_SEARCH = "search";
	
	
	public static final String DEFAULT_PRODUCER_ID = "48";
	public static final String DEFAULT_USERNAME = "demo_user";
	public static final String DEFAULT_PASSWORD = "YOUR_PASSWORD_HERE";
	
	public static final int TIMEOUT_CONNECTION = 30000;	// in mSecond : 30secondi
	/**
	 * Used as the socket read timeout in atomicCall, the longest wait for data once connected.
	 */
	public static final int TIMEOUT_SOCKET = 30000;

}
