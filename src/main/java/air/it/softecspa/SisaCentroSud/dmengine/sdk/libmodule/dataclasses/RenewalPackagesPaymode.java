package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses;

/**
 * One paymode element of a renewal: code, discount and currency.
 */
public class RenewalPackagesPaymode {
	
	private String code;
	private String discount;
	private String currency;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
