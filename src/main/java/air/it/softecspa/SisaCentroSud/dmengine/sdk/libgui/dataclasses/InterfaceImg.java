/*
 * A plain holder of string attributes with getters and setters.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

/**
 * One img element of the menu: the image id, its size and its extension (a Bitmap.CompressFormat name).
 */
public class InterfaceImg {
	
	private String id;
	/**
	 * Width and height stay the strings as read, so a reader has to parse them. A missing one is
	 * null.
	 */
	private String width;
	private String height;
	private String ext;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}

}
