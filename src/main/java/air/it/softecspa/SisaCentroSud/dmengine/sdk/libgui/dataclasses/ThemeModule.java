/*
 * Holds a theme module's name, url and version, which are write-only, and its params list. The
 * list starts null and setParams stores it by reference, so changes made by the caller show
 * through getParams.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

import java.util.ArrayList;

/**
 * A theme widget's module: name, url, version and its params.
 */
public class ThemeModule {
	
	private String name;
	private String url;
	private String version;
	private ArrayList<ThemeParam> params;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public ArrayList<ThemeParam> getParams() {
		return params;
	}
	public void setParams(ArrayList<ThemeParam> params) {
		this.params = params;
	}

}
