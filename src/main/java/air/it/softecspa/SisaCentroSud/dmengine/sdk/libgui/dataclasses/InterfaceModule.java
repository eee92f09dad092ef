/*
 * Setters only. params is created empty and only grows through addParam, so it is never null and
 * keeps the order of those calls.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

import java.util.ArrayList;

/**
 * A menu item's module: name, url, version and its params in document order.
 */
public class InterfaceModule {
	
	private String name;
	private String url;
	private String version;
	private ArrayList<InterfaceParam> params = new ArrayList<InterfaceParam>();
	
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * Duplicates and null are added as given.
	 */
	public void addParam(InterfaceParam param) {
		params.add(param);
	}

}
