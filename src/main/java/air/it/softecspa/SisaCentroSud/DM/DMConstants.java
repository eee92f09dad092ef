/*
 * Shared constants for the DM classes: the delays DMInterface.reschedule uses for its update task,
 * logging and connection settings, a date format and touch padding.
 */
package air.it.softecspa.SisaCentroSud.DM;

import java.text.SimpleDateFormat;

public class DMConstants {
	
	public static final String LOG_SUB_TAG = "LD: ";

	public static final boolean LOGGING = false;
	public static final int CONN_TIMEOUT = 1000;
	public static final long UPDATETASK_DAILY_DELAY = 86400000; // 24 ore
	public static final long UPDATETASK_RETRY_DELAY = 900000; // 15 minuti


	/**
	 * Formats only the date part; the time of day is a fixed literal midnight, followed by the
	 * zone offset.
	 */
	public static final SimpleDateFormat SDF_FEEDBACK_CLICK_NUMBER = new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000'Z");

	/**
	 * left and right padding allow the user to touch items
	 */
	final public static int LEFT_RIGHT_PADDING 					= 5;
	/**
	 * top and bottom padding allow the user to touch items
	 */
	final public static int EXTENDED_TOUCH_TOP_BOTTOM_PADDING	= 5;
}
