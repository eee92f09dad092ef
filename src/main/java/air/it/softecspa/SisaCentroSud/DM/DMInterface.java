/*
 * Connects the app to the DM engine service and drives device registration and push handling
 * through callbacks. The single shared instance from getInstance must have setupBridge called to
 * create the listener and bind the DMServiceBridge; the callbacks and the timer task then use that
 * bridge field. Registration runs as a chain: a register-client event triggers checkRegistration,
 * whose answer starts C2DM registration. The resulting push token is sent with pushRegistration
 * and pushTail, and the tail's XML goes to processPushManagement. Codes and device data travel
 * through the static DmData fields, and push messages are forwarded to MainApplication.
 */
package air.it.softecspa.SisaCentroSud.DM;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.C2DMReceiver;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client.DMServiceBridge;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client.OnMessageReceivedListener;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DMInterface{
	private static final String TAG = DMInterface.class.getSimpleName();

	/**
	 * Resolved from app resources when the class loads, so MainApplication's context must already
	 * be available the first time DMInterface is used.
	 */
	private static final String GSF_PACKAGE = MainApplication.getContext().getString(R.string.GSF_PACKAGE);
	private static final String REGISTER = MainApplication.getContext().getString(R.string.REGISTER);
	private static final String APP = MainApplication.getContext().getString(R.string.APP);
	private static final String SENDER = MainApplication.getContext().getString(R.string.SENDER);
	private static final String RULES_ID = MainApplication.getContext().getString(R.string.RULES_ID);
	
	/**
	 * Created lazily by getInstance; later calls return the same object and ignore their Context
	 * argument.
	 */
	private static DMInterface instance;
	
	private DMServiceBridge bridge;
	private Context context;
	
	private OnMessageReceivedListener engineCallback = null;
	
	private Intent c2dmRegistrationIntent;
	
	public  Ringtone ringtone;
	
		
	//SCHEDULER
		private Timer scheduler = new Timer();
		
	//FLAG CHE INDICA CHE DM E' APPENA STATO LANCIATO
		private boolean isFirstTime=false;

	/**
	 * Starts the engine service with the bind action, passing this class as the caller type and
	 * the base URL from DmData.
	 */
	public void startEngineService()	{
			//start DMEngineService
			Intent serviceIntent = new Intent("air.it.softecspa.SisaCentroSud.action.BIND");
			serviceIntent.putExtra("callerType", DMInterface.class);
			
			serviceIntent.putExtra("URL_BASE", DmData.URL_BASE);
			context.startService(serviceIntent);	
	}
	
	/**
	 * Cancels pending retries first, then unbinds; if setupBridge never ran, the failed unbind is
	 * only logged.
	 */
	public void stopEngineService() {

		try	{
			scheduler.cancel();
		} catch (Exception e) {
			
		}
		
		try	{
				
				bridge.doUnbind();
				bridge=null;
			} catch (Exception e)	{
				try	{
					
				Log.e(TAG, e.getMessage()+"");
				} catch (Exception e1)	{
					Log.e(TAG, e1.getMessage());
				}	
		}
		
	}
	
	public static DMInterface getInstance(Context context) {
		if(instance == null) {
			instance = new DMInterface(context);
		}
		return instance;
	}
	
	/**
	 * Sets the alarm ringtone to the current notification ringtone and keeps that ringtone for
	 * push sounds. A failure leaves ringtone null, which onPushMessageAPSReceived checks before
	 * playing.
	 */
	public DMInterface(Context context) {		
		this.context = context;	
		try {
			Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, notification);
			ringtone=RingtoneManager.getRingtone(context, notification);	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage()+"");
		}
		
	}
	
	/**
	 * Names the same two push callbacks that engineCallback forwards to MainApplication.
	 */
	public interface PushCallback {
		public void onPushMessageAPSReceived(Message msg);
		public void onPushMessageStatementReceived(Message msg);
	}

	public void setupBridge()	{
		
		// Only the registration and push callbacks act; the other handlers are left empty.
		engineCallback=new OnMessageReceivedListener() {
					
					@Override
					public void onUnregisterClientReceived(Message msg) {
						
					}
					
					@Override
					public void onStatusUpdateReceived(Message msg) {
						
					}
					
					@Override
					public void onSendFeedbackDataReceived(Message msg) {
						
					}
					
					@Override
					public void onGetStatusReceived(Message msg) {
						
					}
					
					@Override
					public void onZoneListReceived(Message msg) {
						
					}
					
					@Override
					public void onZoneChangeReceived(Message msg) {
						
					}
					
					@Override
					public void onGetRenewalPackagesReceived(Message msg) {
						
					}
					
					@Override
					public void onGetThemeReceived(Message msg) {
						
					}
					
					@Override
					public void onGetMenuReceived(Message msg) {
						
					}
					
					@Override
					public void onGetImagesReceived(Message msg) {
						
					}
					
					@Override
					public void onSendPurchaseNotifyDataReceived(Message msg) {
						
					}
					
					@Override
					public void onMydmRegistrationMessageReceived(Message msg) {
						
					}
					
					@Override
					public void onInstanceChoosen(Message msg) {
						// Only an ok result stores the chosen instance code, both in DmData and
						// persistently through the repository.
						if ("ok".equals(msg.getData().getString("msg_result"))) {
							DmData.INSTANCE_CODE = msg.getData().getString("msg_message");
							MainApplication.getDMRepository().storeInstanceCode(DmData.INSTANCE_CODE);
						}
					}
					
					@Override
					public void onRegistrationcodeInsert(Message msg) {
						// The inserted code is saved first so that the checkRegistration call
						// right after sends it.
						DmData.registrationCode = msg.getData().getString("msg_message");
						bridge.checkRegistration(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.screenResolution, DmData.osVersion, DmData.sim, DmData.registrationCode, DmData.deviceModel, DmData.language, DmData.STAGE);
					}
					
					@Override
					public void onRegisterClientReceived(Message msg) {
						// When offline, registration is not checked now; the update task retries
						// it after the 15 minute retry delay.
						if (!CommonUtils.fastNetworkCheck(context)) {
							
							reschedule(false);
							
						} else {
							bridge.checkRegistration(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.screenResolution, DmData.osVersion, DmData.sim, DmData.registrationCode, DmData.deviceModel, DmData.language, DmData.STAGE);
						}
					}
					
					@Override
					public void onCheckRegistrationReceived(Message msg) {
						// A checked registration starts C2DM registration and gives C2DMReceiver
						// this same listener, so the push token arrives in onPushTokenReceived.
						registrationC2DM();
						C2DMReceiver.setCallback(engineCallback);
						C2DMReceiver.setAppName(context.getResources().getString(R.string.app_name));
						
					}
					
					@Override
					public void onCheckUpdateReceived(Message msg) {
						
					}
					
					@Override
					public void onPushTokenReceived(Message msg) {
						
						// Only a bound bridge sends the token; pushTail follows at once, and its
						// reply arrives in onPushTailXmlReceived.
						if (bridge.isBound()) {
							try {
								bridge.pushRegistration(DmData.GROUP_CODE, 
												DmData.INSTANCE_CODE, 
												DmData.TECHNOLOGY, 
												DmData.clientId, 
												DmData.PUSHACTIONVALUE.registration.name(), 
												msg.getData().getString("msg_message"),
												DmData.language, 
												DmData.STAGE);
								// pushTail gets an empty group code in place of null, while
								// pushRegistration above passes the group code as it is.
								bridge.pushTail(DmData.GROUP_CODE==null?"":DmData.GROUP_CODE, 
										DmData.INSTANCE_CODE, 
										DmData.TECHNOLOGY, 
										DmData.clientId, 
										DmData.language, 
										DmData.STAGE);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage()+"");
							}
						}
						
					}
					
					@Override
					public void onPushTailXmlReceived(Message msg) {
						
						// messaggio di default se no connection
						
						if("noConnection".compareToIgnoreCase(msg.getData().getString("msg_message"))==0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(msg.getData().getString(
											"msg_result")
											+ ": "+ msg.getData().getString("msg_message"))
										.setCancelable(false)
										.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {									
									dialog.cancel();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						} else {
						
							bridge.processPushManagement(msg.getData().getString("msg_message"),msg.getData().getString("msg_message_xml"));
						
						}
						
					}
					
					@Override
					public void onPushMessageReceived(Message msg) {
						// Each push notice fetches the tail again, so its contents come back
						// through onPushTailXmlReceived.
						bridge.pushTail(DmData.GROUP_CODE==null?"":DmData.GROUP_CODE, 
								DmData.INSTANCE_CODE, 
								DmData.TECHNOLOGY, 
								DmData.clientId, 
								DmData.language, 
								DmData.STAGE);
					}
					
					
					@Override
					public void onPushMessageAPSReceived(Message msg) {
						// SUONA LA PUSH
						if (ringtone!=null && msg.getData().getString("msg_push_sound")!=null && msg.getData().getString("msg_push_sound").compareToIgnoreCase("default")==0){
								ringtone.play();
						}
						MainApplication.getInstance().onPushMessageAPSReceived(msg);
					}
					
					@Override
					public void onPushMessageStatementReceived(Message msg) {
						MainApplication.getInstance().onPushMessageStatementReceived(msg);
					}
				};
				
		// The bridge is given engineCallback, so every engine reply lands in the listener above.
		bridge = new DMServiceBridge(context, engineCallback) ;		
		
		bridge.doBind();
	}	

	/**
	rischedula l'update task su un nuovo timer
	 * @param daily se true resetta scheduler con delay giornaliero, altrimenti con delay piu' breve (usato per retry)
	 */
	private void reschedule(boolean daily) {
		
		
		
		//DISABILITO TASK SE GIA' ATTIVO (PER RI-SCHEDULING)
		try {
			//DISABILITO SCHEDULER
			scheduler.cancel();
			// A cancelled Timer cannot schedule again, so a new one is created below.
			scheduler = null;
		} catch (Exception e)	{
			Log.e(TAG, e+"");
		}
		
		
		//CREO NUOVO TASK
		try {
			//CREO NUOVO SCHEDULER
			scheduler = new Timer();
			// daily uses the 24 hour delay, otherwise the 15 minute retry delay; each call
			// schedules updateTask once, not repeatedly.
			if (daily) {
				//SCHEDULING GIORNALIERO AL TEMPO RELATIVO IMPOSTATO
				scheduler.schedule(updateTask, DMConstants.UPDATETASK_DAILY_DELAY);
			} else {
				//SCHEDULING BREVE
				scheduler.schedule(updateTask, DMConstants.UPDATETASK_RETRY_DELAY);
			}
		} catch(Exception e1) {
			Log.d(TAG, e1.getMessage());
		}
	}
	
	
	    //UPDATE TASK TIMER
	    private final TimerTask updateTask = new TimerTask()	{
			// Runs on the Timer thread and repeats the registration check, whose answer re-enters
			// the callback chain through the bridge.
			public void run() {
				bridge.checkRegistration(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.screenResolution, DmData.osVersion, DmData.sim, DmData.registrationCode, DmData.deviceModel, DmData.language, DmData.STAGE);
			}
		};
	
	
	
	private void registrationC2DM() {
		// The action, target package and extra keys all come from resources; the broadcast
		// PendingIntent identifies this app to the registration service.
		c2dmRegistrationIntent = new Intent(REGISTER);
		c2dmRegistrationIntent.setPackage(GSF_PACKAGE);
		c2dmRegistrationIntent.putExtra(SENDER, RULES_ID);
		c2dmRegistrationIntent.putExtra(APP,PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(c2dmRegistrationIntent);
	}

}
