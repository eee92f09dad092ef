package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client.MessagesHandlerModule;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Handles the messages sent back by the DMService and dispatches them
 * to the core listener.
 */
public class MessagesHandlerCore extends MessagesHandlerModule{

	private static final String TAG = MessagesHandlerCore.class.getSimpleName();

	/** The destinations handler */
	private OnMessageReceivedListenerCore onMessageReceivedListenerCore;

	/**
	 * A constructor
	 * @param context the context
	 */
	public MessagesHandlerCore(Context context) {
		// The listener stays null until setOnMessageReceiveListener is called. Until then,
		// handleMessage drops every message.
		super(context);
	}

	/**
	 * A constructor
	 * @param context the context
	 * @param onMessageReceivedListener the on message received listener
	 */
	public MessagesHandlerCore(Context context, OnMessageReceivedListenerCore onMessageReceivedListener) {
		super(context);
		this.onMessageReceivedListenerCore = onMessageReceivedListener;
	}	

	/**
	 * Handle the messages submitted by the module
	 * @param msg the message to act
	 */
	@Override
	public void handleMessage(Message msg) {

		// If a listener to notify the available message has been set
		if (onMessageReceivedListenerCore != null) {

			// Set the classloader of the bundle so that its contents can be unmarshalled
			msg.getData().setClassLoader(getContext().getClassLoader());

			// Dispatch the message according to its type
			switch (msg.what) {
			// These what codes must match the ones the DMService sends. 1001 and 1002 answer
			// client registration and unregistration, and the 2xxx codes answer requests.
			case ProtocolModule.MSG_REGISTER_CLIENT: // register client
				onMessageReceivedListenerCore.onRegisterClientReceived(msg);
				break;
			case ProtocolModule.MSG_UNREGISTER_CLIENT: // unregister client
				onMessageReceivedListenerCore.onUnregisterClientReceived(msg);
				break;
			case ProtocolCore.MSG_CHECK_REGISTRATION: // check registration
				// A "killApp" result, matched case-insensitively, replaces the listener call.
				// ServiceInformationActivity opens with type 1 and the listener is not notified.
				if (msg.getData().getString("msg_result")!= null &&
						msg.getData().getString("msg_result").compareToIgnoreCase("killApp") == 0){
					Intent intentInformation = new Intent(getContext(), ServiceInformationActivity.class);
					// NEW_TASK is needed because this context need not be an Activity, and Android
					// requires the flag to start an activity from a non-activity context.
					intentInformation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentInformation.putExtra("type", 1);
					getContext().startActivity(intentInformation);
				}
				else
					onMessageReceivedListenerCore.onCheckRegistrationReceived(msg);
				break;
			case ProtocolCore.MSG_CHECK_UPDATE: // check update
				onMessageReceivedListenerCore.onCheckUpdateReceived(msg);
				break;
			case ProtocolModule.MSG_GET_STATUS: // get status
				onMessageReceivedListenerCore.onGetStatusReceived(msg);
				break;
			case ProtocolModule.MSG_SEND_FEEDBACK_DATA: // send feedback
				onMessageReceivedListenerCore.onSendFeedbackDataReceived(msg);
				break;
			case ProtocolCore.MSG_PUSH_MESSAGE_RECEIVED: // push message
				onMessageReceivedListenerCore.onPushMessageReceived(msg);
				break;
			case ProtocolCore.MSG_PUSH_TOKEN: // push token
				onMessageReceivedListenerCore.onPushTokenReceived(msg);
				break;
			case ProtocolCore.MSG_PUSH_XML_RETURNED: // push tail xml
				onMessageReceivedListenerCore.onPushTailXmlReceived(msg);
				break;
			case ProtocolCore.MSG_ZONE_LIST: // zone list
				onMessageReceivedListenerCore.onZoneListReceived(msg);
				break;
			case ProtocolCore.MSG_ZONE_CHANGE: // zone change
				onMessageReceivedListenerCore.onZoneChangeReceived(msg);
				break;
			case ProtocolModule.MSG_GET_RENEWAL_PACKAGES: // renewal packages
				onMessageReceivedListenerCore.onGetRenewalPackagesReceived(msg);
				break;
			case ProtocolCore.MSG_INSTANCE_CHOOSEN: // instance chosen
				// This is the same killApp handling as check registration, here in place of
				// onInstanceChoosen.
				if (msg.getData().getString("msg_result")!= null &&
						msg.getData().getString("msg_result").compareToIgnoreCase("killApp") == 0){
					Intent intentInformation = new Intent(getContext(), ServiceInformationActivity.class);
					intentInformation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentInformation.putExtra("type", 1);
					getContext().startActivity(intentInformation);
				}
				else
					onMessageReceivedListenerCore.onInstanceChoosen(msg);
				break;
				
			case ProtocolModule.MSG_STATUS_UPDATE: // status update
				onMessageReceivedListenerCore.onStatusUpdateReceived(msg);
				break;
				
			case ProtocolModule.MSG_PURCHASE_NOTIFY: // purchase notify
				onMessageReceivedListenerCore.onSendPurchaseNotifyDataReceived(msg);
				break;				
			// Codes with no case above are ignored without notice.
			default:
				break;

			}
		}
	}

	/**
	 * Set a listener to be notified of messages received by the module
	 * @param onMessageReceivedListenerCore the on message received listener
	 */
	public void setOnMessageReceiveListener(OnMessageReceivedListenerCore onMessageReceivedListenerCore) {
		this.onMessageReceivedListenerCore = onMessageReceivedListenerCore;
	}
}
