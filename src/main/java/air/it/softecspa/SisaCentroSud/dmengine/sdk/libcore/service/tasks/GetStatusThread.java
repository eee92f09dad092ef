package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.ServiceStatusXmlCreator;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.GetStatusService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.parsers.GetStatusParser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Fetches the status of all services, stores each one, and replies with code 2008 carrying only
 * the status of serviceId.
 */
public class GetStatusThread extends Thread{

	private static final String TAG = GetStatusThread.class.getSimpleName();

	private Context context;
	private Bundle extras;
	private static final String NAME = "GetStatusThread";



	private String groupCode;
	private String instanceCode;
	private String technology;
	private String clientId;
	private String language;
	private String stage;

	private String serviceId;

	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	private GetStatusService bundleMsgStatus = null;



	/**
	 * Constructor
	 * @param context
	 * @param bundle
	 * @param serviceId the service id of the service for which we want to update the status
	 * @param groupCode
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param language
	 * @param stage
	 */
	public GetStatusThread(Context context, Bundle bundle, String serviceId, String groupCode, String instanceCode, String technology, String clientId, String language, String stage){

		this.setName(NAME);

		this.context = context;
		this.extras = bundle;
		this.serviceId = serviceId;

		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.groupCode = groupCode;

	}

	/* (non-Javadoc)
	 * <p>Retrieves the status information from server through <code>ServerConnectionInterface.servicesStatus</code>
	 * and replies with the status of the service given in the constructor param.</p>
	 * 
	 * If the parsing is successful the status of every returned service is persisted to the database.
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		Messenger messenger = null;

		if(!CommonUtils.isNetworkAvailable(context,DmService.URL_BASE)){
			/* Prapares the data with the results */
			String bundleMsgUuid = extras.getString("uuid");
			String bundleMsgResult = "noConnection";
			String bundleMsgMessage = "noConnection";
			// Offline reply: code 2001 with a null status.
			GetStatusService bundleMessageStatus = null;
			Messenger messenger2 = null;

			Bundle data = new Bundle();
			data.putString("msg_uuid", bundleMsgUuid);
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);
			data.putParcelable("msg_status", bundleMessageStatus);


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


			String xmlStatusService = null;

			try {
				// If XML creation fails, xmlStatusService stays null and is still passed to
				// servicesStatus.
				xmlStatusService = ServiceStatusXmlCreator.createStatusUpdateXml();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			HashMap<String,String> serviceStatusResults = null;

			try {
				serviceStatusResults = ServerConnectionInterface.servicesStatus(groupCode, instanceCode, technology, clientId, language, stage, xmlStatusService);
			} catch (IOException e) {
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			if(serviceStatusResults!=null){
				if(serviceStatusResults.get("dm-result").compareTo("ok")==0){


					// "ok" is set before parsing, so a parse failure still replies "ok" with a
					// null status.
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";

					String serviceStatusXml = serviceStatusResults.get("entity");

					GetStatusParser tempGetStatusParser = null;

					try {
						// The parser is assigned before getStatus(serviceId) runs, so the storing
						// loop below depends only on construction succeeding.
						tempGetStatusParser = new GetStatusParser(serviceStatusXml);
						bundleMsgStatus = tempGetStatusParser.getStatus(serviceId);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					/* If the parser has created one object then we saves the information about its status to the db */
					if(tempGetStatusParser!=null){
						for(GetStatusService getStatusService : tempGetStatusParser.getStatus()){
							DmServiceCommons.serviceRepositoryManager.insertUpdateServiceStatus(getStatusService);
							DmServiceCommons.serviceRepositoryManager.updateCreditsUsed(getStatusService.getId(), 0);
						}
					}

				}else if(serviceStatusResults.get("dm-result").compareTo("error")==0){
					bundleMsgResult = "error";
					bundleMsgMessage = serviceStatusResults.get("dm-returnMessage");
				}
			}


			//Prepares the message to send to the receiver thread
			Message reply = Message.obtain(null, ProtocolModule.MSG_GET_STATUS);

			Bundle data = new Bundle();
			data.putSerializable("msg_uuid", extras.getString("uuid"));
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);
			data.putParcelable("msg_status", bundleMsgStatus);

			reply.setData(data);


			//Sends the msg back to the sender  
			try {
				messenger = (Messenger) extras.getParcelable("messenger");
				messenger.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}



	}//close run

}
