/*
 * Holds one zone's code, selected attribute and tag value, all as strings. selected can be set but
 * has no getter.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses;

/**
 * One zone element of the zoneList reply: its code and selected attributes and its tag value.
 */
public class ZoneListZone {
	
	private String code;
	/**
	 * The raw attribute text is kept, not parsed to a boolean.
	 */
	private String selected;
	private String interTagValue;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
	public String getInterTagValue() {
		return interTagValue;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}

}
