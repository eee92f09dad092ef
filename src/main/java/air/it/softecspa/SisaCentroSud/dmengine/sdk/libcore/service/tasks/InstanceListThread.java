/*
 * Runs an instance-list request on a worker thread and passes the outcome to the UI. If the
 * network check against DmService.URL_BASE fails, it replies at once through the Messenger stored
 * in extras under "messenger" with a MSG_CHECK_REGISTRATION message that echoes the caller's
 * "uuid". Otherwise it calls ServerConnectionInterface.instanceList and parses the returned
 * "entity" XML when the server reports "ok". It then starts ServiceInformationActivity with the
 * parser, the request parameters and the original extras.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.InstanceListParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class InstanceListThread extends Thread {
	private static final String NAME = "InstanceListThread";
	private static final String TAG = InstanceListThread.class.getSimpleName();
	private Context context = null;
	private Bundle extras = null;
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	private String groupCode = null;
	private String technology = null;
	private String language = null;
	private String clientId = null;
	private String stage = null;
	/**
	 * Stays null unless the server answers "ok" and the XML parses without an exception; in every
	 * other case the activity receives null under "instanceListParser".
	 */
	private InstanceListParser instanceListParser = null;
	
	/**
	 * Only stores the arguments; no work happens until start() runs run() on this thread. extras
	 * must hold "uuid" and a Messenger under "messenger", because the offline reply reads both.
	 */
	public InstanceListThread (Context context, Bundle extras, String groupCode, String technology, String clientId, String language, String stage) {

		this.setName(NAME);
		this.context = context;
		this.extras = extras;
		this.groupCode = groupCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		
	}
	public void run () {
	
		if (!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)) {
			
			Message msg = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
			Bundle data = new Bundle();
			data.putString("msg_uuid", extras.getString("uuid")); // uuid univoco di ogni messaggio inviato
			data.putString("msg_result", "noConnection"); // risultato della verifica di instance list
			data.putString("msg_message", "noConnection"); // messaggio di risultato
			data.putSerializable("msg_configuration_infos", null);
			msg.setData(data);
			
			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
		} else {
			
			HashMap<String,String> results = null;
			String strResultXml = null;
			
			try {
				// Blocking network call. On an IOException results stays null, so none of the
				// branches below run and the activity still starts with a null parser.
				results = ServerConnectionInterface.instanceList(groupCode, technology, clientId, language, stage);				
			} catch (IOException e) {
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			if (results != null) {
				// Only "ok" and "error" are matched by name; any other dm-result falls to the last
				// branch and is recorded as "killApp".
				if (results.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
					
					strResultXml = results.get("entity");
					
					try {
						// Parse failures are only printed, so instanceListParser keeps its null
						// value and the activity is still launched.
						instanceListParser = new InstanceListParser(strResultXml);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} else {
					if (results.get("dm-result").compareTo("error") == 0) {
						bundleMsgResult = "error";
						bundleMsgMessage = results.get("dm-returnMessage");
					} else { // "killApp"
						bundleMsgResult = "killApp";
						bundleMsgMessage = results.get("dm-returnMessage");
						
					}
				}
				
			}
			
			
			Intent serviceInfoActivityIntent = new Intent(context, ServiceInformationActivity.class);
			serviceInfoActivityIntent.putExtra("technology", technology);
			serviceInfoActivityIntent.putExtra("clientId", clientId);
			serviceInfoActivityIntent.putExtra("instanceListParser", instanceListParser);
			serviceInfoActivityIntent.putExtra("language", language);
			serviceInfoActivityIntent.putExtra("stage", stage);
			serviceInfoActivityIntent.putExtra("extras", extras);
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is
			// not an Activity, such as a service.
			serviceInfoActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			serviceInfoActivityIntent.putExtra("type", 4);
			try {
				// A failure to start the activity is logged and swallowed, so run still returns
				// normally.
				context.startActivity(serviceInfoActivityIntent);				
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage());
			}

			// Sets the interrupt flag on this worker thread just as run finishes.
			Thread.currentThread().interrupt();
		
		}
	}
}
