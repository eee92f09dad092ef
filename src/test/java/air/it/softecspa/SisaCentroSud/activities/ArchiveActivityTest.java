/*
 * Downloads an edition the way a user does, then follows it through the archive. The cover tap on
 * Home downloads and opens it, Editions leads to the archive, and the archive row opens the reader
 * and deletes the edition again. The home and tap helpers come from EditionsActivityTest, and
 * AppHost handles the screen changes in between.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.home;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 5: the archive lists the user's downloaded edition, opens it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Test
	public void listsTheDownloadedEditionOpensItAndDeleteRemovesFilesAndRow() {
		AppHost host = new AppHost();
		HomeActivity home = home(host);
		// an edition downloaded as a user does it: a cover tap on Home
		View cover = ((ViewGroup) home.findViewById(R.id.coversChildren)).getChildAt(0);
		// The reader is left at once; by then tap has waited for it to open, so the edition's
		// files and database row already exist.
		tap(host, cover, MuPDFActivity.class).onBackPressed();
		EditionsActivity editions = tap(host, home.findViewById(R.id.edizioni_button), EditionsActivity.class);

		ArchiveActivity archive = tap(host, editions.findViewById(R.id.nav_right), ArchiveActivity.class);
		ListView list = archive.getListView();
		// Makes the list create its rows without a layout pass, so getChildAt returns a real row.
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("Vetrina di Primavera", ((TextView) row.findViewById(R.id.result_details_1)).getText().toString());

		MuPDFActivity reader = tap(host, row.findViewById(R.id.cover_image), MuPDFActivity.class);
		// The reader is opened on the edition's PDF, stored as <id>/<id>.pdf under the main
		// folder; for edition 101 that is 101/101.pdf.
		assertEquals(Constants.MAIN_FOLDER + "101/101.pdf", reader.getIntent().getData().toString());
		reader.onBackPressed();
		// The pump lets the host close the finishing reader and resume the archive before the
		// delete is tapped.
		host.pump(0);

		// Deleting must remove three things: the edition's folder, its database row, and the
		// downloaded state on Home. Home's cover therefore shows the download marker again.
		row.findViewById(R.id.delete_button).performClick();
		host.pump(0);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new File(Constants.MAIN_FOLDER + "101").exists());
		assertFalse(DBHelper.getInstance().isBookYetDownloaded("101"));
		assertEquals(View.VISIBLE, cover.findViewById(R.id.home_item_download_marker).getVisibility());
	}
}
