/*
 * Checks the articles screens against the catalogue replacement. It covers the online sections
 * reached from the reader, the offline cache, markup escaping, an edition without sections, and
 * row recycling. The online tests open a real edition through ReaderTest.openEdition and let
 * AppHost carry them from screen to screen. The articles helper waits until the list's first row
 * shows a given title, and pickSection chooses a section through the Sections screen. The screens
 * share their list of articles through the static CurrentState.sectionArticlesRssItems, which some
 * tests set or read directly.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.ArticlesAdapter;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.ReaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** Job 10: the edition's articles, from the reader's Sections entry; and the offline section. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * Throws a ClassCastException when the id is not a TextView, and a NullPointerException when
	 * the view does not contain that id.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits for the articles list whose first row shows the given title on its left. */
	private static ListView articles(final AppHost host, final String firstTitle) {
		// Waits up to 20 s for the articles screen, a row in its list, and the given title on the
		// first row's left side. A row holds more than one article side by side.
		assertTrue(host.pumpUntil(() -> host.current() instanceof ArticlesActivity
				&& ((ListView) host.current().findViewById(android.R.id.list)).getChildCount() > 0
				&& text(((ListView) host.current().findViewById(android.R.id.list)).getChildAt(0), R.id.news_title_left).equals(firstTitle), 20000));
		return (ListView) host.current().findViewById(android.R.id.list);
	}

	/**
	 * Opens the Sections screen from the articles screen, then clicks the given row with its
	 * adapter id, the same way a tap would.
	 */
	private static void pickSection(AppHost host, int row) {
		host.current().findViewById(R.id.nav_right).performClick();
		host.pump(200);
		ListView sections = ((SezioniArticoliActivity) host.current()).getListView();
		sections.performItemClick(sections.getChildAt(row), row, sections.getAdapter().getItemId(row));
	}

	@Test
	public void readerSectionsShowTheArticlesAnotherSectionAndOneArticle() {
		final AppHost host = new AppHost();
		ReaderTest.openEdition(host).sections.performClick();
		ListView list = articles(host, "Il porto cresce");
		// The first row exists before its right column and images are bound, so the test pumps a
		// little longer.
		host.pump(300);
		View row = list.getChildAt(0);
		assertEquals("Un nuovo faro", text(row, R.id.news_title_right));
		assertEquals("Piu traffico di passeggeri nel primo trimestre....", text(row, R.id.news_text_left));
		// the thumbnail of the description, kept for offline
		assertTrue(host.pumpUntil(() -> new File(Constants.ARTICLES_IMAGES_FOLDER, "art1_thumb.png").exists(), 5000));
		// Both sections of edition 101 are stored in the app's database, which is what makes them
		// available offline later.
		assertEquals(2, MainApplication.getRepository().getReadableDatabase()
				.rawQuery("SELECT id FROM section WHERE book_reference = ?", new String[] { "101" }).getCount());

		// sideways, three a row
		ArticlesActivity screen = (ArticlesActivity) host.current();
		// Robolectric changes the qualifiers but does not call the activity back, so
		// onConfigurationChanged is called by hand. In landscape the second article moves to the
		// middle column.
		RuntimeEnvironment.setQualifiers("+land");
		screen.onConfigurationChanged(screen.getResources().getConfiguration());
		host.pump(300);
		assertEquals("Un nuovo faro", text(list.getChildAt(0), R.id.news_title_center));
		// Back to portrait, so the rows below have their two-column layout again.
		RuntimeEnvironment.setQualifiers("+port");
		screen.onConfigurationChanged(screen.getResources().getConfiguration());
		host.pump(300);

		// an article: title, text, image, font size, next / previous, share
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.pump(500);
		InsideArticlesActivity inside = (InsideArticlesActivity) host.current();
		assertEquals("Il porto cresce", text(inside.getWindow().getDecorView(), R.id.news_title));
		assertEquals("1 " + inside.getString(R.string.of) + " 2", text(inside.getWindow().getDecorView(), R.id.nav_title));
		WebView web = (WebView) inside.findViewById(R.id.__webview);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page must point to the image saved in the local images folder, not to the server's
		// copy.
		assertTrue(page, page.contains("Piu traffico di passeggeri") && page.contains("<img src=\"" + Constants.ARTICLES_IMAGES_FOLDER + "/art1.png\">"));
		assertTrue(new File(Constants.ARTICLES_IMAGES_FOLDER, "art1.png").length() > 0);
		inside.findViewById(R.id.font_size_button).performClick();
		// Changing the font size reloads the page with different markup.
		assertTrue(!page.equals(shadowOf(web).getLastLoadDataWithBaseURL().data));
		inside.findViewById(R.id.share_button).performClick();
		// The share button starts a chooser. The chooser has no component, so the host never opens
		// it, and the test reads the shared intent from EXTRA_INTENT before the next pump clears
		// the recorded starts.
		Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Il porto cresce"));
		inside.findViewById(R.id.nav_right).performClick();
		host.pump(300);
		assertEquals("Un nuovo faro", text(host.current().getWindow().getDecorView(), R.id.news_title));
		host.current().findViewById(R.id.nav_left).performClick();
		host.pump(300);
		assertEquals("Il porto cresce", text(host.current().getWindow().getDecorView(), R.id.news_title));
		// Back from the article, so the articles list is on top again for the section pick that
		// follows.
		host.current().onBackPressed();
		host.pump(200);

		// Sections: another section, with its caption as the title
		pickSection(host, 1);
		articles(host, "Concerti in piazza");
		assertEquals("Eventi", text(host.current().getWindow().getDecorView(), R.id.nav_title));
	}

	@Test
	public void offlineTheCachedSectionsAreShown() {
		final AppHost host = new AppHost();
		MuPDFActivity reader = ReaderTest.openEdition(host);
		reader.sections.performClick();
		articles(host, "Il porto cresce");
		host.current().onBackPressed();
		host.pump(200);

		ConnectivityManager cm = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is switched off only after one online visit, so the feed for the first
		// section is already cached.
		shadowOf(cm).setDefaultNetworkActive(false);
		// The current list is kept by reference. The wait below ends only once the screen has
		// loaded a new list from the cache.
		final List<?> shown = CurrentState.sectionArticlesRssItems;
		reader.sections.performClick();
		assertTrue(host.pumpUntil(() -> CurrentState.sectionArticlesRssItems != shown, 10000));
		ListView list = articles(host, "Il porto cresce");
		host.pump(300);
		View row = list.getChildAt(0);
		assertEquals("Un nuovo faro", text(row, R.id.news_title_right));
		assertEquals("Restaurato il faro del molo....", text(row, R.id.news_text_right));
		// the cached feed's escaped description and link, read in several chunks, are whole
		RSSItem faro = CurrentState.sectionArticlesRssItems.get(1);
		assertEquals(AppHost.catalogue.baseUrl() + "files/img/art2_thumb.png", faro.getImageUrl());
		assertEquals("http://www.publisher.example/articoli?id=2&sezione=1", faro.getLink());

		// a section never read online is not available; a cached one is shown
		pickSection(host, 1);
		host.pump(200);
		assertEquals(host.app.getString(R.string.feed_not_available), ShadowToast.getTextOfLatestToast());
		((SezioniArticoliActivity) host.current()).getListView().performItemClick(null, 0, 1011);
		articles(host, "Il porto cresce");
		assertEquals("Cronaca", text(host.current().getWindow().getDecorView(), R.id.nav_title));
	}

	@Test
	public void anArticlesMarkupIsShownAsText() {
		// Builds the article screen directly from the shared static list, with no server involved.
		// The screen reads the article at the "position" extra.
		RSSItem item = new RSSItem();
		item.setTitle("Avviso");
		item.setText("<script>alert(1)</script>");
		CurrentState.sectionArticlesRssItems = new LinkedList<RSSItem>(Arrays.asList(item));
		InsideArticlesActivity inside = Robolectric.buildActivity(InsideArticlesActivity.class, new Intent().putExtra("position", 0)).setup().get();
		String page = shadowOf((WebView) inside.findViewById(R.id.__webview)).getLastLoadDataWithBaseURL().data;
		// The script tag is HTML-escaped inside a paragraph, so it shows as text and never runs.
		assertTrue(page, page.contains("<p>&lt;script&gt;alert(1)&lt;/script&gt;</p>"));
	}

	@Test
	public void anEditionWithoutSectionsHasNoArticles() {
		// Edition 103's sections feed has no sections. The activity is only created, because it
		// finishes inside onCreate and shows a toast.
		Intent intent = new Intent().putExtra("sections_url", AppHost.catalogue.baseUrl() + "files/103/sections.xml").putExtra("book_id", "103");
		ArticlesActivity screen = Robolectric.buildActivity(ArticlesActivity.class, intent).create().get();
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.no_articles_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecycledRowsEmptiedColumnGetsNoLateImageOfItsEarlierArticle() {
		final AppHost host = new AppHost();
		ReaderTest.openEdition(host).sections.performClick();
		ListView list = articles(host, "Il porto cresce");
		// three articles, so the second row has no right one; the first row's view is bound to the
		// second row before the first row's images have come
		LinkedList<RSSItem> three = new LinkedList<RSSItem>(CurrentState.sectionArticlesRssItems);
		// Adding the first article again gives three articles. The second row then has a left
		// article and no right one.
		three.add(three.get(0));
		ArticlesAdapter adapter = new ArticlesAdapter(host.current(), three);
		// The view built for row 0 is passed back as the convertView for row 1, the same way a
		// recycling ListView would reuse it.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		// The pump leaves time for row 0's image loads to finish after the view has been rebound
		// to row 1.
		host.pump(1500);
		assertEquals("", text(row, R.id.news_title_right));
		// emptied: setImageBitmap(null) leaves a drawable without a bitmap
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.news_image_right)).getDrawable()).getBitmap());
	}
}
