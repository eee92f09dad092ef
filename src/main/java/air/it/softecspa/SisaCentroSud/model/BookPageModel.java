/*
 * An immutable page record: every field is set once in the constructor and there are no setters.
 * number and url are kept but have no getters.
 */
package air.it.softecspa.SisaCentroSud.model;

/**
 * One page of an edition, from the getBookPages document: &lt;page id number caption&gt; with its
 * &lt;thumb&gt; and &lt;url&gt;.
 */
public class BookPageModel {

	private int bookId;
	private String caption;
	private String number;
	private String id;
	private String thumbUrl;
	private String url;

	/**
	 * Arguments are stored as given. Five of them are Strings, so swapping two still compiles, and
	 * their order has to be kept by hand.
	 */
	public BookPageModel(int bookId, String caption, String number, String id, String thumbUrl, String url) {
		this.bookId = bookId;
		this.caption = caption;
		this.number = number;
		this.id = id;
		this.thumbUrl = thumbUrl;
		this.url = url;
	}

	public int getBookId() {
		return bookId;
	}

	/**
	 * The page id that sendBookPages sends.
	 */
	public String getId() {
		return id;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getCaption() {
		return caption;
	}
}
