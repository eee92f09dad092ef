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
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public ArrayList<InterfaceParam> getParams() {
		return params;
	}
	public void addParam(InterfaceParam param) {
		params.add(param);
	}

}
