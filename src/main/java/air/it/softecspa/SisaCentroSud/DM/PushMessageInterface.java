package air.it.softecspa.SisaCentroSud.DM;

import android.os.Message;

/**
 * Callback che rende disponibili in remoto i messaggi
 * push arrivati o letti
 *
 */
public interface PushMessageInterface {

	/**
	 * One callback per push message kind, each receiving the message as it arrived.
	 */
	public void onPushMessageAPSReceived(Message msg);
	public void onPushMessageStatementReceived(Message msg);
}
