package com.artifex.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.activities.ArticlesActivity;
import air.it.softecspa.SisaCentroSud.activities.FindActivity;
import air.it.softecspa.SisaCentroSud.activities.PhotogalleryActivity;
import air.it.softecspa.SisaCentroSud.activities.SendPagesActivity;
import air.it.softecspa.SisaCentroSud.activities.VideoActivity;
import air.it.softecspa.SisaCentroSud.activities.WebContentActivity;
import air.it.softecspa.SisaCentroSud.controller.ControllerTest;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 9: the reader of a downloaded edition, through the app's joins: the pages of getBookPages,
 * the links that the links XML put in the DB and their URL lookups, and the edition's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/** Launches the app and opens the first Home edition (101) in the reader. */
	public static MuPDFActivity openEdition(final AppHost host) {
		ControllerTest.tapFirstCover(host);
		assertTrue(host.pumpUntil(() -> host.current() instanceof MuPDFActivity, 30000));
		return (MuPDFActivity) host.current();
	}

	/** Clicks the view and returns the intent it started (not run). */
	private static Intent click(AppHost host, View view) {
		view.performClick();
		return shadowOf(host.app).getNextStartedActivity();
	}

	private static Button link(MuPDFActivity reader, String label) {
		for (int i = 0; i < reader.links.getChildCount(); i++) {
			Button b = (Button) reader.links.getChildAt(i);
			if (b.getText().toString().equals(label))
				return b;
		}
		throw new AssertionError(label + " not on page " + reader.pageNumber.getText());
	}

	/** The first column of the query's rows, joined with ";". */
	private static String rows(String sql) {
		Cursor c = MainApplication.getRepository().getReadableDatabase().rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(rows.length() > 0 ? ";" : "").append(c.getString(0));
		c.close();
		return rows.toString();
	}

	@Test
	public void pagesLinksAndEntriesOfTheOpenedEdition() {
		AppHost host = new AppHost();
		MuPDFActivity reader = openEdition(host);
		String files = AppHost.catalogue.baseUrl() + "files/101/";
		assertEquals("Copertina", reader.caption.getText().toString());
		assertEquals("1 / 3", reader.pageNumber.getText().toString());
		assertFalse(reader.previous.isEnabled());
		assertEquals(0, reader.links.getChildCount());

		reader.next.performClick();
		assertEquals("Il porto di Napoli", reader.caption.getText().toString());
		assertEquals("2 / 3", reader.pageNumber.getText().toString());
		Intent video = click(host, link(reader, "Video"));
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(files + "clip.mp4", video.getStringExtra("videoPath"));
		Intent gallery = click(host, link(reader, "Photogallery"));
		assertEquals(PhotogalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("101", gallery.getStringExtra("bookReference"));
		assertEquals("101-2", gallery.getStringExtra("pageId"));
		assertEquals("60", gallery.getStringExtra("left"));
		assertEquals("90", gallery.getStringExtra("top"));

		ListView miniatures = reader.miniatures;
		assertEquals(3, miniatures.getCount());
		miniatures.performItemClick(miniatures.getAdapter().getView(2, null, miniatures), 2, 2);
		assertEquals("Agenda degli eventi", reader.caption.getText().toString());
		assertFalse(reader.next.isEnabled());
		assertEquals(files + "clip.mp3", click(host, link(reader, "Audio")).getStringExtra("videoPath"));
		Intent web = click(host, link(reader, "Web"));
		assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(files + "info.html", web.getStringExtra("url"));

		Intent sections = click(host, reader.sections);
		assertEquals(ArticlesActivity.class.getName(), sections.getComponent().getClassName());
		assertEquals(files + "sections.xml", sections.getStringExtra("sections_url"));
		assertEquals("101", sections.getStringExtra("book_id"));
		Intent send = click(host, reader.sendPages);
		assertEquals(SendPagesActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("101", send.getStringExtra("book_id"));
		assertEquals("3", send.getStringExtra("current_page"));
		assertEquals("3", send.getStringExtra("total_pages"));
		assertEquals(FindActivity.class.getName(), click(host, reader.search).getComponent().getClassName());

		// each product list with its title and its products, and links rows that point at their row
		assertEquals("Prodotti tipici;Artigianato", rows("SELECT title FROM productlistLink WHERE book_reference = '101' ORDER BY id"));
		assertEquals("Olio;Vino;Ceramica", rows("SELECT caption FROM productlistLinkProduct WHERE page_id = '101-3' ORDER BY id"));
		assertEquals(rows("SELECT id FROM productlistLink WHERE book_reference = '101' ORDER BY id"),
				rows("SELECT id_on_links_table FROM links WHERE type = 6 AND book_reference = '101' ORDER BY id"));
		assertEquals(rows("SELECT id FROM movie WHERE book_reference = '101'"),
				rows("SELECT id_on_links_table FROM links WHERE type = 0 AND book_reference = '101'"));
	}
}
