/*
 * Forwards client requests to the bound DMService, with one public method per remote call plus
 * doBind and doUnbind. Each request builds a fresh Bundle holding a random uuid and the binder's
 * current registration id, then passes it with the caller's arguments to the matching method of
 * the service interface the binder holds. Calls return at once, and answers arrive later as
 * Messages that MessagesHandlerCore routes to an OnMessageReceivedListenerCore. The service
 * reference exists only after doBind has led to onServiceConnected, so requests must wait until
 * then.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.DMServiceBinderCommon;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client.DMServiceBridgeModule;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;

/**
 * Bridge that forwards the core requests to the DMService.
 * 
 * @see DMServiceBridgeModule
 */
public class DMServiceBridgeCore extends DMServiceBridgeModule {


	private static final String TAG = DMServiceBridgeCore.class.getSimpleName();
	


	/**
	 * A constructor
	 * @param binder the module binder
	 */
	public DMServiceBridgeCore(DMServiceBinderCommon binder) {
		// Reuses a binder built elsewhere and sets no listener. doBind and doUnbind cast this
		// binder to DMServiceBinderCore, so passing any other binder type makes them throw
		// ClassCastException.
		super(binder);
	}
	
	/**
	 * A constructor
	 * @param context the context
	 * @param callback the on receive result callback
	 */
	public DMServiceBridgeCore(Context context, OnMessageReceivedListenerCore callback) {
		// The new DMServiceBinderCore always builds a MessagesHandlerCore, which is what lets the
		// next line cast the handler and attach the callback before any reply can arrive.
		super(new DMServiceBinderCore(context));
		((MessagesHandlerCore) getBinder().getMessagesHandler()).setOnMessageReceiveListener(callback);
	}

	/**
	 * Do the module bind to the service
	 */
	public void doBind() {
		((DMServiceBinderCore)getBinder()).doBindService();
	}

	/**
	 * Do the module unbind from the service
	 */
	public void doUnbind() {
		((DMServiceBinderCore)getBinder()).doUnbindService();
	}
	
	
	
	/**
	 * The answer comes back as MSG_CHECK_REGISTRATION; if its msg_result equals killApp, ignoring
	 * case, MessagesHandlerCore starts ServiceInformationActivity instead of calling
	 * onCheckRegistrationReceived.
	 */
	public void checkRegistration(String groupCode, String instanceCode, String technology, String clientId, String screenResolution, String osVersion, String sim, String registrationCode, String deviceModel, String language, String stage) {
	    Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    // The registration id is the value registerClient returned in onServiceConnected, and it
	    // is reset to -1 when the connection is lost.
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			// getDmService() is set in onServiceConnected and set back to null on disconnect, so
			// this call needs a live connection; the same holds for every request below.
			getBinder().getDmService().checkRegistration(
					extras,
					groupCode,
					instanceCode,
					technology,
					clientId,
					screenResolution,
					osVersion,
					sim,
					registrationCode,
					deviceModel,
					language, 
					stage);
		} catch (RemoteException e) {
			// The RemoteException is only logged, so the caller gets no return value or exception
			// to tell it that the request failed.
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	/**
	 * Its answer is routed through MSG_CHECK_UPDATE to onCheckUpdateReceived.
	 */
	public void checkUpdate(String groupCode, String instanceCode, String technology, String clientId, String dmVersion, String language, String stage, String resultsToDisplay) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().checkUpdate(
					extras,
					groupCode,
					instanceCode,
					technology,
					clientId,
					dmVersion,
					language, 
					stage, 
					resultsToDisplay);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	/**
	 * Overrides the module bridge's version so that it uses the same per-call extras; the answer
	 * is routed through MSG_GET_RENEWAL_PACKAGES to onGetRenewalPackagesReceived.
	 */
	@Override
	public void getRenewalPackages(String groupCode, String instanceCode, String technology, String clientId, String serviceId, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().getRenewalPackages(
					extras,
					groupCode,
					instanceCode,
					technology,
					clientId,
					serviceId,
					language, 
					stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	
	
	/**
	 * Its answer is routed through MSG_ZONE_LIST to onZoneListReceived.
	 */
	public void getZoneList(String groupCode, String instanceCode, String technology, String clientId, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().getZoneList(extras, groupCode, instanceCode, technology, clientId, language, stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	/**
	 * zoneCode comes last, after stage, in both this signature and the remote call; the answer is
	 * routed through MSG_ZONE_CHANGE to onZoneChangeReceived.
	 */
	public void zoneChange(String groupCode, String instanceCode, String technology, String clientId, String language, String stage, String zoneCode) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().zoneChange(extras, groupCode, instanceCode, technology, clientId, language, stage, zoneCode);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	
	
	
	/**
	 * Unlike the other requests, this one takes no instanceCode.
	 */
	public void getInstanceList(String groupCode, String technology, String clientId, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().getInstanceList(extras, groupCode, technology, clientId, language, stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	/**
	 * The username and password go to the service as plain String arguments next to the usual
	 * identifiers.
	 */
	public void mydmRegistration(String groupCode, String instanceCode, String technology, String clientId, String username, String password, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().mydmRegistration(extras, groupCode, instanceCode, technology, clientId, username, password, language, stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	
	public void pushRegistration(String groupCode, String instanceCode, String technology, String clientId, String pushAction, String pushToken, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().pushRegistration(extras, groupCode, instanceCode, technology, clientId, pushAction, pushToken, language, stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	public void pushAck(String groupCode, String instanceCode, String technology, String clientId, String messageId, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());
	    
	    // These debug lines log the binder and its service reference just before the call, so a
	    // null service shows up in logcat.
	    Log.d("DMServiceBridgeCore", "binder: " + getBinder().toString()); 
	    Log.d("DMServiceBridgeCore", "dmservice: " + getBinder().getDmService());
	    	    
	    try {
			getBinder().getDmService().pushAck(extras, groupCode, instanceCode, technology, clientId, messageId, language, stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	
	public void pushTail(String groupCode, String instanceCode, String technology, String clientId, String language, String stage) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().pushTail(extras, groupCode, instanceCode, technology, clientId, language, stage);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	/**
	 * Sends only the extras and the two message strings, without the group, instance or stage
	 * identifiers, and calls the remote method processPushMessage.
	 */
	public void processPushManagement(String message, String messagexml) {
		Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());

	    try {
			getBinder().getDmService().processPushMessage(extras, message, messagexml);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
}
