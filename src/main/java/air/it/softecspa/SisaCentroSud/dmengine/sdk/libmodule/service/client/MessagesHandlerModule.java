package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.MessagesHandlerCommon;

import android.content.Context;
import android.os.Message;

/**
 * Implementazione del gestore dei messaggi del binder lato client
 */
public class MessagesHandlerModule extends MessagesHandlerCommon {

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
		// Sets the listener at construction; setOnMessageReceiveListener can replace it later.
		super(context);
		this.onMessageReceivedListenerModule = listener;
	}
	
	
	/**
	 * Metodo che intercetta i messaggi provenienti da DMService
	 */
	@Override
	public void handleMessage(Message msg) {
		
		// With no listener set, for example after the one-argument constructor, every message is
		// dropped.
		if(onMessageReceivedListenerModule != null) {
			//forza l'uso del classloader dell'applicazione
			msg.getData().setClassLoader(getContext().getClassLoader());
			// Each code goes to its own listener method; unknown codes are ignored.
			switch(msg.what) {
				case 1001:
					onMessageReceivedListenerModule.onRegisterClientReceived(msg);
					break;
				
				case 1002:
					onMessageReceivedListenerModule.onUnregisterClientReceived(msg);
					break;
					
				case 2007:
					onMessageReceivedListenerModule.onStatusUpdateReceived(msg);
					break;
					
				case 2008:
					onMessageReceivedListenerModule.onGetStatusReceived(msg);
					break;
					
				case 2009:
					onMessageReceivedListenerModule.onSendFeedbackDataReceived(msg);
					break;
					
				case 2006:
					onMessageReceivedListenerModule.onGetRenewalPackagesReceived(msg);
					break;
				case 2111:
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
		this.onMessageReceivedListenerModule = listener;
	}
}
