/*
 * Sends one purchase notification to the server on a background thread and reports the outcome to
 * the Messenger stored in extras under "messenger". Offline, run replies at once with
 * MSG_CHECK_REGISTRATION, noConnection in both text fields and a null msg_status. Online, it
 * passes the stored purchase details to ServerConnectionInterface.sendPurchaseNotify, maps the
 * returned dm-result to a result and message pair, and then answers with a single
 * MSG_PURCHASE_NOTIFY message.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Thread per l'elaborazione della message request SEND PURCHASE NOTIFY
 *
 */
public class SendPurchaseNotifyThread extends Thread {

	private static final String NAME = "SendPurchaseNotifyThread";
	private static final String TAG = SendPurchaseNotifyThread.class.getSimpleName();

	/**
	 * Filled by run from the server outcome and copied into the reply; they stay null when
	 * dm-result is neither ok nor error, so the caller then receives null result and message.
	 */
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;

	private String renewal = null;
	private String paymode = null;
	private String amount = null;
	private String currency = null;
	private String transactionid = null;
	private String timestamp = null;
	private String info = null;
	private String groupCode = null;

	private Bundle extras;
	private Context context;

	private String instanceCode;

	private String technology;

	private String clientId;
	private String language;
	private String stage;

	/**
	 * Stores every argument unchanged and unchecked; they reach sendPurchaseNotify in the same
	 * order as declared here.
	 */
	public SendPurchaseNotifyThread(Context context, Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String language, String stage, String renewal, String paymode, String amount, String currency, String transactionid, String timestamp, String info) {
		super();
		setName(NAME); // setta il nome del thread
		this.context = context;
		this.extras = extras;
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.groupCode = groupCode;
		this.renewal = renewal;
		this.paymode = paymode;
		this.amount = amount;
		this.currency = currency;
		this.transactionid = transactionid;
		this.timestamp = timestamp;
		this.info = info;
	}

	public void run() {

		boolean netWorkAvailable= CommonUtils.isNetworkAvailable(context, DmService.URL_BASE);

		if (!netWorkAvailable) // non c'è rete
		{
			Message message = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras
					.getString("uuid"));
			bundle.putString("msg_result",
					"noConnection");
			bundle.putString("msg_message",
					"noConnection");
			bundle.putSerializable("msg_status", null);
			message.setData(bundle);

			try {
				Messenger messenger = (Messenger) extras.getParcelable("messenger");
				messenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {

			HashMap<String, String> purchaseNotifyResults = null;

			try {
				purchaseNotifyResults = ServerConnectionInterface
						.sendPurchaseNotify(groupCode, instanceCode,
								technology, clientId, language, stage,
								renewal, paymode, amount, currency,
								transactionid, timestamp, info);
			} catch (Exception e) {
				// Any exception from the server call, not only an IO failure, becomes an error
				// reply with the exception text, because the map stays null and the checks below
				// are skipped.
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			// vedo qual è la risposta
			if (purchaseNotifyResults != null) {
				if (purchaseNotifyResults.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
				} else if (purchaseNotifyResults.get("dm-result").compareTo("error") == 0) {
					System.out.println("RESULT_KEYWORD_ERROR: ");
					bundleMsgResult = "error";
					bundleMsgMessage = purchaseNotifyResults.get("dm-returnMessage");
				}

			}

			// Creo la request da inviare indietro
			Message message = Message.obtain(null, ProtocolModule.MSG_PURCHASE_NOTIFY);
			Bundle bundle = new Bundle();
			// The uuid echoes the request so the caller can pair this reply with it.
			bundle.putSerializable("msg_uuid", extras
					.getString("uuid"));
			bundle
					.putString("msg_result", bundleMsgResult);
			bundle.putString("msg_message",
					bundleMsgMessage);
			message.setData(bundle);

			try {
				Messenger messenger = (Messenger) extras.getParcelable("messenger");
				messenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

}
