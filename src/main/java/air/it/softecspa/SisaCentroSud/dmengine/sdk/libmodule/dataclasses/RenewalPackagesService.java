/*
 * Holds a service's id and name, both write-only, and its tag value, which has both a getter and a
 * setter.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses;

/**
 * One service element of a renewal package: id, name and its tag value.
 */
public class RenewalPackagesService {
	
	private String id;
	private String name;
	private String interTagValue;
	
	public void setId(String id) {
		this.id = id;
	}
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
