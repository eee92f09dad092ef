/*
 * Holds a renewal's attributes as strings plus its list of paymodes. Only title can be read back;
 * every other field has a setter only.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses;

import java.util.ArrayList;

/**
 * One renewal element of a renewal package, with its title and its paymodes.
 */
public class RenewalPackagesRenewal {
	
	private String id;
	private String code;
	private String value;
	private String valueType;
	/**
	 * Amount and currency stay strings, and no arithmetic is done here.
	 */
	private String amount;
	private String currency;
	private String title;
	/**
	 * Starts null, and setPaymodes stores it by reference.
	 */
	private ArrayList<RenewalPackagesPaymode> paymodes;
	
	public void setId(String id) {
		this.id = id;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPaymodes(ArrayList<RenewalPackagesPaymode> paymodes) {
		this.paymodes = paymodes;
	}

}
