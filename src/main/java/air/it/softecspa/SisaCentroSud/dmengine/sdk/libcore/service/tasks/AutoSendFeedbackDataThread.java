package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.SendFeedbackDataXmlCreator;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Background thread that builds the feedback XML, posts it, and clears the stored feedback only
 * when the server answers "saved".
 */
public class AutoSendFeedbackDataThread extends Thread{


	private static final String TAG = AutoSendFeedbackDataThread.class.getSimpleName();


	public static final String NAME = "AutoSendFeedbackDataThread";



	private String groupCode;
	private String instanceCode;
	private String technology;
	private String clientId;
	private String language;
	private String stage;


	/**
	 * Constructor
	 * @param groupCode
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param language
	 * @param stage
	 */
	public AutoSendFeedbackDataThread(String groupCode, String instanceCode, String technology, String clientId, String language, String stage) {
		this.setName(NAME);

		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.groupCode = groupCode;
	}


	@Override
	public void run() {

		//Read and get the single feedback data
		String xml2send = null;
		try {
			// If the XML cannot be created, xml2send stays null and nothing is sent to the server.
			xml2send = SendFeedbackDataXmlCreator.createFeedbackDataXml();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		//Send the feedback data to the server
		if(xml2send!=null){
			HashMap<String, String> sendFeedbackDataResults = null;
			try {
				sendFeedbackDataResults = ServerConnectionInterface.sendFeedbackData(groupCode, instanceCode, technology, clientId, language, stage, xml2send);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(sendFeedbackDataResults!=null){
				// The comparison ignores case, so "SAVED" also deletes. Any other result, a
				// missing "dm-result" key or an IOException leaves the stored feedback in place.
				if(sendFeedbackDataResults.get("dm-result")!=null && sendFeedbackDataResults.get("dm-result").compareToIgnoreCase("saved")==0){
					//The feedback data has been saved, so it can be removed
					DmServiceCommons.serviceRepositoryManager.deleteAllFeedbackData();
				}else if(sendFeedbackDataResults.get("dm-result")!=null && sendFeedbackDataResults.get("dm-result").compareToIgnoreCase("error")==0){
					//There was an error, so it can't be removed
				}
			}
		}
	}//end run


}
