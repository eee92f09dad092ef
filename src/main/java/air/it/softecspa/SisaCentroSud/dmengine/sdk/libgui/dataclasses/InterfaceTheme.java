/*
 * Plain holder pairing a theme id with a string value; both fields stay null until their setters
 * are called.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

public class InterfaceTheme {
	
	private String id;
	private String interTagValue;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInterTagValue() {
		return interTagValue;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}



}
