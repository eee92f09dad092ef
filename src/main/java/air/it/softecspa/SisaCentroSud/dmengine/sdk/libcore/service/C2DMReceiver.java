/*
 * Handles push broadcasts by comparing the intent action with two string resources, one for
 * registration results and one for incoming messages. A registration that carries a token is
 * wrapped in a Bundle and sent as MSG_PUSH_TOKEN through the in-messenger of a new
 * MessagesHandlerCore. An incoming message raises a notification only when the service named by
 * the serviceApp resource is running. The payload is also forwarded as MSG_PUSH_MESSAGE_RECEIVED
 * when the app is the top activity of some task. The static callback and appName are shared by all
 * instances, so they should be set before broadcasts arrive.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service;

import air.it.softecspa.SisaCentroSud.dmengine.R;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client.MessagesHandlerCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client.OnMessageReceivedListener;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class C2DMReceiver extends BroadcastReceiver {

	/**
	 * log name
	 */
	private static final String TAG = C2DMReceiver.class.getSimpleName();
	/**
	 *   * callback per il service
	 *   
	 */
	protected static OnMessageReceivedListener callback;
	/**
	 *   * nome dell'app
	 *   
	 */
	protected static String appName;

	/**
	 * restituisce la callback per il service
	 */
	public static OnMessageReceivedListener getCallback() {
		// Returns whatever setCallback stored last, or null if it was never called.
		return callback;
	}

	/**
	 * memorizza nome applicazione
	 * 
	 * @param appName
	 */
	public static void setAppName(String appName) {
		// handleMessage uses this as the notification's ticker and title, so a null value gives a
		// notification without a title.
		C2DMReceiver.appName = appName;
	}

	/**
	 * memorizza la callback per il service
	 * 
	 * @param callback
	 */
	public static void setCallback(OnMessageReceivedListener callback) {
		// Every MessagesHandlerCore built in this class gets the value held at the moment the
		// broadcast arrives.
		C2DMReceiver.callback = callback;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Actions that match neither resource are ignored, and a null action throws a
		// NullPointerException here.
		if (intent.getAction().equals(
				context.getResources().getString(R.string.registration))) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(
				context.getResources().getString(R.string.receive))) {
			handleMessage(context, intent);
		}
	}

	/**
	 * handle registration
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleRegistration(Context context, Intent intent) {

		// The checks run in order, so an error extra wins over unregistered, which wins over a
		// token. An intent with none of these does nothing.
		if (intent.getStringExtra("error") != null) {
			// registration failed
			Log.w(TAG, "There was an error with your device registration!");
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done. new messages will not be sent to your device
			Log.i(TAG, "You have been unregistered!");
		} else if (intent.getStringExtra(context.getResources().getString(
				R.string.registrationId)) != null) {
			// registration done. The id is inside and is passed on to the
			// client's msgHandler

			Log.i(TAG,
					"PushToken is: "
							+ intent.getStringExtra(context
									.getResources()
									.getString(R.string.registrationId)));

			Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_TOKEN);
			MessagesHandlerCore msgHandlerClient = new MessagesHandlerCore(
					context, callback); // the client's msgHandler
			Bundle data = new Bundle();
			// Each message gets a fresh random uuid, and msg_result is always "ok".
			data.putString("uuid", UUID.randomUUID().toString());
			data.putString("msg_result", "ok");
			// The token is known to be non-null here, so String.valueOf yields the token itself.
			data.putString(
					"msg_message",
					String.valueOf(intent.getStringExtra(context
							.getResources()
							.getString(R.string.registrationId))));
			msg.setData(data);
			try {
				// If sending fails, the exception is logged and the token is lost, with no retry.
				msgHandlerClient.getInMessenger().send(msg);
			} catch (RemoteException e) {
				Log.w(TAG, "RemoteException: " + e);
			}
		}
	}

	/**
	 * hablde message
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleMessage(Context context, Intent intent) {

		// A missing payload extra gives null, which is logged as "null". A null extras Bundle
		// would throw.
		String message = intent.getExtras().getString(
				context.getResources().getString(R.string.payload));
		Log.i(TAG, "Push Message: " + message);

		Log.i("TAG", " SERVICE RUNNING = " + isServiceRunning(context)
				+ " APP RUNNING = " + isAppRunning(context));
		// If the service is not running, the message is only logged: no notification is shown and
		// nothing is forwarded.
		if (isServiceRunning(context)) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clearing first leaves only the new notification from this app visible.
			notificationManager.cancelAll();

			// Create a new notification
			Notification notif = new Notification(R.drawable.icon, appName,
					System.currentTimeMillis());
			// Cancel notification after use
			notif.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_INSISTENT;

			// Tapping the notification starts the launch activity of the package named by
			// packageApp.
			Intent intentDeleteDataBase = context.getPackageManager()
					.getLaunchIntentForPackage(
							context.getString(R.string.packageApp));

			PendingIntent details = PendingIntent.getActivity(context, 0,
					intentDeleteDataBase, 0);

			CharSequence contentTitle = appName;
			CharSequence contentText = context
					.getString(R.string.notificationTextApp);

			notif.setLatestEventInfo(context, contentTitle, contentText, details);

			// The id is random, so later code cannot cancel this notification by id. Only the
			// cancelAll above removes it.
			notificationManager.notify(new Random().nextInt(), notif);

			// Forwarding needs both the running service and the app, checked again at this point.
			if (isAppRunning(context)) {

				// inoltra il messaggio push all'app
				Message msg = Message.obtain(null, ProtocolCore.MSG_PUSH_MESSAGE_RECEIVED);

				MessagesHandlerCore msgHandlerClient = new MessagesHandlerCore(
						context, callback); // the client's msgHandler

				Bundle data = new Bundle();
				data.putString("uuid", UUID.randomUUID().toString());
				data.putString("msg_result", "ok");
				data.putString("msg_message",
						intent.getExtras().getString(
								context.getResources().getString(
										R.string.payload)));
				msg.setData(data);
				try {
					msgHandlerClient.getInMessenger().send(msg);
				} catch (Exception e) {
					Log.w(TAG, "RemoteException: " + e);
				}
			}
		}
	}

	/**
	 * verifica se il servizio è attivo
	 * 
	 * @param ctx
	 */
	public static boolean isServiceRunning(final Context ctx) {
		final ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);

		boolean flag = false;
		// The loop does not stop at the first match, so it returns true if any running service's
		// class name equals the resource, and false for an empty list.
		for (int i = 0; i < services.size(); i++) {

			if (ctx.getString(R.string.serviceApp).equals(
					services.get(i).service.getClassName())) {

				flag = true;

			}
		}
		return flag;

	}

	/**
	 * verifica se l'applicazione è attiva
	 * 
	 * @param ctx
	 */
	public boolean isAppRunning(final Context ctx) {
		final ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RunningTaskInfo> taskFound = am
				.getRunningTasks(Integer.MAX_VALUE);

		boolean flag = false;

		for (int i = 0; i < taskFound.size(); i++) {

			// Only each task's top activity is compared, so a task of this package that sits in
			// the background still counts as running.
			if (taskFound.get(i).topActivity.getPackageName().equals(
					ctx.getString(R.string.packageApp))) {
				flag = true;
			}
		}
		return flag;

	}

}
