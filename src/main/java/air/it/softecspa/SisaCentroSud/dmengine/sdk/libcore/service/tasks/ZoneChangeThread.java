/*
 * Sends a zone change request for zoneCode to the server on a background thread and reports the
 * outcome to the Messenger stored in extras. Offline, run replies at once with
 * MSG_CHECK_REGISTRATION and noConnection in both text fields. Online, it calls
 * ServerConnectionInterface.zoneChange with the stored identifiers, translates dm-result into a
 * result and message pair, and replies with MSG_ZONE_CHANGE carrying the caller's uuid.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Thread per l'elaborazione della message request ZONE CHANGE
 *
 */
public class ZoneChangeThread extends Thread {

	private static final String NAME = "ZoneChangeThread";
	private static final String TAG = ZoneChangeThread.class.getSimpleName();

	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;

	private Bundle extras;
	private Context context;

	private String instanceCode;

	private String technology;

	private String clientId;
	private String zoneCode;
	private String language;
	private String stage;
	private String groupCode;

	/**
	 * zoneCode comes last here but is passed to zoneChange between clientId and language.
	 */
	public ZoneChangeThread(Context context, Bundle extras, String groupCode, String instanceCode, String technology,
			String clientId, String language, String stage, String zoneCode) {
		super();
		setName(NAME); // setta il nome del thread
		this.context = context;
		this.extras = extras;
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.zoneCode = zoneCode;
		this.groupCode = groupCode;
	}

	public void run() {

		boolean netWorkAvailable= CommonUtils.isNetworkAvailable(context, DmService.URL_BASE);
		if (!netWorkAvailable) // non c'è rete
		{
			Message message = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result",
					"noConnection");
			bundle.putString("msg_message", "noConnection");
			bundle.putSerializable("msg_configuration_infos", null);
			message.setData(bundle);

			try {
				Messenger messenger = (Messenger) extras.getParcelable("messenger");
				messenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {

			HashMap<String, String> zoneChangeResults = null;

			try {
				zoneChangeResults = ServerConnectionInterface.zoneChange(
						groupCode, instanceCode,
						technology, clientId,
						zoneCode, language, stage);
			} catch (IOException e) {
				// The map stays null after an IOException, so the reply says error and carries the
				// exception text.
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			// vedo qual è la risposta
			if (zoneChangeResults != null) {
				if (zoneChangeResults.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
				} else if (zoneChangeResults.get("dm-result").compareTo("error") == 0) {
					bundleMsgResult = "error";
					bundleMsgMessage = zoneChangeResults.get("dm-returnMessage");
				} else if (zoneChangeResults.get("dm-result").compareTo("noZone") == 0) {
					// The server's noZone result is reported as forbidden with the server's text;
					// an unrecognised dm-result leaves both fields null in the reply.
					bundleMsgResult = "forbidden";
					bundleMsgMessage = zoneChangeResults.get("dm-returnMessage");
				}
			}

			// Creo la request da inviare indietro
			Message message = Message.obtain(null, ProtocolCore.MSG_ZONE_CHANGE);
			Bundle bundle = new Bundle();
			// msg_uuid echoes the caller's request id so replies can be matched to requests.
			bundle.putSerializable("msg_uuid",   extras.getString("uuid"));
			bundle.putString("msg_result" , bundleMsgResult);
			bundle.putString("msg_message", bundleMsgMessage);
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
