/*
 * An immutable pair of an image URL and its caption, both set once in the constructor.
 */
package air.it.softecspa.SisaCentroSud.model;

/**
 * A photo of a photogallery link.
 */
public class Photo {

	private String url;
	private String caption;

	public Photo(String url, String caption) {
		this.url = url;
		this.caption = caption;
	}

	public String getUrl() {
		return url;
	}

	public String getCaption() {
		return caption;
	}
}
