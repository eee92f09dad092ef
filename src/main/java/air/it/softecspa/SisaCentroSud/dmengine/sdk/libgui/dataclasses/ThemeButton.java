/*
 * Holds a theme button's attributes, all as strings. id and the four offsets of the icon and title
 * have setters only, while the image ids and the size can also be read back.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses;

/**
 * One button of a theme: its id, the ids of its image and pressed image, its size and the offsets of its icon and title.
 */
public class ThemeButton {
	
	private String id;
	private String idImage;
	private String idImageOver;
	/**
	 * Width and height stay raw strings, and any parsing into numbers is left to the reader.
	 */
	private String width;
	private String height;
	private String iconLeft;
	private String iconTop;
	private String titleLeft;
	private String titleTop;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getIdImage() {
		return idImage;
	}
	public void setIdImage(String idImage) {
		this.idImage = idImage;
	}
	public String getIdImageOver() {
		return idImageOver;
	}
	public void setIdImageOver(String idImageOver) {
		this.idImageOver = idImageOver;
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
	public void setIconLeft(String iconLeft) {
		this.iconLeft = iconLeft;
	}
	public void setIconTop(String iconTop) {
		this.iconTop = iconTop;
	}
	public void setTitleLeft(String titleLeft) {
		this.titleLeft = titleLeft;
	}
	public void setTitleTop(String titleTop) {
		this.titleTop = titleTop;
	}

}
