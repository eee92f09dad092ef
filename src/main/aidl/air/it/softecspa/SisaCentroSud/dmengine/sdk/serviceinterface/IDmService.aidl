package air.it.softecspa.SisaCentroSud.dmengine.sdk.serviceinterface;

import android.os.Bundle;

/**
 * The engine's service interface, implemented by DmService.onBind() and called by the client
 * binders and bridges. Each Bundle carries the caller's uuid and clientId.
 */
interface IDmService {

	int registerClient(in Bundle extras);

	void unregisterClient(in Bundle extras);

	void checkRegistration(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String screenResolution, String osVersion, String sim, String registrationCode, String deviceModel, String language, String stage);

	void checkUpdate(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String dmVersion, String language, String stage, String resultsToDisplay);

	void getRenewalPackages(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String serviceId, String language, String stage);

	void statusUpdate(in Bundle extras, String serviceId, String serviceCreditUsed, String serviceCredits);

	void getStatus(in Bundle extras, String groupCode, String serviceId, String instanceCode, String technology, String clientId, String language, String stage);

	void sendFeedbackData(String xmlFeedback);

	void getZoneList(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String language, String stage);

	void zoneChange(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String language, String stage, String zoneCode);

	void getInstanceList(in Bundle extras, String groupCode, String technology, String clientId, String language, String stage);

	void sendPurchaseNotify(in Bundle extras, String groupCode, String serviceId, String instanceCode, String technology, String clientId, String language, String stage, String renewal, String paymode, String amount, String currency, String transactionid, String timestamp, String info);

	void pushRegistration(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String pushAction, String pushToken, String language, String stage);

	void pushTail(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String language, String stage);

	void pushAck(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String messageId, String language, String stage);

	void processPushMessage(in Bundle extras, String message, String messageXml);

	void mydmRegistration(in Bundle extras, String groupCode, String instanceCode, String technology, String clientId, String username, String password, String language, String stage);

	String getMenu();

	String getTheme(String themeId, String themeResolution);

	Map getImages(in List<String> identifiers);
}
