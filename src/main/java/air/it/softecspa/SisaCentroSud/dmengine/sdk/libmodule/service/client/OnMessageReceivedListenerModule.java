package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client;

import android.os.Message;

/**
 * Definisce i metodi chiamati a seguito della ricezione dei messaggi da DMService
 */
public interface OnMessageReceivedListenerModule {
	
	/**
	 * Metodo chiamato alla ricezione del messaggio OnRegisterClient
	 */
	public void onRegisterClientReceived(Message msg);

	/**
	 * Metodo chiamato alla ricezione del messaggio OnUnregisterClient
	 */
	public void onUnregisterClientReceived(Message msg);
	
	/**
	 * Metodo chiamato alla ricezione del messaggio OnGetStatus
	 */
	public void onGetStatusReceived(Message msg);

	/**
	 * Metodo chiamato alla ricezione del messaggio OnSendFeedbackData
	 */
	public void onSendFeedbackDataReceived(Message msg);

	/**
	 * Metodo chiamato alla ricezione del messaggio OnStatusUpdate
	 */
	public void onStatusUpdateReceived(Message msg);
	
	/**
	 * Metodo chiamato alla ricezione del messaggio OnGetRenewalPackages
	 */
	public void onGetRenewalPackagesReceived(Message msg);
	
	/**
	 * Metodo chiamato alla ricezione del messaggio OnSendPurchaseNotify
	 * 
	 * @param msg
	 */
	public void onSendPurchaseNotifyDataReceived(Message msg);
	
}
