package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client.OnMessageReceivedListenerModule;

import android.os.Message;

/**
 * Listener notified of the core messages received from the DMService.
 * 
 * Typical usage is as follows:
 * <ul>
 * <li>
 * DMServiceBridgeCore bridge = new DMServiceBridgeCore(context, new OnMessageReceivedListenerCore() {...});
 * </li>
 * <li>
 * bridge.doBind();
 * </li>
 * <li>
 * bridge.getRenewalPackages(...);
 * </li>
 * </ul> 
 */
public interface OnMessageReceivedListenerCore extends OnMessageReceivedListenerModule{

	/**
	 * Notifies that a message of check registration has been received
	 * @param result the received message
	 */
	public void onCheckRegistrationReceived(Message result);

	
	/**
	 * Notifies that a message of registration code insertion has been received
	 * @param result the received message
	 */
	public void onRegistrationcodeInsert(Message result);
	
	
	/**
	 * Notifies that a message of mydm registration has been received
	 * @param result the received message
	 */
	public void onMydmRegistrationMessageReceived(Message result);



	/**
	 * Notifies that a message of check update has been received
	 * @param result the received message
	 */
	public void onCheckUpdateReceived(Message result);

	
	/**
	 * Notifies that a message of push token has been received
	 * @param result the received message
	 */
	public void onPushTokenReceived(Message result);

	/**
	 * Notifies that a message of push message has been received
	 * @param result the received message
	 */
	public void onPushMessageReceived(Message result);

	/**
	 * Notifies that a message of push message has been received of type APS
	 * @param result the received message
	 */
	public void onPushMessageAPSReceived(Message result);


	/**
	 * Notifies that a message of push message has been received of type statement
	 * @param result the received message
	 */
	public void onPushMessageStatementReceived(Message result);

	/**
	 * Notifies that a message of push tail xml has been received
	 * @param result the received message
	 */
	public void onPushTailXmlReceived(Message result);
	
	
	/**
	 * Notifies that a message of get zone list has been received
	 * @param result the received message
	 */
	public void onZoneListReceived(Message result);	
	
	
	/**
	 * Notifies that a message of zone change has been received
	 * @param result the received message
	 */
	public void onZoneChangeReceived(Message result);
	
	/**
	 * Notifies that a message of get renewal packages has been received
	 * @param result the received message
	 */
	public void onGetRenewalPackagesReceived(Message result);	
	

	/**
	 * Notifies that an instance has been chosen
	 * @param result the received message
	 */
	public void onInstanceChoosen(Message result);	
	
}
