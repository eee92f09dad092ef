package air.it.softecspa.SisaCentroSud.DM;

/**
 * Questa classe è solo di comodo
 * Contiene alcune costanti uitilizzate per la gestione degli item nei menu del DM_SIMPLE
 * 
 */
public class DmMenuItemConstants {
	
	// Module connection parameter
	public static final String MODULE_PARAM_CATEGORY	= "category";
	/**
	 * These strings are keys shared by menu items and their module parameters; renaming one stops
	 * items using the old key from matching.
	 */
	public static final String MODULE_PARAM_ACTION		= "action";
	public static final String MODULE_PARAM_PACKAGE_NAME = "package_name";
	public static final String MODULE_PARAM_CLASS_NAME	= "class_name";
	public static final String MODULE_PARAM_BANNER_URL	= "banner_url";
	public static final String MODULE_PARAM_TYPE		= "type";

	// Browser connection parameter
	public static final String BROWSER_PARAM_URL		= "url";

	// Embedded name
	public static final String EMBEDDED_NAME			= "Options";

}
