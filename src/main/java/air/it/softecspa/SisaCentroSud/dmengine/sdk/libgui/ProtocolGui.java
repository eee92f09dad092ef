/*
 * Shared GUI messaging constants: string keys for bundle entries (result, menu, theme, images and
 * their ids, message) and integer codes for the menu, theme and image requests.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui;

public class ProtocolGui {
	
	public static final String BUNDLE_MSG_RESULT 			= "msg_result";
	public static final String BUNDLE_MSG_MENU 				= "msg_menu";
	public static final String BUNDLE_MSG_THEME 			= "msg_theme";
	public static final String BUNDLE_MSG_THEME_ID 			= "msg_theme_id";
	public static final String BUNDLE_MSG_IMAGES			= "msg_images";
	public static final String BUNDLE_MSG_IMAGE_IDS			= "msg_image_ids";

	public static final String BUNDLE_MSG_MESSAGE 			= "msg_message";
	
	public static final int MSG_GET_MENU					= 2003;
	public static final int MSG_GET_THEME					= 2004;
	public static final int MSG_GET_IMAGES					= 2005;
	
}
