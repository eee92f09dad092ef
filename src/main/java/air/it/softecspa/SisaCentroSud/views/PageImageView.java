/*
 * Shows one photo of the photogallery pager and turns a click on it into the callback's showImage
 * call. Until setData runs the view has no click listener, so taps do nothing. A later setData
 * call replaces the listener.
 */
package air.it.softecspa.SisaCentroSud.views;

import air.it.softecspa.SisaCentroSud.model.PageTouchCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A photo in the photogallery pager: a tap asks the callback to show the photo in the zoom view.
 */
public class PageImageView extends ImageView {

	public PageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The zoom view is filled by the callback's showImage, from the cached photo file.
	 */
	public void setData(final PageTouchCallback callback, ImageViewTouch pageTouch) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.showImage();
			}
		});
	}
}
