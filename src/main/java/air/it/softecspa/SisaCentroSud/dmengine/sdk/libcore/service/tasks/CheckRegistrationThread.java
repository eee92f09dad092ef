package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.logics.Verification;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Checks or performs registration, choosing the mode from the "doRegistrationMode" flag in the
 * extras, and replies through the Messenger stored under "messenger".
 */
public class CheckRegistrationThread extends Thread{

	private static final String TAG = CheckRegistrationThread.class.getSimpleName();

	private Context context;
	private Bundle extras;
	private static final String NAME = "CheckRegistrationThread";



	private String groupCode;
	private String instanceCode;
	private String technology;
	private String clientId;
	private String screenResolution;
	private String osVersion;
	private String sim;
	private String deviceModel;
	private String language;
	private String stage;
	private String registrationCode;



	/**
	 * Constructor
	 * @param context
	 * @param bundle
	 * @param groupCode
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param screenResolution
	 * @param osVersion
	 * @param sim
	 * @param registrationCode
	 * @param deviceModel
	 * @param language
	 * @param stage
	 */
	public CheckRegistrationThread(Context context, Bundle bundle, String groupCode, String instanceCode, String technology, String clientId, String screenResolution, String osVersion, String sim, String registrationCode, String deviceModel, String language, String stage){

		this.setName(NAME);

		this.context = context;
		this.extras = bundle;

		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.screenResolution = screenResolution;
		this.osVersion = osVersion;
		this.sim = sim;
		this.deviceModel = deviceModel;
		this.language = language;
		this.stage = stage;
		this.groupCode = groupCode;
		this.registrationCode = registrationCode;

	}

	/* (non-Javadoc)
	 * <p>This thread behaves in two different ways:</p> <p>the first is used when <code>doRegistrationMode</code> is false:
	 * in this case it checks the registration status on the server.</p>
	 * <p> The second case is used when <code>doRegistrationMode</code> is set true, so we are in the registration process.</p>
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		Verification registration = null;
		// getBoolean returns false when the key is absent, so a bundle without the flag takes the
		// check path.
		if(!extras.getBoolean("doRegistrationMode")){
			/*
			 * Case 1 - registration check
			 */
			if(!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)){

				// Offline reply: result and message are both "noConnection" and configuration
				// infos are null. The request uuid is echoed back.
				String bundleMsgUuid = extras.getString("uuid");
				String bundleMsgResult = "noConnection";
				String bundleMsgMessage = "noConnection";
				String bundleMsgConfigurationInfos = null;
				Messenger messenger = null;

				Bundle data = new Bundle();
				data.putString("msg_uuid", bundleMsgUuid);
				data.putString("msg_result", bundleMsgResult);
				data.putString("msg_message", bundleMsgMessage);
				data.putSerializable("msg_configuration_infos", bundleMsgConfigurationInfos);


				// Every reply from this thread uses code 2001. Outcomes differ only in the
				// "msg_result" value.
				Message reply = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
				reply.setData(data);

				//Sends the msg back to the sender  
				try {
					messenger = (Messenger) extras.getParcelable("messenger");
					messenger.send(reply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Returning here means the server is never contacted while offline.
				return;
			}
			else{
				try {
					registration = new Verification(context, extras, groupCode, instanceCode, technology, clientId, sim, screenResolution, osVersion, deviceModel, registrationCode, language, stage);

					// The reply below reads the results from the fields of the Verification object
					// after this call.
					registration.doRegistrationCheck();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// If the check leaves bundleMsgResult null, no reply is sent at all.
				if(registration.bundleMsgResult!=null){
					String bundleMsgUuid = null;
					String bundleMsgResult = null;
					String bundleMsgMessage = null;
					HashMap<String, String> bundleMsgConfigurationInfos = null;
					Messenger messenger = null;

					/* Prapares the data with the results */
					bundleMsgUuid = extras.getString("uuid");
					bundleMsgResult = registration.bundleMsgResult;
					bundleMsgMessage = registration.bundleMsgMessage;
					bundleMsgConfigurationInfos = registration.bundleMsgConfigurationInfos;

					Bundle data = new Bundle();
					data.putSerializable("msg_uuid", bundleMsgUuid);
					data.putString("msg_result", bundleMsgResult);
					data.putString("msg_message", bundleMsgMessage);
					data.putSerializable("msg_configuration_infos", bundleMsgConfigurationInfos);

					//Prepares the message to send to the receiver thread
					Message reply = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
					reply.setData(data);

					//Sends the msg back to the sender  
					try {
						messenger =  (Messenger) extras.getParcelable("messenger");
						messenger.send(reply);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

		}
		else if(extras.getBoolean("doRegistrationMode")){
			/*
			 * Case 2 - user has just complete the registration process
			 */
			if(registrationCode!=null){
				try {
					registration = new Verification(context, extras, groupCode, instanceCode, technology, clientId, sim, screenResolution, osVersion, deviceModel, registrationCode, language, stage);
					// The reply is built inside the same try block, so an InterruptedException
					// from doRegistration means no reply is sent.
					registration.doRegistration();

					String bundleMsgUuid = null;
					String bundleMsgResult = null;
					String bundleMsgMessage = null;
					HashMap<String, String> bundleMsgConfigurationInfos = null;
					Messenger messenger = null;

					/* Prapares the data with the results */
					bundleMsgUuid = extras.getString("uuid");
					bundleMsgResult = registration.bundleMsgResult;
					bundleMsgMessage = registration.bundleMsgMessage;
					bundleMsgConfigurationInfos = registration.bundleMsgConfigurationInfos;

					Bundle data = new Bundle();
					data.putSerializable("msg_uuid", bundleMsgUuid);
					data.putString("msg_result", bundleMsgResult);
					data.putString("msg_message", bundleMsgMessage);
					data.putSerializable("msg_configuration_infos", bundleMsgConfigurationInfos);

					//Prepares the message to send to the receiver thread
					Message reply = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
					reply.setData(data);

					//Sends the msg back to the sender  
					try {
						messenger =  (Messenger) extras.getParcelable("messenger");
						messenger.send(reply);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
