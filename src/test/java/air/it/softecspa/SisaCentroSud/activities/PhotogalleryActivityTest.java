/*
 * Drives the reader on the open edition to a page with a Photogallery link, then checks the
 * gallery screen end to end. The test runs the host's message loop until the gallery activity is
 * current, then until both photos exist in the edition's photogallery folder. Only then does it
 * look up the pager page by its caption. The private event helper builds touch events with one or
 * more fingers, so the zoom view can be pinched. Every event of one gesture is given the same down
 * time.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.ReaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 11: a page's photogallery link, from the reader: the photos, the zoom view and back. */
@RunWith(RobolectricTestRunner.class)
public class PhotogalleryActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * Builds one touch event with one pointer for each x value, with pointer ids 0, 1, and so on
	 * in order, all at y 300. Passing two xs gives the two-finger events the pinch needs.
	 */
	private static MotionEvent event(long down, int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 300;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The event time is now and the down time is the gesture's start; the trailing values are
		// meta state, button state, x and y precision, device id, edge flags, source and flags.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aPhotogalleryLinkShowsItsPhotosAndATapZooms() {
		final AppHost host = new AppHost();
		MuPDFActivity reader = ReaderTest.openEdition(host);
		// Moves past the first page; the link bar searched below belongs to the page now shown.
		reader.next.performClick();
		// Clicks every button labelled Photogallery; if none matches, the wait below fails after
		// five seconds.
		for (int i = 0; i < reader.links.getChildCount(); i++)
			if ("Photogallery".equals(((Button) reader.links.getChildAt(i)).getText().toString()))
				reader.links.getChildAt(i).performClick();
		assertTrue(host.pumpUntil(() -> host.current() instanceof PhotogalleryActivity, 5000));
		final File folder = new File(Constants.MAIN_FOLDER + "101/photogallery");
		// The photos are fetched in the background, so the test polls for up to ten seconds until
		// both files exist.
		assertTrue(host.pumpUntil(() -> new File(folder, "photo1.png").exists() && new File(folder, "photo2.png").exists(), 10000));

		PhotogalleryActivity gallery = (PhotogalleryActivity) host.current();
		ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.photogallery_gallery);
		View page = null;
		// The pager is searched by caption so the test does not rely on where the pager puts this
		// photo; with no match, page stays null and the title check fails.
		for (int i = 0; i < pager.getChildCount(); i++)
			if ("Il molo".equals(ArticlesActivityTest.text(pager.getChildAt(i), R.id.photo_caption)))
				page = pager.getChildAt(i);
		assertEquals("Il porto in foto", ArticlesActivityTest.text(page, R.id.photogallery_title));

		// a tap shows the photo in the zoom view
		page.findViewById(R.id.photo_image).performClick();
		// After the tap the zoom view is shown and the pager is hidden, and the pinch below
		// reverses that.
		View zoom = gallery.findViewById(R.id.page_touch);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(View.INVISIBLE, pager.getVisibility());

		// pinching it back under its size goes back to the pager
		long down = SystemClock.uptimeMillis();
		zoom.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100));
		// The pointer index shifted into the action marks the second finger, index 1, going down.
		zoom.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 700));
		// The fingers start 600 apart, at 100 and 700, and move in steps of 20 until they reach
		// 300 and 500, 200 apart, so the pinch shrinks their distance to a third.
		for (int x = 120; x <= 300; x += 20)
			zoom.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x, 800 - x));
		// The second finger is lifted first, then the first, the reverse of the order they went
		// down.
		zoom.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500));
		zoom.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 300));
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.INVISIBLE, zoom.getVisibility());
	}
}
