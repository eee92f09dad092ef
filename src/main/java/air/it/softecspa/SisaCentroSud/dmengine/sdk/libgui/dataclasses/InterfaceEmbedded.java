/*
 * Holds only a name, which can be set but not read back.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

/**
 * A menu item's embedded element, known by its name.
 */
public class InterfaceEmbedded {
	
	private String name;
	
	public void setName(String name) {
		this.name = name;
	}

}
