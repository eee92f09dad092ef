/*
 * Shared names and ids for passing messages between the engine and its callers. The String
 * constants name entries in an Android Bundle, and the int constants identify Handler messages.
 * Bundle entries are looked up by these names, so every sender and receiver must use the same
 * constant. The data they carry includes a result, zone and instance lists, a client id, and the
 * alert, badge, sound and content id of a push. Nothing is computed; every field is a fixed value.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore;

/**
 * All fields are public static final primitives or Strings, so Java inlines their values into the
 * code that uses them, and a changed value only takes effect in classes recompiled against it.
 * Keys must stay distinct, because a Bundle keeps one value per key and a second put under the
 * same name replaces the first. The message ids are also distinct and grouped by range: 2001 to
 * 2060 for registration, update, zone, instance and push-token steps, and 3000 to 3020 for push
 * aps, statement and MyDM registration. MSG_PUSH_STATEMENT is an id and BUNDLE_MSG_PUSH_STATEMENT
 * is a key; they are unrelated.
 */
public class ProtocolCore {
	
	/** BUNDLE representing the result of the operation */
	public static final String BUNDLE_MSG_RESULT = "msg_result";
	
	/** BUNDLE representing the message from a client checkin operation*/
	public static final String BUNDLE_MSG_MESSAGE = "msg_message";		
	
	/** BUNDLE representing the confiration infos of the device */
	public static final String BUNDLE_MSG_CONFIGURATION_INFOS = "msg_configuration_infos";	
	
	/** BUNDLE representing the xml message */
	public static final String BUNDLE_MSG_MESSAGE_XML = "msg_message_xml";	
	
	/** BUNDLE representing the List of Instance available for the instance choice*/
	public static final String BUNDLE_MSG_INSTANCE_LIST = "msg_instance_list";
	
	/** BUNDLE representing the list of Zones available for the zone Selections*/
	public static final String BUNDLE_MSG_ZONE_LIST = "msg_zone_list";	
	
	/** BUNDLE representing the code of the zone */
	public static final String BUNDLE_MSG_ZONE_CODE = "msg_zone_code";
	
	/** BUNDLE representing the code of the instance*/
	public static final String BUNDLE_MSG_INSTANCE_CODE = "msg_instance_code";
	
	/** BUNDLE representing the client id*/
	public static final String BUNDLE_MSG_CLIENT_ID = "msg_client_id";	
	
	/** BUNDLE representing the stage*/
	public static final String BUNDLE_MSG_STAGE = "msg_stage";
	
	/** BUNDLE representing the OperatingSystem Version*/
	public static final String BUNDLE_MSG_OS_VERSION = "msg_os_version";		
	
	/** BUNDLE representing the DM version*/
	public static final String BUNDLE_MSG_DM_VERSION = "msg_dm_version";	
	
	/** BUNDLE representing the ApplicationLanguage*/
	public static final String BUNDLE_MSG_LANGUAGE= "msg_language";		
	
	/** BUNDLE representing the device model*/
	public static final String BUNDLE_MSG_DEVICE_MODEL = "msg_device_model";
	
	/** BUNDLE representing the Screen Resolution*/
	public static final String BUNDLE_MSG_SCREEN_RESOLUTION= "msf_screen_resolution";			
	
	/** BUNDLE representing the code of the registration to be checked*/
	public static final String BUNDLE_MSG_REGISTRATION_CODE = "msg_registration_code";
		
	/** BUNDLE representing the statement of the push message received*/
	public static final String BUNDLE_MSG_PUSH_STATEMENT = "msg_push_statement";		
	
	/** BUNDLE representing the alert of the push message received*/
	public static final String BUNDLE_MSG_PUSH_ALERT = "msg_push_alert";	
	
	/** BUNDLE representing the badge of the push message received*/
	public static final String BUNDLE_MSG_PUSH_BADGE = "msg_push_badge";	
	
	/** BUNDLE representing the sound of the push message received*/
	public static final String BUNDLE_MSG_PUSH_SOUND = "msg_push_sound";	
	
	/** BUNDLE representing the content id of the push message received*/
	public static final String BUNDLE_MSG_PUSH_ID = "msg_push_id";		
		
	/** BUNDLE representing if a zone was changed*/
	public static final String BUNDLE_MSG_CHANGE_ZONE = "msg_change_zone";		
	
	/** BUNDLE representing if it is necessary introduce a new registration code*/
	public static final String BUNDLE_MSG_NEW_DM = "msg_new_dm";	
	
	/** BUNDLE representing if needs to download a new menu*/
	public static final String BUNDLE_MSG_NEW_MENU = "msg_new_menu";	
	
	/** BUNDLE representing if the themes has been modified */
	public static final String BUNDLE_MSG_NEW_THEMES = "msg_new_theme";	
	
	/** BUNDLE representing the technology of the communication*/
	public static final String BUNDLE_MSG_TECHNOLOGY = "msg_technology";	
	
	/** BUNDLE representing the Sim of the device*/
	public static final String BUNDLE_MSG_SIM= "msg_sim";		
	
	/** BUNDLE representing a Boolean value if the dialog result must be shown*/
	public static final String BUNDLE_SHOW_RESULT = "msg_show_result";	
	
	
	/** Handler message id for the check registration */
	public static final int MSG_CHECK_REGISTRATION = 2001;
	
	/** Handler message id for the check update operation */
	public static final int MSG_CHECK_UPDATE = 2002;		
	
	/** Msg received when the zone list was updated */
	public static final int MSG_ZONE_LIST = 2010;	
	
	/** Handler message id for the zone Change  */
	public static final int MSG_ZONE_CHANGE = 2011;	
	
	/** Handler message id for the instance choice  */
	public static final int MSG_INSTANCE_CHOOSEN = 2020;	

	/** Handler message id for the registration code insert */
	public static final int MSG_REGISTRATIONCODE_INSERT = 2030;	
	
	/** Handler message id for the push token transaction */
	public static final int MSG_PUSH_TOKEN = 2040;

	/** Handler message id for a new push message received */
	public static final int MSG_PUSH_MESSAGE_RECEIVED = 2050;
	
	/** Handler message id for the push xml returned */
	public static final int MSG_PUSH_XML_RETURNED = 2060;	
	
	/** Handler message id for a new push aps */
	public static final int MSG_PUSH_APS = 3000;		
	
	/** Handler message id for a new push statement */
	public static final int MSG_PUSH_STATEMENT = 3010;	
	
	/** Handler message id for the MyDM registration */
	public static final int MSG_MYDM_REGISTRATION = 3020;		
}
