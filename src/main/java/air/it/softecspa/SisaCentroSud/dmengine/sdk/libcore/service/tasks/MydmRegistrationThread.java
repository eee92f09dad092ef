/*
 * Registers the client with the mydm service on a worker thread and reports the outcome through
 * the Messenger stored in extras. run first checks that DmService.URL_BASE is reachable; if it is
 * not, it replies at once with "noConnection" in both result fields. Otherwise
 * doPushRegistrationCheck sends the credentials to ServerConnectionInterface.mydmRegistration. It
 * maps the server's dm-result to a result and a message, then sends a MSG_MYDM_REGISTRATION reply
 * tagged with the caller's uuid.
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

public class MydmRegistrationThread extends Thread{
	private static final String NAME = "MydmRegistrationThread";
	private static final String TAG = MydmRegistrationThread.class.getSimpleName();
	private Context context = null;
	private Bundle extras = null;
	private String instanceCode = null;
	private String clientId = null;
	private String language = null;
	private String stage = null;
	private String groupCode = null;
	private String technology = null;
	/**
	 * Written by doPushRegistrationCheck and copied into the reply; being public, it can be read
	 * from outside once the thread has run.
	 */
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	private String username = null;
	private String password = null;
	
	/**
	 * Only stores the arguments. extras must hold "uuid" and a Messenger under "messenger",
	 * because both the offline reply and the normal reply read them.
	 */
	public MydmRegistrationThread (Context context, Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String username, String password, String language, String stage) {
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
		this.username = username;
		this.password = password;

	}
	public void run () {
		if (!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)) {
			
			Message msg = Message.obtain(null, ProtocolCore.MSG_MYDM_REGISTRATION);
			Bundle data = new Bundle();
			data.putString("msg_uuid", extras.getString("uuid")); // uuid univoco di ogni messaggio inviato
			data.putString("msg_result", "noConnection"); // risultato della registrazione mydm
			data.putString("msg_message", "noConnection"); // messaggio di risultato
			data.putSerializable("msg_configuration_infos", null);
			msg.setData(data);
			
			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
		} else {
			// When the server is reachable, the registration call and the reply both happen
			// synchronously on this thread.
			doPushRegistrationCheck();
					
		}
		
	}
	/**
	 * Public, so it can also be called directly; doing that runs the blocking network call on the
	 * caller's thread and skips the reachability check in run.
	 */
	public void doPushRegistrationCheck () {
		HashMap<String,String> results = null;

		try {
			Log.i(TAG + " PARAMS", "ISTANCE CODE = " + instanceCode);
			Log.i(TAG + " PARAMS", "TECHNOLOGY = " + technology);
			Log.i(TAG + " PARAMS", "CLIENTID = " + clientId);
			Log.i(TAG + " PARAMS", "GROUPCODE = " + groupCode);
			Log.i(TAG + " PARAMS", "USERNAME = " + username);
			// Logs only whether a password was given, never its value.
			Log.i(TAG + " PARAMS", "PASSWORD = " + (password == null ? "null" : "***"));
			Log.i(TAG + " PARAMS", "LANGUAGE = " + language);
			Log.i(TAG + " PARAMS", "STAGE = " + stage);

			
			// Blocking call; the "dm-result" entry of the returned map chooses the branch below.
			results = ServerConnectionInterface.mydmRegistration( instanceCode, groupCode, technology, clientId, username, password, language, stage);
			Log.i(TAG + " call done", "MYDM REGISTRATION RESULTS = " + results.get("dm-result"));
		} catch (IOException e1) {
			// results stays null, and the client gets the noConnection values below.
			e1.printStackTrace();
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e1.getMessage();
		}
		if (results != null) {
			if (results.get("dm-result").compareTo("ok") == 0) {
				// On success the message is the literal "ok", not text from the server.
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";
							
			} else {
				// Any dm-result other than "ok" or "error" is reported as "killApp", together with
				// the server's dm-returnMessage.
				if (results.get("dm-result").compareTo("error") == 0) {
					bundleMsgResult = "error";
					bundleMsgMessage = results.get("dm-returnMessage");
				} else {// killapp
					bundleMsgResult = "killApp";
					bundleMsgMessage = results.get("dm-returnMessage");
				}
			}
		}
		Message msg = Message.obtain(null, ProtocolCore.MSG_MYDM_REGISTRATION);
		Bundle data = new Bundle();
		
		// Unlike the offline reply, this one carries no "msg_configuration_infos" key.
		data.putSerializable("msg_uuid", extras.getString("uuid")); // uuid univoco di ogni messaggio inviato
		data.putString("msg_result", bundleMsgResult); // risultato della registrazione mydm
		data.putString("msg_message", bundleMsgMessage); // messaggio di risultato
		msg.setData(data);
		
		try {
			((Messenger) extras.getParcelable("messenger")).send(msg);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	
	}
}
