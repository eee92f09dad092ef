/*
 * Checks the server's push queue on a background thread and forwards each queued message to the
 * caller's Messenger. run first tests whether DmService.URL_BASE is reachable; offline it sends
 * one MSG_PUSH_XML_RETURNED reply marked noConnection, otherwise it calls doPushTailCheck. That
 * method queries the server, parses the returned entity XML with PushXmlParser, starts a
 * PushAckThread with the comma-joined ids of the received messages, then sends one
 * MSG_PUSH_XML_RETURNED message per queued item. The extras Bundle must hold the caller's uuid and
 * a Messenger under "messenger", since every reply reads both.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.PushTailXml;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.PushXmlParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Thread per l'elaborazione della message request PUSH TAIL
 *
 */
public class PushTailThread extends Thread {

	private static final String NAME = "PushTailThread";
	private static final String TAG = PushTailThread.class.getSimpleName();

	private Context context;

	/**
	 * Outcome of doPushTailCheck: "ok", "error", "killApp", or "noConnection" after an IOException
	 * from the server call, with bundleMsgMessage holding the matching text; neither goes into the
	 * messages this class sends.
	 */
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;

	private Bundle extras;
	private String instanceCode;

	private String technology;
	private String clientId;
	private String language;
	private String stage;
	private String groupCode;

	/**
	 * Stores the arguments unchanged; groupCode comes before instanceCode here and in
	 * PushAckThread, but pushTail takes it after clientId, so argument order must be kept per
	 * call.
	 */
	public PushTailThread(Context context, Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String language, String stage) {
		super();
		this.context = context;
		setName(NAME);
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

		// Reachability is tested before any server call, so an offline device gets an immediate
		// reply instead of a failed request.
		boolean netWorkAvailable= CommonUtils.isNetworkAvailable(context, DmService.URL_BASE);

		if (!netWorkAvailable) // non c'è rete
		{
			Message message = Message.obtain(null, ProtocolCore.MSG_PUSH_XML_RETURNED);
			Bundle bundle = new Bundle();
			// The reply echoes the caller's uuid so it can be matched to its request; msg_result
			// carries the thread name and msg_message the noConnection marker.
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", NAME);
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

			// lancio il metodo che controlla la coda
			try {
				// Parser and IO failures are only logged, so in those cases the caller receives no
				// message at all.
				doPushTailCheck();
			} catch (ParserConfigurationException e) {
				Log.w(TAG, e);
			} catch (SAXException e) {
				Log.w(TAG, e);
			} catch (IOException e) {
				Log.w(TAG, e);
			}

		}

	}

	/**
	 * Metodo che interroga il server per verificare se c'è almeno un messaggio
	 * in coda. Dopo la chiamata viene inviato un messaggio all'activity per
	 * aggiornare la UI
	 *
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void doPushTailCheck() throws ParserConfigurationException, SAXException, IOException {

		HashMap<String, String> pushTailCheckResults = null;

		try {

			Log.w(TAG, " ------------------------------------------------------");
			Log.i(TAG + " PARAMS", "ISTANCE CODE = " + instanceCode);
			Log.i(TAG + " PARAMS", "TECHNOLOGY = " + technology);
			Log.i(TAG + " PARAMS", "CLIENTID = " + clientId);
			Log.i(TAG + " PARAMS", "GROUPCODE = " + groupCode);
			Log.i(TAG + " PARAMS", "LANGUAGE = " + language);
			Log.i(TAG + " PARAMS", "STAGE = " + stage);
			Log.w(TAG, " ------------------------------------------------------");

			// The returned map's dm-result selects the branch below; entity carries the queue XML
			// on ok and dm-returnMessage the server text otherwise.
			pushTailCheckResults = ServerConnectionInterface.pushTail(instanceCode, technology, clientId, groupCode, language, stage);

			Log.i(TAG + " call done", "PUSH TAIL RESULTS = " + pushTailCheckResults.get("dm-result"));

		} catch (IOException e) {
			// The map stays null here, so the block below is skipped and nothing is sent to the
			// caller.
			e.printStackTrace();
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e.getMessage();
		}

		if (pushTailCheckResults != null) {
			if (pushTailCheckResults.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";

				Log.w(TAG, " PARSE XML");
				PushXmlParser xmlParser = new PushXmlParser(
						pushTailCheckResults.get("entity"));

				// Joins ids with commas and no trailing comma: ids 7, 9 and 12 give "7,9,12"; an
				// empty queue gives an empty string.
				int i = 0;
				StringBuilder idMessages = new StringBuilder();
				while (i < xmlParser.getMessages().size()) {
					idMessages = idMessages.append(((PushTailXml) xmlParser.getMessages().get(i)).getId());
					if (i != xmlParser.getMessages().size() - 1)
						idMessages = idMessages.append(",");

					i++;
				}

				if (idMessages != null) {

					// The acknowledgement for all received ids starts on its own thread before the
					// messages are forwarded, so it runs alongside the sends below.
					new PushAckThread(context, extras, groupCode, instanceCode, technology, clientId, idMessages
							.toString(), language, stage).start();
					i = 0;
					while (i < xmlParser.getMessages().size()) {
						Log.w(TAG, "SEND ACK FOR MESSAGE  = "
								+ ((PushTailXml) xmlParser.getMessages().get(i)).getPayload());
						// Each queued item gets its own reply with the caller's uuid, the plain
						// payload and the payload statement.
						Message message = Message.obtain(null, ProtocolCore.MSG_PUSH_XML_RETURNED);
						Bundle bundle = new Bundle();
						bundle.putSerializable("msg_uuid", extras.getString("uuid"));
						bundle.putString("msg_message", ((PushTailXml) xmlParser.getMessages().get(i)).getPayload());
						bundle.putString("msg_message_xml", ((PushTailXml) xmlParser.getMessages().get(i))
								.getPayloadStatement());
						message.setData(bundle);
						// A RemoteException on one send is swallowed, so the loop still forwards
						// the remaining messages.
						try {
							Messenger targetMessenger = (Messenger) extras
									.getParcelable("messenger");
							targetMessenger.send(message);
						} catch (RemoteException e) {
						}
						i++;
					}
				}
			} else if (pushTailCheckResults.get("dm-result").compareTo(
					"error") == 0) {
				bundleMsgResult = "error";
				bundleMsgMessage = pushTailCheckResults.get("dm-returnMessage");
			} else {
				// Any dm-result other than ok or error is recorded as killApp, with the server's
				// text.
				bundleMsgResult = "killApp";
				bundleMsgMessage = pushTailCheckResults.get("dm-returnMessage");
			}

		}
	}
}
