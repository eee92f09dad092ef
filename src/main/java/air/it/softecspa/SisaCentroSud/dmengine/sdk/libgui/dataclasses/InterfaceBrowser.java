/*
 * Ordered list of InterfaceParam entries with lookup by name.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

import java.util.ArrayList;

public class InterfaceBrowser {
	
	private ArrayList<InterfaceParam> params = new ArrayList<InterfaceParam>();
	
	public ArrayList<InterfaceParam> getParams() {
		return params;
	}
	
	/**
	 * Returns the first entry whose name matches ignoring case, or null if none; setting i to the
	 * size stops the loop after a match.
	 */
	public InterfaceParam  getParamByName(String name) {
		InterfaceParam res = null;
		for (int i=0; i<params.size(); i++) {
			if (params.get(i).getName().compareToIgnoreCase(name)==0) {
				res = params.get(i);
				i= params.size();
			}
		}
		
		return res;
	}
	
	public void setParams(ArrayList<InterfaceParam> params) {
		this.params = params;
	}
	public void addParam(InterfaceParam param) {
		params.add(param);
	}
	
	
	
	
	
}
