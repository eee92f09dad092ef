/*
 * A Robolectric test that opens the second of the feed's two news items from the News screen and
 * checks it. It checks the title, date and text, and that the item's HTML refers to the cached
 * image file. It then steps next and previous around the ends of the list, cycles the font size
 * through three steps back to the start, and checks the intent that each of the share dialog's
 * three buttons starts. The helpers read the HTML the WebView last loaded and tap share buttons
 * through the latest AlertDialog.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.home;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.tap;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 7: a news item from News: title, date, text and cached image; previous / next wrap; font size; share. */
@RunWith(RobolectricTestRunner.class)
public class InsideNewsActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	private static String html(InsideNewsActivity item) {
		// Returns the HTML that the item last passed to loadDataWithBaseURL, as recorded by the
		// WebView's shadow.
		return shadowOf((WebView) item.findViewById(R.id.__webview)).getLastLoadDataWithBaseURL().data;
	}

	private static String fontSize(InsideNewsActivity item) {
		// Takes the first font-size value in pixels from the HTML and fails if there is none.
		Matcher m = Pattern.compile("font-size:([0-9.]+)px").matcher(html(item));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Taps a button of the share dialog and returns what the app started. */
	private static Intent share(AppHost host, InsideNewsActivity item, int button) {
		item.findViewById(R.id.share_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs whatever the dialog's click has posted, so that the start
		// has been recorded before the next started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void showsTheItemWrapsPreviousAndNextCyclesTheFontAndShares() {
		final AppHost host = new AppHost();
		HomeActivity home = home(host);
		NewsActivity news = tap(host, home.findViewById(R.id.news_button), NewsActivity.class);
		final ListView list = news.getListView();
		// Row views are laid out again on each pump pass until the first row exists.
		assertTrue(host.pumpUntil(() -> {
			shadowOf(list).populateItems();
			return list.getChildCount() > 0;
		}, 10000));
		// the right-hand item of the first row: the last of the feed's two
		list.getChildAt(0).findViewById(R.id.news_right_layout).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The down event on the right-hand layout comes before the item click, so the click on row
		// 0 opens that row's right item, the second of two, as "2 di 2" confirms.
		shadowOf(list).performItemClick(0);
		host.pump(0);
		InsideNewsActivity item = (InsideNewsActivity) host.current();
		assertEquals("2 di 2", text(item, R.id.nav_title));
		assertEquals("Lavori sulla statale", text(item, R.id.news_title));
		assertEquals("03 marzo", text(item, R.id.news_date));
		// The item's image has been cached under the news images folder, and the HTML points at
		// that file path and not at the network.
		File image = new File(Constants.NEWS_IMAGES_FOLDER, "news2.png");
		assertTrue(image.length() > 0);
		assertTrue(html(item).contains("<img src=\"" + image.getPath() + "\">"));
		assertTrue(html(item).contains("Da lunedi lavori notturni sulla statale."));

		// next from the last item wraps to the first, previous from the first to the last
		item = tap(host, item.findViewById(R.id.nav_right), InsideNewsActivity.class);
		assertEquals("1 di 2", text(item, R.id.nav_title));
		assertEquals("Nuovo terminal al porto", text(item, R.id.news_title));
		item = tap(host, item.findViewById(R.id.nav_left), InsideNewsActivity.class);
		assertEquals("2 di 2", text(item, R.id.nav_title));
		// After next and previous, only one InsideNewsActivity is still alive, because each step
		// replaces the screen instead of stacking a new one.
		assertEquals(1, host.shown.stream().filter(a -> a instanceof InsideNewsActivity && !a.isDestroyed()).count());

		// Each tap of the font button moves to a larger size: initial, then medium, then larger;
		// the third tap returns to the initial size.
		String initial = fontSize(item);
		item.findViewById(R.id.font_size_button).performClick();
		String medium = fontSize(item);
		item.findViewById(R.id.font_size_button).performClick();
		assertTrue(Float.parseFloat(fontSize(item)) > Float.parseFloat(medium));
		assertTrue(Float.parseFloat(medium) > Float.parseFloat(initial));
		item.findViewById(R.id.font_size_button).performClick();
		assertEquals(initial, fontSize(item));

		// The positive button shares to Twitter through a view intent whose url and text
		// parameters are the percent-encoded item link and title.
		Intent twitter = share(host, item, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.com/share?url=http%3A%2F%2Fwww.publisher.example%2Fnotizie%2F2&text=Lavori%20sulla%20statale",
				twitter.getDataString());
		Intent facebook = share(host, item, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("http://www.facebook.com/dialog/feed?"));
		assertTrue(facebook.getDataString().contains("&link=http%3A%2F%2Fwww.publisher.example%2Fnotizie%2F2&"));
		// The negative button opens a chooser that wraps an ACTION_SEND intent whose subject is
		// the item's title.
		Intent other = share(host, item, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_CHOOSER, other.getAction());
		Intent send = other.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Lavori sulla statale", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
