/*
 * Holds a param's name, which is write-only, and its tag value, which can be both read and
 * written.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

/**
 * One param of a theme widget or of its module: its name and tag value.
 */
public class ThemeParam {
	
	private String name;
	private String interTagValue;
	
	public void setName(String name) {
		this.name = name;
	}
	public String getInterTagValue() {
		return interTagValue;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}

}
