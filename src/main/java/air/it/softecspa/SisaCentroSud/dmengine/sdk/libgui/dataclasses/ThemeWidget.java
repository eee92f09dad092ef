/*
 * Holds one widget's position and size as write-only strings, plus its module and params, which
 * can be read back. Both start null until they are set. The params list is stored by reference, so
 * changes made by whoever set it show through getParams.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

import java.util.ArrayList;

/**
 * One widget of a theme: its position and size, its module and its params.
 */
public class ThemeWidget {
	
	private String left;
	private String top;
	private String width;
	private String height;
	private ThemeModule module;
	private ArrayList<ThemeParam> params;
	
	public void setLeft(String left) {
		this.left = left;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public ThemeModule getModule() {
		return module;
	}
	public void setModule(ThemeModule module) {
		this.module = module;
	}
	public ArrayList<ThemeParam> getParams() {
		return params;
	}
	public void setParams(ArrayList<ThemeParam> params) {
		this.params = params;
	}

}
