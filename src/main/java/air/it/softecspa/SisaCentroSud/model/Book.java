/*
 * A plain holder for one books row: ids, style, title, cover URLs and publication date. idParent,
 * style and pubDate are write-only, and the local cover path is stored as given, not built here.
 */
package air.it.softecspa.SisaCentroSud.model;

/**
 * An edition of the booklist, as DBHelper reads it from the books table.
 */
public class Book {

	private int id;
	private int idParent;
	private String style;
	private String title;
	private String imageUrlRemote;
	private String imageUrlLocale;
	/**
	 * pubDate stays the stored string and isn't parsed.
	 */
	private String pubDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdParent(int idParent) {
		this.idParent = idParent;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrlRemote() {
		return imageUrlRemote;
	}

	public void setImageUrlRemote(String imageUrlRemote) {
		this.imageUrlRemote = imageUrlRemote;
	}

	/**
	 * Local path of the cover: MAIN_FOLDER, the folder caption and the last segment of the remote
	 * URL.
	 */
	public String getImageUrlLocale() {
		return imageUrlLocale;
	}

	public void setImageUrlLocale(String imageUrlLocale) {
		this.imageUrlLocale = imageUrlLocale;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
