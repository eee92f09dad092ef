package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.DMServiceBinderCommon;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.DMServiceBridgeCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Classe che espone i metodi necessari alle varie applicazioni per scambiare dati con il servizio.
 */

public class DMServiceBridgeModule extends DMServiceBridgeCommon {
	
	/**
	 * Costruttore
	 * 
	 * @param binder
	 */
	public DMServiceBridgeModule(DMServiceBinderCommon binder) {
		// doBind and doUnbind cast this binder, so it has to be a DMServiceBinderModule.
		super(binder);
	}
	/**
	 * Costruttore
	 * 
	 * @param context
	 * @param listener
	 */
	public DMServiceBridgeModule(Context context, OnMessageReceivedListenerModule listener) {
		// The listener goes on the handler that the new binder creates, so service replies reach
		// it.
		super(new DMServiceBinderModule(context));
		((MessagesHandlerModule) this.getBinder().getMessagesHandler()).setOnMessageReceiveListener(listener);
	}
	
	
	/**
	 * Esegue la connessione al servizio
	 */
	public void doBind() {
		((DMServiceBinderModule) getBinder()).doBindService();
	}
	
	/**
	 * Esegue la disconnessione al servizio
	 */
	public void doUnbind() {
		((DMServiceBinderModule) getBinder()).doUnbindService();
	}

	
	/**
	 * Invia al servizio i dati relativi alla sincronizzazione
	 * 
	 * @param serviceId
	 * @param serviceCreditUsed
	 * @param serviceCredits
	 */
	public void statusUpdate(String serviceId, String serviceCreditUsed, String serviceCredits){
		// Every request stamps a fresh uuid and the current registration id. The id is -1 before
		// registration and after a disconnect.
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());

		// Needs onServiceConnected to have run, because that is where the service reference is
		// set. A RemoteException is only printed and never reaches the caller. Replies arrive
		// later through the listener.
		try {
			
			getBinder().getDmService().statusUpdate(extras, serviceId, serviceCreditUsed, serviceCredits);
			
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Invia al servizio i dati relativi ai valori dei contenuti visualizzabili
	 * 
	 * @param groupCode
	 * @param serviceId
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param language
	 * @param stage
	 */
	public void getStatus(String groupCode, String serviceId, String instanceCode,
			String technology, String clientId, String language, String stage) {
		
		// Same envelope as statusUpdate: a random uuid plus the current registration id.
		Bundle extras = new Bundle();
			
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
			
		try {
			
			getBinder().getDmService().getStatus(extras, groupCode, serviceId, instanceCode, technology, clientId, language, stage);
			
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Invia al servizio i dati relativi al feedback dell'utente circa il contenuto mostrato
	 * (si vede bene, si vede male, non si vede...)
	 * 
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param language
	 * @param stage
	 * @param xmlFeedback
	 */
	public void sendFeedbackData(String instanceCode, String technology, String clientId, String language, String stage, String xmlFeedback) {
			
		// The extras are built as in the other calls, but only xmlFeedback goes to the service.
		Bundle extras = new Bundle();
			
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
			
		try {
			
			getBinder().getDmService().sendFeedbackData(xmlFeedback);
			
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Invia al servizio i dati relativi ai contenuti acquistati
	 * 
	 * @param groupCode
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param serviceId
	 * @param language
	 * @param stage
	 */
	public void getRenewalPackages(String groupCode, String instanceCode,
			String technology, String clientId, String serviceId,
			String language, String stage) {
		
		// Same envelope and error handling as getStatus.
		Bundle extras = new Bundle();
			
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());

		try {
			
			getBinder().getDmService().getRenewalPackages(extras, groupCode, instanceCode, technology, clientId, serviceId, language, stage);

		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Invia al servizio i dati relativi all'acquisto
	 * 
	 * @param groupCode
	 * @param serviceId
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param language
	 * @param stage
	 * @param renewal
	 * @param paymode
	 * @param amount
	 * @param currency
	 * @param transactionid
	 * @param timestamp
	 * @param info
	 */
	public void sendPurchaseNotify(String groupCode, String serviceId, String instanceCode,
									String technology, String clientId, String language,
									String stage, String renewal, String paymode, String amount,
									String currency, String transactionid, String timestamp, 
									String info) {
		
		Bundle extras = new Bundle();
		
		extras.putString("uuid",  UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		
		// This catch takes any Exception, not only RemoteException, so no failure from this call
		// reaches the caller.
		try {
			
			getBinder().getDmService().sendPurchaseNotify(extras, groupCode, serviceId, instanceCode, technology, clientId, language, stage, renewal, paymode, amount, currency, transactionid, timestamp, info);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
