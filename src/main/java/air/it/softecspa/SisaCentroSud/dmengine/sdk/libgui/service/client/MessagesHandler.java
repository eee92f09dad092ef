/*
 * Receives the messages the service pushes to this client and hands each one to the GUI listener's
 * method for its msg.what code. Nothing happens while no listener is set. The listener comes from
 * the second constructor or from setOnMessageReceiveListener, the setter DMServiceBridge uses. Two
 * codes look at the result string: for the registration check, a "killApp" result opens an
 * information screen in place of the callback, and for the instance choice, it is rewritten to
 * "noInstance" before the callback.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client.MessagesHandlerCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.ProtocolGui;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

public class MessagesHandler extends MessagesHandlerCore {

/**
 * Log tag for the push and registration branches below.
 */
private static final String TAG = MessagesHandler.class.getSimpleName();

private OnMessageReceivedListener onMessageReceivedListenerGui;

/**
 * Leaves the listener null, so every message is ignored until the setter runs.
 */
public MessagesHandler(Context context) {
	super(context);
}
	
	public MessagesHandler(Context context, OnMessageReceivedListener onMessageReceivedListenerGui) {
		super(context);
		this.onMessageReceivedListenerGui = onMessageReceivedListenerGui;
	}
	
	/**
	 * Viene quando un messaggio viene recuperato dalla coda.
	 * richiamo le funzioni di callBack nel caso in cui il listener sia diverso dal null.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (onMessageReceivedListenerGui != null) {
			// The class loader is set before any bundle read so that Parcelable extras unmarshal
			// with the app's classes.
			msg.getData().setClassLoader(getContext().getClassLoader());
			
			// Codes that match no case are ignored.
			switch (msg.what) {
			case ProtocolModule.MSG_REGISTER_CLIENT:
				onMessageReceivedListenerGui.onRegisterClientReceived(msg);
				break;
			case ProtocolModule.MSG_UNREGISTER_CLIENT:
				onMessageReceivedListenerGui.onUnregisterClientReceived(msg);
				break;
			case ProtocolCore.MSG_CHECK_REGISTRATION:
				/*
				 * Se il risultato contiene "killApp" mostro all'utente la pagina di errore,
				 * altrimenti passo il messaggio al listener.
				 */
				if(msg.getData().getString(ProtocolModule.BUNDLE_MSG_RESULT)!=null &&
				   msg.getData().getString(ProtocolModule.BUNDLE_MSG_RESULT).compareToIgnoreCase("killApp")==0) {
					// compareToIgnoreCase makes "KILLAPP" match too. The listener is not called in
					// this branch.
					Intent intent = new Intent(getContext(),ServiceInformationActivity.class);
					// NEW_TASK is needed to start an activity from a context that may not be an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The activity receives extra type 1.
					intent.putExtra("type", 1);
					getContext().startActivity(intent);
				}
				else {
					onMessageReceivedListenerGui.onCheckRegistrationReceived(msg);
				}
				break;
			case ProtocolCore.MSG_CHECK_UPDATE:
				onMessageReceivedListenerGui.onCheckUpdateReceived(msg);
				break;
			case ProtocolGui.MSG_GET_MENU:
				onMessageReceivedListenerGui.onGetMenuReceived(msg);
				break;
			case ProtocolGui.MSG_GET_THEME:
				onMessageReceivedListenerGui.onGetThemeReceived(msg);
				break;
			case ProtocolGui.MSG_GET_IMAGES:
				onMessageReceivedListenerGui.onGetImagesReceived(msg);
				break;
			case ProtocolModule.MSG_GET_RENEWAL_PACKAGES:
				onMessageReceivedListenerGui.onGetRenewalPackagesReceived(msg);
				break;
			case ProtocolModule.MSG_STATUS_UPDATE:
				onMessageReceivedListenerGui.onStatusUpdateReceived(msg);
				break;
			case ProtocolModule.MSG_GET_STATUS:
				onMessageReceivedListenerGui.onGetStatusReceived(msg);
				break;
			case ProtocolModule.MSG_SEND_FEEDBACK_DATA:
				onMessageReceivedListenerGui.onSendFeedbackDataReceived(msg);
				break;
			case ProtocolCore.MSG_ZONE_LIST:
				onMessageReceivedListenerGui.onZoneListReceived(msg);
				break;
			case ProtocolCore.MSG_ZONE_CHANGE:
				onMessageReceivedListenerGui.onZoneChangeReceived(msg);
				break;
			case ProtocolCore.MSG_REGISTRATIONCODE_INSERT:
				onMessageReceivedListenerGui.onRegistrationcodeInsert(msg);
				break;
			case ProtocolCore.MSG_INSTANCE_CHOOSEN:
				if(msg.getData().getString(ProtocolModule.BUNDLE_MSG_RESULT)!=null &&
						msg.getData().getString(ProtocolModule.BUNDLE_MSG_RESULT).compareToIgnoreCase("killApp")==0) {
					// The listener never sees "killApp" for this code, because it is replaced with
					// "noInstance". Both branches still reach onInstanceChoosen.
					msg.getData().putString(ProtocolModule.BUNDLE_MSG_RESULT, "noInstance");
					onMessageReceivedListenerGui.onInstanceChoosen(msg);
				}
				else {
					onMessageReceivedListenerGui.onInstanceChoosen(msg);
				}
				break;
			case ProtocolModule.MSG_PURCHASE_NOTIFY:
				onMessageReceivedListenerGui.onSendPurchaseNotifyDataReceived(msg);
				break;
				/*
				 * xml della coda di push restituito dal servizio
				 * */
			case ProtocolCore.MSG_PUSH_XML_RETURNED:
				Log.i(TAG,"XMLRETURNED");
				onMessageReceivedListenerGui.onPushTailXmlReceived(msg);
				break;
				/*
				 * push con messaggio aps
				 * */
			case ProtocolCore.MSG_PUSH_APS:
				Log.i(TAG,"APS MESSAGE");
				onMessageReceivedListenerGui.onPushMessageAPSReceived(msg);
				break;
			case ProtocolCore.MSG_PUSH_STATEMENT:
				onMessageReceivedListenerGui.onPushMessageStatementReceived(msg);
				break;
			case ProtocolCore.MSG_MYDM_REGISTRATION:
				Log.i(TAG,"MYDM REGISTRATION");
				onMessageReceivedListenerGui.onMydmRegistrationMessageReceived(msg);	
				break;
			}
		}
	}
	
	/**
	 * Imposta l'interfaccia di callback per i messaggi pushati dal servizio
	 */
	public void setOnMessageReceiveListener(OnMessageReceivedListener l) {
		// Replaces any earlier listener, and passing null stops all dispatch.
		this.onMessageReceivedListenerGui = l;
	}
	
}
