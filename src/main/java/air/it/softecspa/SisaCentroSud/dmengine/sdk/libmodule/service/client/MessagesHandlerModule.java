/*
 * Passes each message from DMService to a listener, choosing the callback by comparing msg.what
 * with the ProtocolModule codes. The listener comes from the two-argument constructor or from
 * setOnMessageReceiveListener. Before dispatch, the message's data bundle gets the application's
 * class loader so its parcelable values can be unpacked.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.MessagesHandlerCommon;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;

import android.content.Context;
import android.os.Message;

/**
 * Implementazione del gestore dei messaggi del binder lato client
 */
public class MessagesHandlerModule extends MessagesHandlerCommon {

	/**
	 * Stays null after the one-argument constructor until the setter runs; DMServiceBridgeModule
	 * calls the setter right after building the binder.
	 */
	private OnMessageReceivedListenerModule onMessageReceivedListenerModule;
	
	
	/**
	 * Costruttore
	 * 
	 * @param context
	 */
	public MessagesHandlerModule(Context context) {
		super(context);
	}
	
	/**
	 * Costruttore
	 * 
	 * @param context
	 * @param listener
	 */
	public MessagesHandlerModule(Context context, OnMessageReceivedListenerModule listener) {
		super(context);
		this.onMessageReceivedListenerModule = listener;
	}
	
	
	/**
	 * Metodo che intercetta i messaggi provenienti da DMService
	 */
	@Override
	public void handleMessage(Message msg) {
		
		// With no listener, every message is dropped, including the bundle class-loader step.
		if(onMessageReceivedListenerModule != null) {
			//forza l'uso del classloader dell'applicazione
			msg.getData().setClassLoader(getContext().getClassLoader());
			// A code that matches no case falls to default and reaches no callback.
			switch(msg.what) {
				case ProtocolModule.MSG_REGISTER_CLIENT:
					onMessageReceivedListenerModule.onRegisterClientReceived(msg);
					break;
				
				case ProtocolModule.MSG_UNREGISTER_CLIENT:
					onMessageReceivedListenerModule.onUnregisterClientReceived(msg);
					break;
					
				case ProtocolModule.MSG_STATUS_UPDATE:
					onMessageReceivedListenerModule.onStatusUpdateReceived(msg);
					break;
					
				case ProtocolModule.MSG_GET_STATUS:
					onMessageReceivedListenerModule.onGetStatusReceived(msg);
					break;
					
				case ProtocolModule.MSG_SEND_FEEDBACK_DATA:
					onMessageReceivedListenerModule.onSendFeedbackDataReceived(msg);
					break;
					
				case ProtocolModule.MSG_GET_RENEWAL_PACKAGES:
					onMessageReceivedListenerModule.onGetRenewalPackagesReceived(msg);
					break;
				case ProtocolModule.MSG_PURCHASE_NOTIFY:
					onMessageReceivedListenerModule.onSendPurchaseNotifyDataReceived(msg);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Setta l'istanza del listener
	 * 
	 * @param listener
	 */
	public void setOnMessageReceiveListener(OnMessageReceivedListenerModule listener) {
		// Takes effect from the next handled message; passing null stops all dispatch.
		this.onMessageReceivedListenerModule = listener;
	}
}
