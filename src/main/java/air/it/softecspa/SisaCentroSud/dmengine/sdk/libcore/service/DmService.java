/*
 * An Android service that is both started and bound, and that hands client apps an IDmService
 * binder. onCreate builds the shared repository, download queue and downloader in
 * DmServiceCommons, and onStartCommand records the base URL and caller class from the start
 * intent. A client first calls registerClient to get its index in mClients, then puts that index
 * as "clientId" in the extras of later requests. Most requests look up that client's Messenger,
 * put it into the extras and start a worker thread, then return at once. The theme, image and menu
 * reads block until no thread named CheckUpdateThread is left in the caller's thread group.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.repository.ServiceRepositoryManager;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.DownloadFifo;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.Downloader;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.AutoSendFeedbackDataThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.CheckRegistrationThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.CheckUpdateThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.GetRenewalPackageThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.GetStatusThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.InstanceListThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.MydmRegistrationThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.ProcessPushMessageThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.PushAckThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.PushRegistrationThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.PushTailThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.SendFeedbackDataThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.SendPurchaseNotifyThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.ZoneChangeThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks.ZoneListThread;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.GetStatusService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.serviceinterface.IDmService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmService extends Service {

	public static final String CLIENT_RESULT_ERROR = "error";
	public static final String CLIENT_RESULT_NO_CONNECTION = "noConnection";
	public static final String CLIENT_RESULT_UPDATE = "update";
	public static final String CLIENT_RESULT_NO_UPDATE = "noUpdate";
	public static final String CLIENT_RESULT_OK = "ok";
	public static final String CLIENT_RESULT_KILL_APP = "killApp";
	public static final String CLIENT_RESULT_FORBIDDEN = "forbidden";
	
	public static final String CLIENT_MESSAGE_ERROR = "error";
	public static final String CLIENT_MESSAGE_NO_CONNECTION = "noConnection";
	public static final String CLIENT_MESSAGE_UPDATE = "update";
	public static final String CLIENT_MESSAGE_NO_UPDATE = "noUpdate";
	public static final String CLIENT_MESSAGE_OK = "ok";
	
	public static final String CLIENT_NO_INSTANCE_CHOOSEN = "noInstance";
	private static final String TAG = DmService.class.getSimpleName();
	/**
	 * Static reference to the running service, assigned at the end of onCreate; it stays null
	 * until the service has been created.
	 */
	public static Context context = null;

	/**
	 * A client's position in this list is its registration id. The shown code only appends or
	 * overwrites entries and never removes them, so ids never shift. An unregistered client leaves
	 * a null slot that the next registration reuses.
	 */
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	
	/**
	 * Static and replaced by every onStartCommand whose intent has extras. getInstanceList polls
	 * until it holds a non-empty value.
	 */
	public static String URL_BASE;
	/**
	 * Read from the "callerType" serializable extra of the start intent.
	 */
	private Class<?> callerActivityClassType;

	@Override
	public void onCreate() {
		// The repository, queue and downloader are created before anything else, because onDestroy
		// and every binder method reach them through DmServiceCommons.
		DmServiceCommons.serviceRepositoryManager = new ServiceRepositoryManager(this);
    	DmServiceCommons.downloadFifo = new DownloadFifo();
    	DmServiceCommons.downloader = new Downloader(this);
    	// If the downloader fails to start, the failure is only logged and the service is still
    	// created.
    	try {
    		DmServiceCommons.downloader.start();
    	} catch(Exception ex){
    		// The concatenation keeps the logged text non-null when the exception carries no
    		// message.
    		Log.e(TAG, ex.getMessage() + "");
    	}
    	DmService.context = this;
	}	

	@Override
	public void onDestroy() {
		// Stops the downloader before closing the repository. Both must have been set by onCreate.
		DmServiceCommons.downloader.stopDownloader();
		DmServiceCommons.serviceRepositoryManager.close();
		Log.i(TAG, "SERVICE STOPPPED");
		Log.w(TAG, "SERVICE STOPPPED");
		Log.e(TAG, "SERVICE STOPPPED");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		// With START_STICKY the system may restart the service and deliver a null intent. That
		// case, and an intent without extras, leaves no URL or caller, so the service stops
		// itself.
		if ((intent != null) && (intent.getExtras() != null)) {
			callerActivityClassType = (Class<?>) intent.getSerializableExtra("callerType");
			URL_BASE = intent.getExtras().getString("URL_BASE");
			Log.i(TAG, "SERVICE STARTED");
		Log.w(TAG, "SERVICE STARTED");
		Log.e(TAG, "SERVICE STARTED");
		} else {
		Log.e(TAG, "STOPSELF");
		Log.e(TAG, "STOPSELF");
		Log.e(TAG, "STOPSELF");
		Log.e(TAG, "STOPSELF");
			this.stopSelf();
			// NOT_STICKY keeps the system from recreating a service that has just stopped itself.
			return Service.START_NOT_STICKY;
		}
        // STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new IDmService.Stub() {

			@Override
			public String getTheme(String themeId, String themeResolution) throws RemoteException {
				// wait while a CheckUpdateThread is still running
				boolean isUpdating = true;
				while (isUpdating) {
					// Only threads in the calling thread's group are scanned. A new Thread joins
					// the group of the thread that creates it.
					ThreadGroup tg = Thread.currentThread().getThreadGroup();
					// list prints the group's threads to standard output on every 250 ms pass.
					tg.list();
					int count = tg.activeCount();
					Thread[] tArray = new Thread[count];
					// a thread may end after activeCount: only the filled entries are read
					int enumerated = tg.enumerate(tArray);
					boolean found = false;
					for (int i = 0; i < enumerated; i++) {
						// A thread counts as an update in progress only if its name equals
						// CheckUpdateThread, ignoring case.
						if (tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0) {
							found = true;
						}
					}
					if (found) {
						try {
							// There is no time limit, so the binder call stays blocked for as long
							// as such a thread is alive.
							Thread.sleep(250);
						} catch (InterruptedException e) {
							// An interrupt is printed, and the loop goes on checking.
							e.printStackTrace();
						}
					} else {
						isUpdating = false;
					}
				}
		    	// The theme is read only after any running update has finished, so it reflects the
		    	// stored data as the update left it.
		    	return DmServiceCommons.serviceRepositoryManager.getTheme(themeId, themeResolution);
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Map getImages(List<String> iconsKey) throws RemoteException {
				// wait while a CheckUpdateThread is still running
				boolean isUpdating = true;
				while (isUpdating) {
					ThreadGroup tg = Thread.currentThread().getThreadGroup();
					tg.list();
					int count = tg.activeCount();
					Thread[] tArray = new Thread[count];
					// a thread may end after activeCount: only the filled entries are read
					int enumerated = tg.enumerate(tArray);
					boolean found = false;
					for (int i = 0; i < enumerated; i++) {
						if (tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0) {
							found = true;
						}
					}
					if (found) {
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						isUpdating = false;
					}
				}

	    		// images stays null until the first key is seen, so an empty key list returns null
	    		// rather than an empty map.
	    		HashMap<String, byte[]> images = null;
	    		for (String key : iconsKey) {
	    			if (images == null) {
	    				images = new HashMap<String, byte[]>();
	    			}
	        		// Each image is compressed as PNG; PNG is lossless, so the quality value of
	        		// 100 has no effect. A duplicate key compresses the image again and overwrites
	        		// the earlier entry.
	        		byte[] compressedImage = CommonUtils.getBitmapAsCompressedByteArray(DmServiceCommons.serviceRepositoryManager.getImage(key), Bitmap.CompressFormat.PNG, 100);
	        		images.put(key, compressedImage);
	    		}
				return images;
			}
			@Override
			public String getMenu() throws RemoteException {
				// wait while a CheckUpdateThread is still running
				boolean isUpdating = true;
				while (isUpdating) {
					ThreadGroup tg = Thread.currentThread().getThreadGroup();
					tg.list();
					int count = tg.activeCount();
					Thread[] tArray = new Thread[count];
					// a thread may end after activeCount: only the filled entries are read
					int enumerated = tg.enumerate(tArray);
					boolean found = false;
					for (int i = 0; i < enumerated; i++) {
						if (tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0) {
							found = true;
						}
					}
					if (found) {
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						isUpdating = false;
					}
				}
		    	// Like getTheme, this is read only after the update wait; it returns the
		    	// repository's getInterface result.
		    	return DmServiceCommons.serviceRepositoryManager.getInterface();
			}


			@Override
			public void checkUpdate(Bundle extras, String tid, String iid, String rev, String bindCode, String dm, String lang, String stage, String ignoreToasts) throws RemoteException {
				// The clientId extra indexes mClients. An id that was never issued throws
				// IndexOutOfBoundsException. An unregistered id puts a null messenger into the
				// extras.
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// The thread receives the extras, now carrying the messenger, along with the
				// request strings.
				CheckUpdateThread checkUpdateThread = new CheckUpdateThread(DmService.this, extras, tid, iid, rev, bindCode, dm, lang, stage, ignoreToasts);
				checkUpdateThread.start();
			}


			@Override
			public void checkRegistration(Bundle extras, String tid, String iid,
					String rid, String bid,
					String res, String dm, String tel, String regcode, String dev, String lang, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// The flag is put into the extras before the thread is built, so the thread can
				// read it from there.
				extras.putBoolean("doRegistrationMode", false);
					CheckRegistrationThread checkRegistrationThread = new CheckRegistrationThread(DmService.this, extras, tid, iid, rid, bid, res, dm, tel, regcode, dev, lang, stage);
					// start failures are printed and swallowed, so the caller gets no error.
					try {
						checkRegistrationThread.start();
			    	} catch (Exception ex) {
			    		System.out.println(ex.getMessage());
			    	}
			}

			@Override
			public void getRenewalPackages(Bundle extras, String tid, String iid, String rid, String bid, String servid, String lang, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				GetRenewalPackageThread getRenewalPackageThread = new GetRenewalPackageThread(DmService.this, extras, tid, iid, rid, bid, servid, lang, stage);
				getRenewalPackageThread.start();
			}
			
			@Override
			public void statusUpdate(Bundle extras, String servid, String servCredit, String totCredit) throws RemoteException {
			 	// Used credits accumulate per service id.
			 	Integer storedCreditUsed = DmServiceCommons.serviceRepositoryManager.getCreditsUsed(servid);
			 	int credit2Store = 0;
		    	// The first report for a service id stores a status row with totCredit, and the
		    	// used credits start at servCredit. For example, with no stored value and
		    	// servCredit "3", 3 is stored.
		    	if (storedCreditUsed == null) {
		    		GetStatusService service = new GetStatusService();
		    		service.setId(servid);
		    		service.setCredits(totCredit);
		    		DmServiceCommons.serviceRepositoryManager.insertUpdateServiceStatus(service);
		    		try {
		    			credit2Store += Integer.parseInt(servCredit);
		    		} catch(NumberFormatException nfe) {
						// If servCredit is not a number, the method returns without setting used
						// credits. The status row has already been inserted by then.
						return;
		    		}
		    	} else {
		    		try {
		    			// For example, with 5 credits stored and servCredit "2", 7 is written.
		    			credit2Store += storedCreditUsed + Integer.parseInt(servCredit);
		    		} catch(NumberFormatException nfe) {
						return;
		    		}
		    	}
				DmServiceCommons.serviceRepositoryManager.updateCreditsUsed(servid, credit2Store);
				
			}

			@Override
			public void getStatus(Bundle extras, String groupCode, String serviceId, String instanceCode, String technology, String clientId, String language, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				GetStatusThread getStatusThread = new GetStatusThread(DmService.this, extras, serviceId, groupCode, instanceCode, technology, clientId, language, stage);
				getStatusThread.start();
				// the feedback stored by sendFeedbackData is uploaded with the status, as the used credits are
				new AutoSendFeedbackDataThread(groupCode, instanceCode, technology, clientId, language, stage).start();
			}

			@Override
			public void sendFeedbackData(String xmlFeedback) throws RemoteException {
				// Takes no extras and no messenger, so nothing is tied to a client. The thread
				// only receives the feedback text.
				SendFeedbackDataThread sendFeedbackDataThread = new SendFeedbackDataThread(xmlFeedback);
				sendFeedbackDataThread.start();
			}

			@Override
			public void getZoneList(Bundle extras, String tid, String iid, String rid, String bid, String lang, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				ZoneListThread zoneListThread = new ZoneListThread(DmService.this, extras, tid, iid, rid, bid, lang, stage);
				zoneListThread.start();				
			}

			@Override
			public void zoneChange(Bundle extras, String tid, String iid, String rid, String bid, String lang, String stage, String zoneId) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				ZoneChangeThread zoneChangeThread = new ZoneChangeThread(DmService.this, extras, tid, iid, rid, bid, lang, stage, zoneId);
				zoneChangeThread.start();				
			}

			@Override
			public int registerClient(Bundle extras) throws RemoteException {
				Log.e(TAG, "DM SERVICE _ REGISTER CLIENT");
				// The uuid is sent back in the reply, so the client can match the reply to its
				// request.
				String uuid = extras.getString("uuid");
	            // The Messenger arrives in the Bundle under "messenger"; it is read with get and
	            // cast, not with getParcelable.
	            Messenger clientMessenger = (Messenger)extras.get("messenger");
	            // reuse a slot freed by unregisterClient, if any
	            int indexToRegister = mClients.indexOf(null);
	            if (indexToRegister != -1) {
	            	Log.e(TAG, "ADDED CLIENT TO AN OLD POSITION");
	            	mClients.set(indexToRegister, clientMessenger);
	            } else {
	            	Log.e(TAG, "ADDED CLIENT TO A NEW POSITION");
	            	mClients.add(clientMessenger);
	            }
	            // indexOf compares with equals and returns the first match. If the same Messenger
	            // is registered twice, both calls report the first index.
	            int regId  = mClients.indexOf(clientMessenger);
				// The id is both sent to the client's Messenger as MSG_REGISTER_CLIENT and
				// returned by the call.
				Message registrationReply = Message.obtain(null, ProtocolModule.MSG_REGISTER_CLIENT);
				Bundle registration_data = new Bundle();
				registration_data.putSerializable("msg_uuid", uuid);
				registration_data.putInt("msg_registration_id", regId);
				registrationReply.setData(registration_data);
				// If the reply cannot be sent, the error is printed, but the slot stays taken and
				// the id is still returned.
				try {
					clientMessenger.send(registrationReply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return regId;				
			}

			@Override
			public void unregisterClient(Bundle extras) throws RemoteException {
	            String uuid = extras.getString("uuid");
				int clientId = extras.getInt("clientId");
				// Only the uuid goes back, in a MSG_UNREGISTER_CLIENT message.
				Message unRegistrationReply = Message.obtain(null, ProtocolModule.MSG_UNREGISTER_CLIENT);
				Bundle unRegistration_data = new Bundle();
				unRegistration_data.putSerializable("msg_uuid", uuid);
				unRegistrationReply.setData(unRegistration_data);
				try {
					// The client is told before its slot is cleared, because the Messenger is
					// needed for this send.
					mClients.get(clientId).send(unRegistrationReply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}				
				// The slot is nulled rather than removed, so other clients keep their indexes;
				// registerClient fills it again later.
				mClients.set(clientId, null);
			}

			@Override
			public void getInstanceList(Bundle extras, String tid, String rid, String bid,
					String lang, String stage) throws RemoteException 
			{
				// Polls once a second until onStartCommand has stored a non-empty URL_BASE. If the
				// service is never started with extras, this binder call never returns.
				while ((URL_BASE == null) || (URL_BASE.equals("")))
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				// The messenger is looked up only after the wait, so the client's slot is read at
				// the time the request is sent.
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				InstanceListThread instanceListThread = new InstanceListThread(DmService.this, extras, tid, rid, bid, lang, stage);
				instanceListThread.start();				
			}

			@Override
			public void sendPurchaseNotify(Bundle extras, String groupCode, String serviceId, String instanceCode, String technology, String clientId, 
					String language, String stage, String renewal, String paymode, String amount, 
					String currency, String transactionid, String timestamp, String info) throws RemoteException 
			{
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// Besides the extras, the thread gets the group, instance, technology and client
				// codes together with the purchase details.
				SendPurchaseNotifyThread purchaseThread =new SendPurchaseNotifyThread(DmService.this, extras, groupCode, instanceCode, technology, 
						clientId, language, stage, renewal, paymode, amount, 
						currency, transactionid, timestamp, info);
		    	purchaseThread.start();
			}

			@Override
			public void pushRegistration(Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String pushAction, String pushToken, String language, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// The push action and token are handed to the thread together with the messenger.
				PushRegistrationThread pushRegistrationThread = new PushRegistrationThread(DmService.this, extras, groupCode, instanceCode, technology, clientId, pushAction, pushToken, language, stage);
		    	try {
		    		// As in checkRegistration, a start failure is printed and not reported to the
		    		// caller.
		    		pushRegistrationThread.start();
		    	} catch (Exception ex) {
		    		System.out.println(ex.getMessage());
		    	}
			}

			@Override
			public void pushTail(Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String language, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// The worker gets the same identity codes as pushRegistration, but no action or
				// token.
				PushTailThread pushTailThread = new PushTailThread(DmService.this, extras, groupCode, instanceCode, technology, clientId, language, stage);
		    	try {
		    		pushTailThread.start();
		    	} catch (Exception ex) {
		    		System.out.println(ex.getMessage());
		    	}
			}

			@Override
			public void pushAck(Bundle extras, String tid, String iid, String prod_id, String rid, String msgid, String lang, String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// The message id is passed through for the thread to acknowledge.
				PushAckThread pushAckThread = new PushAckThread(DmService.this, extras, tid, iid, prod_id, rid, msgid, lang, stage);
		    	try {
		    		pushAckThread.start();
		    	} catch (Exception ex) {
		    		System.out.println(ex.getMessage());
		    	}
			}

			@Override
			public void processPushMessage(Bundle extras, String messageId, String message) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// Only the message id and text are added beside the extras and messenger.
				ProcessPushMessageThread processPushMessageThread = new ProcessPushMessageThread(DmService.this, extras, messageId, message);
				processPushMessageThread.start();
				
			}

			@Override
			public void mydmRegistration(Bundle extras, String tid, String iid,
					String rid, String bid, String user, String pass, String lang,
					String stage) throws RemoteException {
				extras.putParcelable("messenger", mClients.get(extras.getInt("clientId")));
				// The user name and password are passed through to the thread unchanged.
				MydmRegistrationThread mydmRegistrationThread = new MydmRegistrationThread(DmService.this, extras, tid, iid, rid, bid,
						user, pass, lang, stage);
		    	try {
		    		mydmRegistrationThread.start();
		    	} catch (Exception ex) {
		    		System.out.println(ex.getMessage());
		    	}
			}

		};
	}
}
