/*
 * Holds a language and a value, both write-only because there are no getters.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

/**
 * A menu item's title in one language.
 */
public class InterfaceTitle {
	
	private String lang;
	private String interTagValue;
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}

}
