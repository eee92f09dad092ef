/*
 * Holds one page load request: activity, PDF and JPEG URLs for both orientations, page index,
 * target view and orientation flag.
 */
package air.it.softecspa.SisaCentroSud.model;

import android.app.Activity;
import android.widget.ImageView;

public class QueueElement {
	public Activity activity;
	public String pdfURL;
	public String jpegURL;
	public String jpegLandURL;
	public int pageIndex;
	public ImageView customImageView;
	public boolean isLandscape;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean isInDownload;

	public QueueElement(Activity activity, String pdfURL, String jpegURL, String jpegLandURL, int pageIndex, ImageView customImageView, boolean isLandscape) {
		this.activity = activity;
		this.pdfURL = pdfURL;
		this.pageIndex = pageIndex;
		this.jpegURL = jpegURL;
		this.jpegLandURL = jpegLandURL;
		this.customImageView = customImageView;
		this.isLandscape = isLandscape;
	}

	/**
	 * Compares only pdfURL, ignoring case, so two requests for the same PDF match whatever their
	 * page or view.
	 */
	public boolean equals(Object e) {
		return ((QueueElement)e).pdfURL.equalsIgnoreCase(pdfURL);
	}
}
