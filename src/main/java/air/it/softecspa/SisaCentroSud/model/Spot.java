/*
 * Describes an element placed on a book page: its bitmap, integer type, left and top position,
 * page number, book reference and page id. The constructor sets these. The rectangle and the
 * string forms of left and top are filled in later through setters.
 */
package air.it.softecspa.SisaCentroSud.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class Spot {

	private Bitmap bitmap;
	/**
	 * Null until setRect is called.
	 */
	private RectF rect;
	private int type;
	private float left;
	private float top;
	private int pageNumber;
	private String bookReference;
	private String pageId;
	
	/**
	 * Null until set, and kept apart from the float left and top; nothing here keeps the two forms
	 * in sync.
	 */
	private String leftStringValue;
	private String topStringValue;

	public Spot(Bitmap bitmap, int type, float left, float top,
			int pageNumber, String bookReference, String pageId) {
		super();
		this.bitmap = bitmap;
		this.type = type;
		this.left = left;
		this.top = top;
		this.pageNumber = pageNumber;
		this.bookReference = bookReference;
		this.pageId = pageId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public RectF getRect() {
		return rect;
	}
	
	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int page) {
		this.pageNumber = page;
	}

	public String getBookReference() {
		return bookReference;
	}

	public void setBookReference(String bookReference) {
		this.bookReference = bookReference;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getLeftStringValue() {
		return leftStringValue;
	}

	public void setLeftStringValue(String leftStringValue) {
		this.leftStringValue = leftStringValue;
	}

	public String getTopStringValue() {
		return topStringValue;
	}

	public void setTopStringValue(String topStringValue) {
		this.topStringValue = topStringValue;
	}

	/**
	 * Spans three lines; page 3, page id "p7" and type 2 give " PAGE NUMBER =3", " PAGE ID =p7"
	 * and " TYPE =2".
	 */
	public String toString() {
		return " PAGE NUMBER =" + pageNumber + "\n PAGE ID =" + pageId
				+ "\n TYPE =" + type;
	}

}
