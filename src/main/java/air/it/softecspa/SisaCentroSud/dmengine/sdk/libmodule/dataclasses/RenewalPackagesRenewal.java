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
	private String amount;
	private String currency;
	private String title;
	private ArrayList<RenewalPackagesPaymode> paymodes;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getValueType() {
		return valueType;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCurrency() {
		return currency;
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
	public ArrayList<RenewalPackagesPaymode> getPaymodes() {
		return paymodes;
	}
	public void setPaymodes(ArrayList<RenewalPackagesPaymode> paymodes) {
		this.paymodes = paymodes;
	}

}
