/*
 * Robolectric tests that drive the editions screens through AppHost, which launches the app and
 * pumps its main loop until a condition holds or a timeout runs out. The test walks from Home to
 * Sponsor, then to Vetrina and its Speciali subfolder. It opens an edition in the reader, goes
 * back, and refreshes twice before opening the Archive. The static helpers home, tap and text are
 * package-visible, and other test classes in this package import them, so a change to their waits
 * or return values affects those tests as well.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;

/** Job 4: Sponsor and Edizioni from the menu, a folder's subfolders, an edition, Back, Refresh, Archive. */
@RunWith(RobolectricTestRunner.class)
public class EditionsActivityTest {

	/**
	 * Runs once before any test in the class, because the app fetches its catalogue from these
	 * servers as soon as it is launched.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * Launches the app and runs it until Home is up and the engine's licence check has put its
	 * registration-code screen over it: that check stays in force, so the jobs run behind it.
	 */
	static HomeActivity home(final AppHost host) {
		host.launch();
		// Home is looked for among all shown screens and not as the current one, because the
		// registration screen may already be on top of it; if Home is not shown within 30 seconds,
		// the test fails.
		assertTrue(host.pumpUntil(() -> host.shown.stream().anyMatch(a -> a instanceof HomeActivity), 30000));
		// The result is not asserted: the helper waits up to 15 seconds for the registration
		// screen but carries on if it never comes.
		host.pumpUntil(() -> host.current() instanceof ServiceInformationActivity, 15000);
		// get() cannot fail here, because the assertion above proved that a HomeActivity is among
		// the shown screens.
		return (HomeActivity) host.shown.stream().filter(a -> a instanceof HomeActivity).findFirst().get();
	}

	/** Taps the view and runs the app until a screen of the given type is on top. */
	static <T extends Activity> T tap(final AppHost host, View view, final Class<T> screen) {
		// The click is followed by pumping for up to 30 seconds; the cast on the next line holds
		// only because the wait checked the type of the current screen.
		view.performClick();
		assertTrue(host.pumpUntil(() -> screen.isInstance(host.current()), 30000));
		return screen.cast(host.current());
	}

	/**
	 * Requires that the id names a TextView in the activity's layout; any other view type throws
	 * ClassCastException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The grid's rows as laid out. */
	static View row(EditionsActivity editions, int index) {
		ListView list = editions.getListView();
		// Rows exist as child views only after the shadow lays out the adapter's items; without
		// this call, getChildAt returns null.
		shadowOf(list).populateItems();
		return list.getChildAt(index);
	}

	@Test
	public void editionsAndSubfoldersFourARowOpenFoldersEditionsBackRefreshAndArchive() {
		AppHost host = new AppHost();
		HomeActivity home = home(host);

		EditionsActivity sponsor = tap(host, home.findViewById(R.id.sponsor_button), EditionsActivity.class);
		assertEquals("Sponsor", text(sponsor, R.id.nav_title));
		// On the Sponsor screen, its own menu button is disabled, so tapping it cannot open
		// Sponsor a second time.
		assertFalse(sponsor.findViewById(R.id.sponsor_button).isEnabled());
		assertEquals(1, sponsor.getListView().getAdapter().getCount());
		assertEquals("Sponsor Estate", ((TextView) row(sponsor, 0).findViewById(R.id.button0_textview)).getText().toString());

		// the menu leaves Sponsor, whose onDestroy closes the shared database: Edizioni still reads it
		EditionsActivity vetrina = tap(host, sponsor.findViewById(R.id.edizioni_button), EditionsActivity.class);
		assertTrue(sponsor.isDestroyed());
		assertEquals("Vetrina", text(vetrina, R.id.nav_title));
		assertEquals(2, vetrina.getListView().getAdapter().getCount());
		View books = row(vetrina, 0);
		assertEquals("Vetrina di Primavera", ((TextView) books.findViewById(R.id.button0_textview)).getText().toString());
		// The cover image is set, and the download marker is visible because the edition has not
		// been downloaded yet; the hidden second button shows that this row holds a single
		// edition.
		assertNotNull(((ImageButton) books.findViewById(R.id.button0)).getDrawable());
		assertEquals(View.VISIBLE, books.findViewById(R.id.book_to_download_0).getVisibility());
		assertEquals(View.GONE, books.findViewById(R.id.button1).getVisibility());
		// then its subfolder, with the folder image the catalogue gives
		View folders = row(vetrina, 1);
		assertEquals("Speciali", ((TextView) folders.findViewById(R.id.button0_textview)).getText().toString());
		// The folder image has been stored on disk with content, and the row's drawable does not
		// come from the default folder resource.
		assertTrue(new File(Constants.FOLDERS_IMAGES_FOLDER, "speciali.png").length() > 0);
		assertNotEquals(R.drawable.default_folder,
				shadowOf(((ImageButton) folders.findViewById(R.id.button0)).getDrawable()).getCreatedFromResId());

		EditionsActivity speciali = tap(host, folders.findViewById(R.id.button0), EditionsActivity.class);
		// Opening a folder passes its full path, from the root through Vetrina to Speciali, as the
		// arriveFolder extra.
		assertEquals("SISA/Vetrina/Speciali", speciali.getIntent().getStringExtra("arriveFolder"));
		assertEquals("Speciali", text(speciali, R.id.nav_title));
		// In a subfolder the right-hand navigation button is hidden, whereas in Vetrina it is
		// shown and leads to the Archive at the end of the test.
		assertEquals(View.GONE, speciali.findViewById(R.id.nav_right).getVisibility());
		assertEquals(1, speciali.getListView().getAdapter().getCount());
		View special = row(speciali, 0);
		assertEquals("Speciale Natale", ((TextView) special.findViewById(R.id.button0_textview)).getText().toString());

		// an edition tap downloads the edition and opens it in the reader
		MuPDFActivity reader = tap(host, special.findViewById(R.id.button0), MuPDFActivity.class);
		// The reader receives the downloaded PDF; the URI ends with the edition number 103 as both
		// the folder and the file name.
		assertTrue(reader.getIntent().getData().toString().endsWith("103/103.pdf"));
		reader.onBackPressed();
		assertTrue(host.pumpUntil(() -> host.current() == speciali, 5000));
		// After the download, the row's marker is invisible, so the edition now counts as stored.
		assertEquals(View.INVISIBLE, row(speciali, 0).findViewById(R.id.book_to_download_0).getVisibility());

		// nav_left acts as Back here and returns to the same Vetrina instance, which the identity
		// check below confirms.
		speciali.findViewById(R.id.nav_left).performClick();
		assertTrue(host.pumpUntil(() -> host.current() == vetrina, 5000));

		ListAdapter before = vetrina.getListView().getAdapter();
		vetrina.findViewById(R.id.nav_refresh).performClick();
		// Refresh shows a loading dialog at once; the test waits for it to close before it checks
		// the rebuilt list.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(host.pumpUntil(() -> !loading.isShowing(), 30000));
		// Refresh installs a new adapter instead of changing the old one, and the list still has
		// the same two rows.
		assertNotSame(before, vetrina.getListView().getAdapter());
		assertEquals(2, vetrina.getListView().getAdapter().getCount());
		// the folder row with its stored image sizes the image's frame, not the whole list
		row(vetrina, 1);
		assertNotEquals(Constants.BOOK_HEIGHT, vetrina.getListView().getLayoutParams().height);
		// the update has ended: a second tap on Refresh rebuilds the list again
		final ListAdapter once = vetrina.getListView().getAdapter();
		// ShadowView.clickOn, unlike performClick, first requires the view to be visible and
		// enabled, so this also checks that Refresh is usable again once the first update has
		// ended.
		ShadowView.clickOn(vetrina.findViewById(R.id.nav_refresh));
		assertTrue(host.pumpUntil(() -> vetrina.getListView().getAdapter() != once, 30000));

		ArchiveActivity archive = tap(host, vetrina.findViewById(R.id.nav_right), ArchiveActivity.class);
		// The Archive list has exactly one entry.
		assertEquals(1, archive.getListView().getAdapter().getCount());
	}
}
