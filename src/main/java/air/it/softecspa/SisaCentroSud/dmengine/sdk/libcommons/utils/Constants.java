/*
 * Compile-time constants shared across the library; CONN_TIMEOUT is the HttpURLConnection connect
 * timeout in milliseconds.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils;

/**
 * This class contains the constants necessary for the use of the whole library
 * 
 * 
 */
public class Constants {

	/** Set if logging is enabled for the whole library */
	public static final boolean LOGGING = false;
	
	public static final int CONN_TIMEOUT = 30000;
	
	public static final String LOG_SUB_TAG = "ENGINE: ";
}
