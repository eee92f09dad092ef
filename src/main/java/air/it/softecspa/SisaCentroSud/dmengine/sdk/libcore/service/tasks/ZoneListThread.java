/*
 * Fetches the zone list from the server on a background thread and returns it to the Messenger
 * stored in extras. Offline, run replies at once with MSG_CHECK_REGISTRATION and noConnection.
 * Online, it calls ServerConnectionInterface.zoneList, maps dm-result to a result and message
 * pair, and on ok parses the entity XML into a ZoneListParser. The reply is one MSG_ZONE_LIST
 * message carrying the uuid, result, message and the parsed list as the Parcelable msg_zone_list.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.ZoneListParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Thread per l'elaborazione della message request ZONE LIST
 *
 */
public class ZoneListThread extends Thread {

	private static final String NAME = "ZoneListThread";
	private static final String TAG = ZoneListThread.class.getSimpleName();

	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	/**
	 * Parsed zone list sent to the caller; null unless dm-result was ok and parsing succeeded.
	 */
	private ZoneListParser bundleMsgZoneList = null;

	private Bundle extras;
	private Context context;

	private String instanceCode;

	private String technology;

	private String clientId;
	private String language;
	private String stage;
	private String groupCode;

	public ZoneListThread(Context context, Bundle extras, String groupCode, String instanceCode, String technology,
			String clientId, String language, String stage) {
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
	}

	public void run() {

		boolean netWorkAvailable= CommonUtils.isNetworkAvailable(context, DmService.URL_BASE);
		if (!netWorkAvailable) // non c'è rete
		{
			Message message = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", "noConnection");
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

			HashMap<String, String> zoneListResults = null;

			try {
				zoneListResults = ServerConnectionInterface.zoneList(
						groupCode, instanceCode,
						technology, clientId,
						language, stage);
			} catch (IOException e) {
				// An IOException leaves the map null, so the reply says error with the exception
				// text and no zone list.
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			// vedo qual è la risposta
			if (zoneListResults != null) {
				if (zoneListResults.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
					String xml = zoneListResults.get("entity");

					try {
						// A parse failure is only printed, so the reply still says ok while
						// msg_zone_list is null; callers should check the list itself, not only
						// msg_result.
						bundleMsgZoneList = new ZoneListParser(xml);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (zoneListResults.get("dm-result").compareTo("error") == 0) {
					bundleMsgResult = "error";
					bundleMsgMessage = zoneListResults.get("dm-returnMessage");
				} else if (zoneListResults.get("dm-result").compareTo("noZone") == 0) {
					// The server's noZone result is reported as forbidden; any unrecognised
					// dm-result leaves result and message null.
					bundleMsgResult = "forbidden";
					bundleMsgMessage = zoneListResults.get("dm-returnMessage");
				}
			}

			// Creo la request da inviare indietro
			Message message = Message.obtain(null, ProtocolCore.MSG_ZONE_LIST);
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg_uuid",   extras.getString("uuid"));
			bundle.putString("msg_result" , bundleMsgResult);
			bundle.putString("msg_message", bundleMsgMessage);
			// Error and forbidden replies put a null here, so msg_zone_list is present only on a
			// successful parse.
			bundle.putParcelable("msg_zone_list", bundleMsgZoneList);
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
