/*
 * A Handler that wraps itself in a Messenger, so Messages sent to getInMessenger arrive on this
 * handler, together with the context it was created with.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

public class MessagesHandlerCommon extends Handler {
	private Context context;
	/**
	 * Built in the field initializer from this handler, so the handler is bound to the Looper of
	 * the thread that constructs it.
	 */
	private Messenger inMessenger = new Messenger(this);

	public Context getContext() {
		return context;
	}

	public MessagesHandlerCommon(Context context) {
		this.context = context;
	}

	public Messenger getInMessenger() {
		return inMessenger;
	}

}
