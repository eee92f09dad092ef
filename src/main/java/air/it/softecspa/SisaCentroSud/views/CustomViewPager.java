/*
 * A ViewPager subclass with no added behaviour; it has only the constructor used when inflating
 * from a layout.
 */
package air.it.softecspa.SisaCentroSud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photogallery's pager (photogallery_layout, photogallery_gallery).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
