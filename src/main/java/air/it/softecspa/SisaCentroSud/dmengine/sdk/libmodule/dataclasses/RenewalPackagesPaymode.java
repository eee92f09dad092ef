/*
 * A write-only holder: code, discount and currency can be set as strings but have no getters.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses;

/**
 * One paymode element of a renewal: code, discount and currency.
 */
public class RenewalPackagesPaymode {
	
	private String code;
	private String discount;
	private String currency;
	
	public void setCode(String code) {
		this.code = code;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
