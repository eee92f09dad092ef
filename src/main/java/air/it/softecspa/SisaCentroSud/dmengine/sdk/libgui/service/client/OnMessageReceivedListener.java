/*
 * GUI callback set that adds menu, theme and image replies to the core callbacks; MessagesHandler
 * calls them, and all three are deprecated.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client.OnMessageReceivedListenerCore;

import android.os.Message;

public interface OnMessageReceivedListener extends OnMessageReceivedListenerCore {
	@Deprecated
	public void onGetImagesReceived(Message msg);
	@Deprecated
	public void onGetMenuReceived(Message msg);
	@Deprecated
	public void onGetThemeReceived(Message msg);
}
