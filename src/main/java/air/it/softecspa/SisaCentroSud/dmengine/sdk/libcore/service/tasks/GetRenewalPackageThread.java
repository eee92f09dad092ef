/*
 * Fetches the renewal packages for one service and replies through the Messenger in the extras
 * Bundle, tagging the reply with the request's "uuid". Without network it replies at once with
 * result and message "noConnection", using the MSG_CHECK_REGISTRATION code. Otherwise it asks the
 * server, maps its "dm-result" to the reply result, parses the "entity" XML into a
 * RenewalPackagesParser on "ok", and replies under MSG_GET_RENEWAL_PACKAGES.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.parsers.RenewalPackagesParser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GetRenewalPackageThread extends Thread{

	private Context context;
	private Bundle extras;
	private static final String NAME = "GetRenewalPackageThread";



	private String groupCode;
	private String instanceCode;
	private String technology;
	private String clientId;
	private String serviceId;
	private String language;
	private String stage;

	/**
	 * Reply state filled in by run(); each stays null when the server answers with neither "ok"
	 * nor "error", and the options stay null unless parsing succeeds.
	 */
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	private RenewalPackagesParser bundleMsgRenewalOptions = null;



	/**
	 * Constructor
	 * @param context
	 * @param bundle
	 * @param groupCode
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param serviceId
	 * @param language
	 * @param stage
	 */
	public GetRenewalPackageThread(Context context, Bundle bundle, String groupCode, String instanceCode, String technology, String clientId, String serviceId, String language, String stage){

		this.setName(NAME);

		this.context = context;
		this.extras = bundle;

		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.serviceId = serviceId;
		this.language = language;
		this.stage = stage;
		this.groupCode = groupCode;

	}




	@Override
	public void run() {
		Messenger messenger = null;
		// The locals declared here shadow the fields of the same name, so this branch leaves the
		// fields untouched.
		if(!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)){
			String bundleMsgUuid = extras.getString("uuid");
			String bundleMsgResult = "noConnection";
			String bundleMsgMessage = "noConnection";
			String bundleMsgConfigurationInfos = null;
			Messenger messenger2 = null;

			Bundle data = new Bundle();
			data.putString("msg_uuid", bundleMsgUuid);
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);
			data.putSerializable("msg_configuration_infos", bundleMsgConfigurationInfos);


			Message reply = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);
			reply.setData(data);

			//Sends the msg back to the sender
			try {
				messenger2 = (Messenger) extras.getParcelable("messenger");
				messenger2.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else{

			// Stays null if the request throws, which skips the result mapping below.
			HashMap<String,String> renewalPackageResults = null;



			try {
				renewalPackageResults = ServerConnectionInterface.renewalPackages(groupCode, instanceCode, technology, clientId, serviceId, language, stage);
			} catch (IOException e) {
				// A failed request is reported as "error" with the exception text, and no options
				// are sent.
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			if(renewalPackageResults!=null){
				// The comparison is exact and case-sensitive, so only "ok" and "error" set a
				// result.
				if(renewalPackageResults.get("dm-result").compareTo("ok")==0){

					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";

					String renewalPackagesXml = renewalPackageResults.get("entity");

					// If parsing throws, the result stays "ok" while the options entry is null.
					try {
						bundleMsgRenewalOptions = new RenewalPackagesParser(renewalPackagesXml);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}else if(renewalPackageResults.get("dm-result").compareTo("error")==0){
					bundleMsgResult = "error";
					// On "error" the server's "dm-returnMessage" becomes the reply message.
					bundleMsgMessage = renewalPackageResults.get("dm-returnMessage");
				}
			}



			//Prepares the message to send to the receiver thread
			Message reply = Message.obtain(null, ProtocolModule.MSG_GET_RENEWAL_PACKAGES);

			Bundle data = new Bundle();
			// Echoing "uuid" lets the caller match this reply to its request.
			data.putSerializable("msg_uuid", extras.getString("uuid"));
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);
			data.putParcelable("msg_renewal_options", bundleMsgRenewalOptions);

			reply.setData(data);



			//Sends the msg back to the sender  

			try {
				messenger = (Messenger) extras.getParcelable("messenger");
				// A RemoteException from send is only printed; the reply is not retried.
				messenger.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	}

}
