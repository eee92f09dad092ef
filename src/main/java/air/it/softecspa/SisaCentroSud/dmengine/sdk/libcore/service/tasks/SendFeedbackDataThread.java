/*
 * Stores one feedback XML string through the shared DmServiceCommons repository manager on a
 * separate thread, with no network check and no reply to the caller.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;

/**
 * Thread per l'elaborazione della message request SEND FEEDBACK
 *
 */
public class SendFeedbackDataThread extends Thread {

	private String xmlFeedback;

	public SendFeedbackDataThread(String xmlFeedback) {
		super();

		this.xmlFeedback = xmlFeedback;
	}

	public void run() {

		DmServiceCommons.serviceRepositoryManager.insertFeedbackData(xmlFeedback);

	}

}
