/*
 * Acknowledges a received push message to the server on a worker thread. run checks that
 * DmService.URL_BASE is reachable; if it is not, it sends the client a MSG_PUSH_XML_RETURNED reply
 * through the Messenger in extras. Otherwise doPushAckCheck calls
 * ServerConnectionInterface.pushAck with the message id. It stores the outcome in the public
 * bundleMsg fields, and an "ok" answer also keeps the server's dm-returnMessage in
 * bundleMsgMessageXml.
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

public class PushAckThread extends Thread{
	private static final String NAME = "PushAckThread";
	private static final String TAG = PushAckThread.class.getSimpleName();
	private Context context = null;
	private Bundle extras = null;
	private String instanceCode = null;
	private String clientId = null;
	private String language = null;
	private String stage = null;
	private String groupCode = null;
	private String technology = null;
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	/**
	 * Filled only when the server answers "ok", taken from dm-returnMessage; otherwise it stays
	 * null.
	 */
	public String bundleMsgMessageXml = null;
	/**
	 * The id of the push being acknowledged. It is sent to the server and, on success, becomes
	 * bundleMsgMessage.
	 */
	private String message = null;
	
	public PushAckThread (Context context, Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String message, String language, String stage) {
		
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
		this.message = message;

	}
	public void run () {
		if (!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)) {
			
			Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_XML_RETURNED);
			Bundle data = new Bundle();
			data.putString("msg_uuid", extras.getString("uuid")); // uuid univoco di ogni messaggio inviato
			data.putString("msg_result", "PushAckThread"); // risultato della verifica di push ack
			data.putString("msg_message", "noConnection"); // messaggio di risultato
			data.putSerializable("msg_configuration_infos", null);
			msg.setData(data);
			
			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
		} else {
			doPushAckCheck();
					
		}
	}//end run

	/**
	 * Public, so callers can invoke it directly and then read the bundleMsg fields. Doing that
	 * skips the reachability check and blocks the calling thread on the network call.
	 */
	public void doPushAckCheck () {
		
		HashMap<String,String> results = null;

		try {
			Log.w(TAG, "PUSH ACK Thread");
			Log.i(TAG + " PARAMS", "ISTANCE CODE = " + instanceCode);
			Log.i(TAG + " PARAMS", "TECHNOLOGY = " + technology);
			Log.i(TAG + " PARAMS", "CLIENTID = " + clientId);
			Log.i(TAG + " PARAMS", "GROUPCODE = " + groupCode);
			Log.i(TAG + " PARAMS", "MESSAGEID = " + message);
			Log.i(TAG + " PARAMS", "LANGUAGE = " + language);
			Log.i(TAG + " PARAMS", "STAGE = " + stage);

			
			// The argument order differs from the constructor: here technology and clientId come
			// before groupCode.
			results = ServerConnectionInterface.pushAck( instanceCode, technology, clientId, groupCode, message, language, stage);
			Log.i(TAG + " call done", "PUSH ACK RESULTS = " + results.get("dm-result")+results.get("dm-returnCode")+results.get("dm-returnMessage"));
		} catch (IOException e1) {
			e1.printStackTrace();
			// On an IOException results stays null, so these noConnection values become the final
			// outcome.
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e1.getMessage();
		}
		if (results != null) {
			if (results.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				// On success the message is the acknowledged id rather than server text; the
				// server text goes to bundleMsgMessageXml instead.
				bundleMsgMessage = message;
				bundleMsgMessageXml = results.get("dm-returnMessage");
				
				
			} else {
				if (results.get("dm-result").compareTo("error") == 0) {
					Log.i(TAG, "notKILL");
					bundleMsgResult = "error";
					bundleMsgMessage = results.get("dm-returnMessage");
				} else {// killapp
					Log.i(TAG, "killapp");
					bundleMsgResult = "killApp";
					bundleMsgMessage = results.get("dm-returnMessage");
				}
			}
		}		
		
	}
	
	
}
