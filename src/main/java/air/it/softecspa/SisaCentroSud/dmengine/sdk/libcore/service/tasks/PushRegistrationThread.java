/*
 * Sends the device push token and a push action to the server on a worker thread and reports back
 * through the Messenger held in extras. run first checks that DmService.URL_BASE is reachable. If
 * it is not, run replies with a MSG_PUSH_TOKEN message whose result and message are both
 * "noConnection". Otherwise doPushRegistrationCheck passes pushAction and pushToken to
 * ServerConnectionInterface.pushRegistration. It maps the answer's dm-result to a result and a
 * message, then sends a MSG_PUSH_TOKEN reply carrying the caller's uuid.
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
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class PushRegistrationThread extends Thread{
	private static final String NAME = "PushRegistrationThread";
	private static final String TAG = PushRegistrationThread.class.getSimpleName();
	private Context context = null;
	private Bundle extras = null;
	private String pushToken = null;
	private String instanceCode = null;
	private String clientId = null;
	private String language = null;
	private String technology = null;
	private String stage = null;
	private String groupCode = null;
	/**
	 * Sent to the server unchanged together with pushToken; nothing in this class checks its
	 * value.
	 */
	private String pushAction = null;
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	
	/**
	 * The constructor takes groupCode before instanceCode, while the server call takes it after
	 * clientId. The fields keep the mapping, so reorder with care.
	 */
	public PushRegistrationThread (Context context, Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String pushAction, String pushToken, String language, String stage) {
		
		this.context = context;
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.groupCode = groupCode;
		this.pushAction = pushAction;
		this.pushToken = pushToken;

	}
	public void run () {
	
	
		if (!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)) {
			
			Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_TOKEN);
			Bundle data = new Bundle();
			data.putString("msg_uuid", extras.getString("uuid")); // uuid univoco di ogni messaggio inviato
			data.putString("msg_result", "noConnection"); // risultato della verifica di push registration
			data.putString("msg_message", "noConnection"); // messaggio di risultato
			data.putSerializable("msg_configuration_infos", null);
			msg.setData(data);
			
			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
		} else {
			doPushRegistrationCheck();
					
		}
		
	}
	/**
	 * Public and callable without run; in that case it skips the reachability check and blocks the
	 * calling thread.
	 */
	public void doPushRegistrationCheck () {
		HashMap<String,String> results = null;

		try {
			Log.i(TAG + " PARAMS", "ISTANCE CODE = " + instanceCode);
			Log.i(TAG + " PARAMS", "TECHNOLOGY = " + technology);
			Log.i(TAG + " PARAMS", "CLIENTID = " + clientId);
			Log.i(TAG + " PARAMS", "GROUPCODE = " + groupCode);
			Log.i(TAG + " PARAMS", "PSUHACTION = " + pushAction);
			Log.i(TAG + " PARAMS", "PUSHTOKEN = " + pushToken);
			Log.i(TAG + " PARAMS", "LANGUAGE = " + language);
			Log.i(TAG + " PARAMS", "STAGE = " + stage);

			
			// Blocking call. On an IOException results stays null, and noConnection is recorded in
			// the public fields.
			results = ServerConnectionInterface.pushRegistration( instanceCode, technology, clientId, groupCode, pushAction, pushToken, language, stage);
			Log.i(TAG + " call done", "PUSH REGISTRATION RESULTS = " + results.get("dm-result"));
		} catch (IOException e1) {
			e1.printStackTrace();
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e1.getMessage();
		}
		if (results != null) {
			if (results.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				// On success the message is the literal "ok", not text from the server.
				bundleMsgMessage = "ok";
							
			} else {
				if (results.get("dm-result").compareTo("error") == 0) {
					bundleMsgResult = "error";
					bundleMsgMessage = results.get("dm-returnMessage");
				} else {// killapp
					bundleMsgResult = "killApp";
					bundleMsgMessage = results.get("dm-returnMessage");
				}
			}
			Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_TOKEN);
			Bundle data = new Bundle();
			
			// Echoes the request's uuid from extras. Unlike the offline reply, this one has no
			// "msg_configuration_infos" key.
			data.putSerializable("msg_uuid", extras.getString("uuid")); // uuid univoco di ogni messaggio inviato
			data.putString("msg_result", bundleMsgResult); // risultato della verifica di push registration
			data.putString("msg_message", bundleMsgMessage); // messaggio di risultato
			msg.setData(data);
			
			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}		
		
	}
	
	
}
