/*
 * Starts the app through the splash screen and checks what the first start stores and shows.
 * Online, the splash shows the version. Home follows once the catalogue, the feeds and the
 * showcase are in the database and every showcase cover is saved under its folder caption. A
 * second launch in the same test goes straight to Home, and a schema upgrade empties the tables.
 * Offline, the not-connected dialog appears, and its positive button leaves no activity current.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.connections.DeviceData;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 1: the first start, online and offline, and a later run. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * Counts rows by reading the whole table, and closes the cursor before returning.
	 */
	private static int count(String table) {
		Cursor c = MainApplication.getRepository().getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void firstStartFillsTheDbDownloadsTheCoversAndOpensHome() {
		// The device id is set before launch because the client id is worked out during launch.
		Settings.Secure.putString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		final AppHost host = new AppHost().launch();
		// the Wi-Fi address is the platform's placeholder, the same on every device: the device's id is used
		assertEquals("a1b2c3d4", DeviceData.clientId);
		TextView version = (TextView) host.shown.get(0).findViewById(R.id.version);
		assertEquals("Version: 1.0", version.getText().toString());

		// host.shown keeps activities in the order they appeared, so a second entry means the
		// splash has handed over, within thirty seconds.
		assertTrue(host.pumpUntil(() -> host.shown.size() > 1, 30000));
		assertTrue(host.shown.get(1) instanceof HomeActivity);
		assertTrue(count("books") >= 2);
		assertTrue(count("feed") >= 2);
		// the second feed gives no parserInfo: it takes none of the first feed's
		Cursor sport = MainApplication.getRepository().getReadableDatabase().rawQuery("SELECT date_tag FROM feed WHERE id = '2'", null);
		assertTrue(sport.moveToFirst());
		assertNull(sport.getString(0));
		sport.close();
		// Joins each showcase entry to its book to get both the folder caption and the cover URL,
		// which together name the file on disk.
		Cursor covers = MainApplication.getRepository().getReadableDatabase().rawQuery(
				"SELECT folder_caption, book_image_url FROM showcase INNER JOIN bookitems ON showcase.showcase_bookitem_id = bookitems.id"
						+ " INNER JOIN books ON books.book_id = bookitems.id", null);
		assertTrue(covers.getCount() > 0);
		while (covers.moveToNext()) {
			String url = covers.getString(1);
			// The file name is the URL's last path segment; a URL ending in /img/c1.png gives
			// c1.png inside MAIN_FOLDER plus the caption.
			File cover = new File(Constants.MAIN_FOLDER + covers.getString(0), url.substring(url.lastIndexOf('/') + 1));
			// length is 0 for a file that does not exist, so this fails for a missing cover as
			// well as an empty one.
			assertTrue(cover + " downloaded", cover.length() > 0);
		}
		covers.close();

		// a later run goes straight to Home (once the engine's check of this run has put up its screen)
		host.pumpUntil(() -> host.current() instanceof ServiceInformationActivity, 15000);
		// The wait above is not asserted and only lets the engine's screen appear first; the size
		// kept here limits the checks to activities the second launch added.
		int before = host.shown.size();
		host.launch();
		assertTrue(host.shown.get(before) instanceof SplashScreenActivity);
		assertTrue(host.shown.subList(before, host.shown.size()).stream().anyMatch(a -> a instanceof HomeActivity));

		// a new schema version drops the tables and creates them again, empty
		MainApplication.getRepository().onUpgrade(MainApplication.getRepository().getWritableDatabase(), 1, 2);
		// After the upgrade from version 1 to 2 the books table exists again but has no rows.
		assertEquals(0, count("books"));
	}

	@Test
	public void firstStartWithoutNetworkShowsNotConnectedAndExitCloses() {
		ConnectivityManager cm = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default network is marked inactive before launch, so the splash sees no connection
		// on its first check.
		shadowOf(cm).setDefaultNetworkActive(false);
		AppHost host = new AppHost().launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.not_connected), shadowOf(dialog).getTitle().toString());
		// Pressing the positive button and pumping once lets the app close, so no activity is
		// current.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump(0);
		assertFalse(dialog.isShowing());
		assertNull(host.current());
	}
}
