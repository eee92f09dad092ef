/*
 * Wraps the binder passed to the constructor and exposes it to subclasses and same-package code
 * through getBinder.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client;

public class DMServiceBridgeCommon {

	private DMServiceBinderCommon dmServiceBinderCommon;

	protected DMServiceBinderCommon getBinder() {
		return dmServiceBinderCommon;
	}



	public DMServiceBridgeCommon(DMServiceBinderCommon dmServiceBinderCommon) {
		this.dmServiceBinderCommon = dmServiceBinderCommon;
	}



}
