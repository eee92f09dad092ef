/*
 * Walks the menu between the about page and the video page of the web content screen, checking
 * each screen's title and the address its web view last loaded. Each tap opens a new web content
 * activity, and the one it came from is destroyed. With the network marked inactive, opening the
 * video page shows the not-connected dialog instead, and its positive button closes that screen.
 * The home, tap and text helpers come from the editions tests.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.home;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.tap;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: Chi siamo and Video from the menu; Video without network shows the not-connected dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebContentActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * Reads the last URL the web view's shadow was asked to load; nothing is fetched.
	 */
	private static String loaded(WebContentActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview_compontent)).getLastLoadedUrl();
	}

	@Test
	public void chiSiamoAndVideoAndVideoOfflineShowsNotConnected() throws Exception {
		final AppHost host = new AppHost();
		HomeActivity home = home(host);
		WebContentActivity about = tap(host, home.findViewById(R.id.siamo_button), WebContentActivity.class);
		assertEquals("Chi siamo", text(about, R.id.nav_title));
		assertEquals("file:///android_asset/chisiamo.html", loaded(about));
		// Reads one byte from the bundled page to check that it exists and is not empty.
		assertTrue(about.getAssets().open("chisiamo.html").read() > 0);
		// The button for the screen already shown is disabled, so it can't reopen itself.
		assertFalse(about.findViewById(R.id.siamo_button).isEnabled());

		WebContentActivity video = tap(host, about.findViewById(R.id.video_button), WebContentActivity.class);
		assertTrue(about.isDestroyed());
		assertEquals("Video", text(video, R.id.nav_title));
		assertEquals("http://www.youtube.com/user/ExampleStoreChannel", loaded(video));

		// Goes back to the about page first, so the video button is tapped from a screen opened
		// while online.
		about = tap(host, video.findViewById(R.id.siamo_button), WebContentActivity.class);
		// The network is turned off only now, so only the video page's own check sees it.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		final WebContentActivity offline = tap(host, about.findViewById(R.id.video_button), WebContentActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(host.app.getString(R.string.not_connected), shadowOf(dialog).getTitle().toString());
		assertEquals(host.app.getString(R.string.this_section_require_wifi_or_mobile_connection), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The offline screen is destroyed on the loop after the button press, so the test waits up
		// to five seconds.
		assertTrue(host.pumpUntil(() -> offline.isDestroyed(), 5000));
		assertFalse(dialog.isShowing());
	}
}
