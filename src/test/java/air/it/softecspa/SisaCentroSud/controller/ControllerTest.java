/*
 * Follows an edition from a Home cover tap through the controller. The edition's pages, thumbnails
 * and PDF are downloaded into its folder, the database marks it downloaded, and the reader opens
 * on the saved PDF. Other tests open an edition from the editions list, reopen a downloaded
 * edition offline, and delete its PDF so the edition is reset with a file error. The last tap is
 * on an edition whose PDF the server lacks. The helpers find the latest Home and count readers in
 * host.shown, where activities stay in the order they appeared.
 */
package air.it.softecspa.SisaCentroSud.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.EditionsActivity;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.artifex.mupdf.MuPDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.CatalogueServer;

/** Job 3: a Home cover tap downloads an edition and opens it; the offline open; a missing file; a PDF missing on the server. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
		// the catalogue serves a copy of the sample content in which the second edition has no PDF
		Path content = AppHost.copyOfCatalogue();
		// The delete is made on a copy, so the sample folder keeps edition 102's PDF for the other
		// tests that read it.
		Files.delete(content.resolve("files/102/book.pdf"));
		// Replaces the shared catalogue server with one serving the copy, then starts the servers
		// again so they use it.
		AppHost.catalogue = CatalogueServer.start(content.toFile(), 0);
		AppHost.startServers();
	}

	/** Launches the app, waits for Home and taps its first cover. */
	public static View tapFirstCover(final AppHost host) {
		// Waits up to thirty seconds for any Home, since the first start downloads the catalogue
		// before Home opens.
		host.launch();
		assertTrue(host.pumpUntil(() -> host.shown.stream().anyMatch(a -> a instanceof HomeActivity), 30000));
		return tapFirstCoverAgain(host);
	}

	private static View tapFirstCoverAgain(AppHost host) {
		// reduce keeps the last Home in shown, the most recently opened one, because earlier Homes
		// stay in the list.
		Activity home = host.shown.stream().filter(a -> a instanceof HomeActivity).reduce((a, b) -> b).get();
		// The first child of the covers row is the first showcase edition, which the download test
		// expects to be 101.
		View cover = ((LinearLayout) home.findViewById(R.id.coversChildren)).getChildAt(0);
		cover.performClick();
		return cover;
	}

	private static boolean opened(AppHost host, int readers) {
		// Counts every reader ever shown, so finishing a reader does not lower the count; a reopen
		// raises it from 1 to 2.
		return host.shown.stream().filter(a -> a instanceof MuPDFActivity).count() == readers;
	}

	@Test
	public void coverTapDownloadsPagesMiniaturesAndPdfThenOpensTheReader() throws Exception {
		final AppHost host = new AppHost();
		View cover = tapFirstCover(host);
		// The reader opens once the PDF is saved, and the controller's current book id tells which
		// edition that was.
		assertTrue(host.pumpUntil(() -> opened(host, 1), 30000));
		int id = CurrentState.currentBookId;
		assertEquals(101, id);
		String folder = Constants.MAIN_FOLDER + id + "/";
		// Thumbnails may still be arriving after the reader opens, so each file is polled for up
		// to ten seconds.
		for (String thumb : new String[] {"t1.png", "t2.png", "t3.png"}) {
			final File miniature = new File(folder + "miniatures/" + thumb);
			assertTrue(thumb, host.pumpUntil(() -> miniature.length() > 0, 10000));
		}
		// The saved PDF must match the sample file byte for byte, and it is named after the
		// edition's id inside its folder, 101/101.pdf.
		assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/files/101/book.pdf").toPath()),
				Files.readAllBytes(new File(folder + id + ".pdf").toPath()));
		// The cover's progress bar stands at 100 once the downloads are done.
		assertEquals(100, ((ProgressBar) cover.findViewById(R.id.downloads_progress)).getProgress());
		assertTrue(DBHelper.getInstance().isBookYetDownloaded("" + id));
		assertEquals(3, CurrentState.currentBookPagesList.size());
		MuPDFActivity reader = (MuPDFActivity) host.current();
		assertEquals(folder + id + ".pdf", reader.path.getText().toString());
	}

	@Test
	public void editionTapInEditionsOpensTheReaderOnceDownloaded() {
		final AppHost host = new AppHost().launch();
		assertTrue(host.pumpUntil(() -> host.shown.stream().anyMatch(a -> a instanceof HomeActivity), 30000));
		host.shown.stream().filter(a -> a instanceof HomeActivity).findFirst().get().findViewById(R.id.edizioni_button).performClick();
		assertTrue(host.pumpUntil(() -> host.shown.stream().anyMatch(a -> a instanceof EditionsActivity), 5000));
		ListView grid = ((EditionsActivity) host.shown.stream().filter(a -> a instanceof EditionsActivity).findFirst().get()).getListView();
		// The list's rows exist only after populateItems; without it, getChildAt(0) would be null.
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.button0).performClick();
		assertTrue(host.pumpUntil(() -> opened(host, 1), 30000));
		assertTrue(DBHelper.getInstance().isBookYetDownloaded("101"));
	}

	@Test
	public void downloadedEditionOpensOfflineAndAMissingFileResetsIt() {
		final AppHost host = new AppHost();
		tapFirstCover(host);
		assertTrue(host.pumpUntil(() -> opened(host, 1), 30000));
		// Finishing the reader and pumping brings Home back to the front.
		host.current().finish();
		host.pump(0);

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network off, the next tap must open the edition from the files already on disk.
		shadowOf(cm).setDefaultNetworkActive(false);
		tapFirstCoverAgain(host);
		assertTrue(host.pumpUntil(() -> opened(host, 2), 5000));
		host.current().finish();
		host.pump(0);

		File folder = new File(Constants.MAIN_FOLDER + "101");
		// Deleting only the PDF leaves the edition marked downloaded but with its file missing.
		new File(folder, "101.pdf").delete();
		tapFirstCoverAgain(host);
		// A fixed pump of 500 ms gives the controller time to react; a reader count that stays at
		// 2 shows that no reader opened.
		host.pump(500);
		assertTrue(opened(host, 2));
		assertEquals(host.app.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
		assertFalse(DBHelper.getInstance().isBookYetDownloaded("101"));
		// The reset removes the whole edition folder and clears both the downloaded mark and the
		// progress wheel flag.
		assertFalse(folder.exists());
		assertFalse(MainApplication.getController().getShowProgressWheel());
	}

	@Test
	public void aPdfMissingOnTheServerGivesTheFileErrorAndResetsTheEdition() {
		final AppHost host = new AppHost().launch();
		assertTrue(host.pumpUntil(() -> host.shown.stream().anyMatch(a -> a instanceof HomeActivity), 30000));
		Activity home = host.shown.stream().filter(a -> a instanceof HomeActivity).findFirst().get();
		// The second cover is edition 102, whose PDF was removed from the served copy in setup.
		View cover = ((LinearLayout) home.findViewById(R.id.coversChildren)).getChildAt(1);
		cover.performClick();
		assertTrue(host.pumpUntil(() -> host.app.getString(R.string.file_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
		host.pump(500);
		// After the failure the wheel is hidden and the download marker is shown again, so the
		// edition can be downloaded anew.
		assertEquals(View.GONE, cover.findViewById(R.id.progressWheel).getVisibility());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.home_item_download_marker).getVisibility());
		assertFalse(new File(Constants.MAIN_FOLDER + "102").exists());
		assertFalse(MainApplication.getController().getShowProgressWheel());
	}
}
