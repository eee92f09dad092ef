/*
 * Holds one instance element with getters and setters for code and name. description can be set
 * but has no getter, so it can't be read back.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses;

/**
 * One instance element of the instanceGroupList reply: code, name and description.
 */
public class InstanceListElement {
	
	private String code;
	private String name;
	private String description;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}

}
