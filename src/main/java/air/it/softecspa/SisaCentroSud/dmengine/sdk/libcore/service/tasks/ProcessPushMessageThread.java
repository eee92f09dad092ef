/*
 * Turns an incoming push payload into messages for the client whose Messenger sits in extras. It
 * parses message with PushMessageParser. If the parsed payload has an aps part, it sends a
 * MSG_PUSH_APS message with alert, badge and sound. If messagexml is non-null, it sends the raw
 * XML as MSG_PUSH_STATEMENT. So a push may produce both messages, one of them, or none, and each
 * message gets a fresh random UUID instead of a uuid from extras.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.PushMessage;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.PushMessageParser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;

public class ProcessPushMessageThread extends Thread{
	private static final String NAME = "ProcessPushMessageThread";
	private static final String TAG = ProcessPushMessageThread.class.getSimpleName();
	private Context context = null;
	private Bundle extras = null;
	private String message = null;
	private String messagexml = null;
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	/**
	 * Set in doProcessPushMessageCheck and used by both send helpers, so those helpers only work
	 * after that assignment.
	 */
	Messenger clientMessenger;
	
	public ProcessPushMessageThread (Context context, Bundle extras, String message, String messagexml) {
		
		this.context = context;
		this.setName(NAME);
		this.extras = extras;
		this.message = message;
		this.messagexml = messagexml;
	
	}
	public void run () {
		
			doProcessPushMessageCheck(message, messagexml);
		
	}

	
	/**
	 * The parameters shadow the fields with the same names; run passes in the fields.
	 */
	public void doProcessPushMessageCheck (String message, String messagexml) {
		
		PushMessageParser pushMessageParser = new PushMessageParser(message);
		
		PushMessage pushMessage = pushMessageParser.obtainData();
		
		// Read with extras.get rather than getParcelable; the stored value must be a Messenger or
		// the cast throws.
		clientMessenger = (Messenger) extras.get("messenger");
		if (pushMessage.getAps() != null) {
			doProcessPushMessageAPS(pushMessage.getAps().getAlert(), pushMessage.getAps().getBadge(), pushMessage.getAps().getSound());
		}
		if (messagexml != null) {
			doProcessPushMessageStatment(messagexml);
		}
		
	}
	private void doProcessPushMessageAPS(String alert, int badge, String sound) {
		Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_APS);
		// Every key below is optional: alert is added only when non-null, badge only when zero or
		// more, sound only when non-empty. Receivers must therefore handle missing keys.
		Bundle b = new Bundle();

		b.putString("msg_uuid", UUID.randomUUID().toString());

		//alert
		if (alert != null) b.putString("msg_push_alert", alert);
		
		//badge
		if (badge >= 0) b.putInt("msg_push_badge", badge);
		
		//sound
		if (sound != null && sound.length() > 0) {
			b.putString("msg_push_sound", sound);
		}

		msg.setData(b);
		try {
			clientMessenger.send(msg);
		} catch (RemoteException e) {
			// A delivery failure is logged and dropped, with no retry.
			Log.w(TAG, "Remote Exception " + e);
		}
		
	}
	private void doProcessPushMessageStatment(String xmlElements) {
		Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_STATEMENT);
		Bundle b = new Bundle();
		
		b.putString("msg_uuid", UUID.randomUUID().toString());
		
		b.putString("msg_push_statement", xmlElements);
		
		msg.setData(b);
		try {
			clientMessenger.send(msg);
		} catch (RemoteException e) {
			Log.w(TAG, "Remote Exception " + e);
		}
		
	}
	
}
