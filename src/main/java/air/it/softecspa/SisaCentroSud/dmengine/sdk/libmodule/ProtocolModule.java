package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule;

/**
 * Keys and codes must match what the service sends and expects, so changing a value breaks the
 * exchange. DMServiceBinder binds with the action alone and never adds the category.
 * MessagesHandler compares the BUNDLE_MSG_RESULT value with "killApp" for codes 2001 and 2020.
 * MessagesHandler also matches the codes of ProtocolCore and ProtocolGui, so a new code must not
 * reuse those values.
 */
public class ProtocolModule {
	
	/*
	 * INTENT FIELDS
	 */
	/**
	 * Bind Action
	 */
	public static final String SERVICE_STANDARD_INTENT_ACTION_BIND = "air.it.softecspa.SisaCentroSud.action.BIND";
	/**
	 * Bind category
	 */
	public static final String SERVICE_STANDARD_INTENT_CATEGORY_BINDER = "air.it.softecspa.SisaCentroSud.category.BINDER";
	
	/*
	 * BUNDLE FIELDS
	 */
	/**
	 * Bundle field uuuid
	 */
	public static final String BUNDLE_MSG_UUID = "msg_uuid";
	
	/**
	 * Bundle field client id 
	 */
	public static final String BUNDLE_MSG_CLIENT_ID = "msg_client_id";
	
	/**
	 * Bundle field service id
	 */
	public static final String BUNDLE_MSG_SERVICE_ID = "msg_service_id";
	
	/**
	 * Bundle field registration id
	 */
	public static final String BUNDLE_MSG_REGISTRATION_ID = "msg_registration_id";
	
	/**
	 * Bundle field language
	 */
	public static final String BUNDLE_MSG_LANGUAGE = "msg_language";
	
	/**
	 * Bundle field technology
	 */
	public static final String BUNDLE_MSG_TECHNOLOGY = "msg_technology";
	
	/**
	 * Bundle field stage
	 */
	public static final String BUNDLE_MSG_STAGE = "msg_stage";
	
	/**
	 * Bundle field service credits
	 */
	public static final String BUNDLE_MSG_SERVICE_CREDITS = "msg_service_credits";
	
	/**
	 * Bundle field status
	 */
	public static final String BUNDLE_MSG_STATUS = "msg_status";
	
	/**
	 * Bundle field service credit used
	 */
	public static final String BUNDLE_MSG_SERVICE_CREDIT_USED = "msg_service_credit_used";
	
	/**
	 * Key for the renewal options carried in service messages.
	 */
	public static final String BUNDLE_MSG_RENEWAL_OPTIONS = "msg_renewal_options";
	
	/**
	 * Bundle field xml feedback
	 */
	public static final String BUNDLE_MSG_XML_FEEDBACK = "msg_xml_feedback";
	
	/**
	 * Bundle field msg result
	 */
	public static final String BUNDLE_MSG_RESULT = "msg_result";
	
	/**
	 * Bundle field message
	 */
	public static final String BUNDLE_MSG_MESSAGE = "msg_message";
	
	/**
	 * Bundle field instance code
	 */
	public static final String BUNDLE_MSG_INSTANCE_CODE = "msg_instance_code";
	/**
	 * Bundle field group code
	 */
	public static final String BUNDLE_MSG_GROUP_CODE = "msg_group_code";
	
	
	/*
	 * MESSAGE TYPES
	 */
	/**
	 * Register client
	 */
	public static final int MSG_REGISTER_CLIENT = 1001;
	/**
	 * Unregister client
	 */
	public static final int MSG_UNREGISTER_CLIENT = 1002;
	
	/**
	 * Get renewal packages
	 */
	public static final int MSG_GET_RENEWAL_PACKAGES = 2006;
	
	/**
	 * Status update
	 */
	public static final int MSG_STATUS_UPDATE = 2007;
	
	/**
	 * Get status
	 */
	public static final int MSG_GET_STATUS = 2008;
	
	/**
	 * Send feedback data
	 */
	public static final int MSG_SEND_FEEDBACK_DATA = 2009;
	
	/**
	 * Purchase notify
	 */
	public static final int MSG_PURCHASE_NOTIFY = 2111;
	
}
