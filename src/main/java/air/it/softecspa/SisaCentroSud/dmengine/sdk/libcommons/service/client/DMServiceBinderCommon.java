/*
 * Holds the context and messages handler given at construction, plus service-connection state
 * exposed through getters: the service interface (null at first), a registration id (-1 at first)
 * and a bound flag (false at first). The three state fields are protected, so code in the same
 * package or in subclasses can update them.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.serviceinterface.IDmService;

import android.content.Context;

public class DMServiceBinderCommon {

	protected IDmService dmService = null;
	protected int registrationId = -1;
	protected boolean isBound = false;
	private MessagesHandlerCommon messagesHandlerCommon;
	protected Context context;
	
	public IDmService getDmService() {
		return dmService;
	}

	public DMServiceBinderCommon(Context context, MessagesHandlerCommon messageHandlerCommon) {
		this.context = context;
		this.messagesHandlerCommon = messageHandlerCommon;

	}

	public int getRegistrationId() {
		return registrationId;
	}

	public boolean isBound() {
		return isBound;
	}

	public MessagesHandlerCommon getMessagesHandler() {
		return messagesHandlerCommon;	
	}
}
