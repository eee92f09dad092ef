/*
 * Holds a param's name, language and value. Only name has a getter; lang and the value are
 * write-only.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

/**
 * One param of a menu item's module or browser: its name, language and tag value.
 */
public class InterfaceParam {
	
	private String name;
	private String lang;
	private String interTagValue;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}

}
