/*
 * Robolectric tests of the News screen. One test goes from Home through Editions to News. There it
 * checks two items a row upright and three sideways, a Refresh that rebuilds the rows, a second
 * feed chosen from Sections, and a Refresh there that loads the first feed again. Three smaller
 * tests check that items loaded while the screen is paused appear on resume, and that a recycled
 * row does not keep an earlier item's image. The last one covers the feed parser's content tag,
 * its null for broken XML, and the date order of items. rowShows is package-visible and waits on
 * the laid-out first row.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.home;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.tap;
import static air.it.softecspa.SisaCentroSud.activities.EditionsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.News3ElementsAdapter;
import air.it.softecspa.SisaCentroSud.adapters.NewsAdapter;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.parsers.RSSNewsParser;
import air.it.softecspa.SisaCentroSud.rssreader.RSSFeed;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Hashtable;
import java.util.LinkedList;

/** Job 6: the current feed two a row upright and three sideways, Refresh, and another feed from Sections. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/** Runs the app until the list's first row shows the two titles in the two columns. */
	static boolean rowShows(AppHost host, final ListView list, final int id1, final String title1, final int id2, final String title2) {
		return host.pumpUntil(() -> {
			shadowOf(list).populateItems();
			View row = list.getChildAt(0);
			return row != null && title1.equals(((TextView) row.findViewById(id1)).getText().toString())
					&& title2.equals(((TextView) row.findViewById(id2)).getText().toString());
		}, 10000);
	}

	@Test
	public void feedItemsUprightAndSidewaysRefreshAndAnotherSection() {
		final AppHost host = new AppHost();
		HomeActivity home = home(host);
		// the menu leaves Editions, whose onDestroy closes the shared database: the next screens still read it
		EditionsActivity editions = tap(host, home.findViewById(R.id.edizioni_button), EditionsActivity.class);
		NewsActivity news = tap(host, editions.findViewById(R.id.news_button), NewsActivity.class);
		// Opening News from the Editions menu destroys Editions, and the later screens must still
		// read the database that Editions closes in its onDestroy.
		assertTrue(editions.isDestroyed());
		assertEquals("Notizie", text(news, R.id.nav_title));
		assertTrue(news.getListAdapter() instanceof NewsAdapter);
		assertTrue(rowShows(host, news.getListView(), R.id.news_title_left, "Nuovo terminal al porto", R.id.news_title_right, "Lavori sulla statale"));

		// sideways, as the app handles it (configChanges): three a row
		RuntimeEnvironment.setQualifiers("+land");
		news.onConfigurationChanged(news.getResources().getConfiguration());
		assertTrue(news.getListAdapter() instanceof News3ElementsAdapter);
		assertTrue(rowShows(host, news.getListView(), R.id.news_title_left, "Nuovo terminal al porto", R.id.news_title_center, "Lavori sulla statale"));
		RuntimeEnvironment.setQualifiers("+port");
		news.onConfigurationChanged(news.getResources().getConfiguration());
		assertTrue(news.getListAdapter() instanceof NewsAdapter);

		// Refresh reloads the feed from the network and rebuilds the rows
		final ListAdapter before = news.getListAdapter();
		// nav_left is Refresh on this screen; the wait ends when a new adapter has been set.
		news.findViewById(R.id.nav_left).performClick();
		assertTrue(host.pumpUntil(() -> news.getListAdapter() != before, 10000));
		assertTrue(rowShows(host, news.getListView(), R.id.news_title_left, "Nuovo terminal al porto", R.id.news_title_right, "Lavori sulla statale"));

		// nav_right opens the Sections list, whose second of two rows is the Sport feed.
		SezioniNewsActivity sections = tap(host, news.findViewById(R.id.nav_right), SezioniNewsActivity.class);
		ListView feeds = sections.getListView();
		shadowOf(feeds).populateItems();
		assertEquals(2, feeds.getAdapter().getCount());
		assertEquals("Sport", ((TextView) feeds.getChildAt(1).findViewById(R.id.result_details_1)).getText().toString());
		shadowOf(feeds).performItemClick(1);
		// The wait ends only when a NewsActivity other than the first one is current; choosing a
		// feed opens a new News screen and destroys Sections.
		assertTrue(host.pumpUntil(() -> host.current() instanceof NewsActivity && host.current() != news, 10000));
		NewsActivity sport = (NewsActivity) host.current();
		assertTrue(sections.isDestroyed());
		assertEquals("Sport", text(sport, R.id.nav_title));
		assertTrue(rowShows(host, sport.getListView(), R.id.news_title_left, "Vittoria in trasferta", R.id.news_title_right, "Maratona cittadina"));

		// Refresh there loads the first feed again: the title and the items are that feed's
		final ListAdapter sportItems = sport.getListAdapter();
		sport.findViewById(R.id.nav_left).performClick();
		assertTrue(host.pumpUntil(() -> sport.getListAdapter() != sportItems, 10000));
		assertEquals("Notizie", text(sport, R.id.nav_title));
		assertTrue(rowShows(host, sport.getListView(), R.id.news_title_left, "Nuovo terminal al porto", R.id.news_title_right, "Lavori sulla statale"));
	}

	@Test
	public void itemsLoadedWhileAwayAreShownOnReturn() {
		// With no items, the screen starts without an adapter; items set later must be picked up
		// on the next resume.
		CurrentState.rssItems = null;
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		RSSItem item = new RSSItem();
		item.setTitle("Nuovo terminal al porto");
		CurrentState.rssItems = new LinkedList<RSSItem>();
		CurrentState.rssItems.add(item);
		news.pause().resume();
		assertNotNull(news.get().getListAdapter());
	}

	@Test
	public void aRecycledRowsEmptiedColumnGetsNoLateImageOfItsEarlierItem() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// three items, so the second row has no right one; the first row's view is bound to the
		// second row before the first row's images have come
		LinkedList<RSSItem> three = new LinkedList<RSSItem>();
		// The image URLs point at the catalogue stub that startServers set on AppHost before this
		// test.
		for (String image : new String[] { "news1.png", "art3.png", "news2.png" }) {
			RSSItem item = new RSSItem();
			item.setText("Testo");
			item.setImageUrl(AppHost.catalogue.baseUrl() + "files/img/" + image);
			three.add(item);
		}
		NewsAdapter adapter = new NewsAdapter(news, three);
		// Row 0's view is passed back as convertView for row 1, as list recycling does; with two
		// items a row, row 1 holds only item 2, so its right-hand column must be emptied.
		View row = adapter.getView(1, adapter.getView(0, null, news.getListView()), news.getListView());
		// A fresh AppHost is used only to pump for 1.5 seconds, so that the image loads started
		// for row 0 can finish.
		new AppHost().pump(1500);
		assertEquals("", ((TextView) row.findViewById(R.id.news_text_right)).getText().toString());
		// emptied: setImageBitmap(null) leaves a drawable without a bitmap
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.news_image_right)).getDrawable()).getBitmap());
	}

	@Test
	public void theFeedParserReadsTheFeedsContentTagDropsABrokenFeedAndSortsByDate() throws Exception {
		RSSNewsParser parser = new RSSNewsParser();
		Hashtable<String, String> tags = new Hashtable<String, String>();
		// TAG_CONTENT_KEY selects which item tag becomes the description; with summary selected,
		// the description tag is ignored.
		tags.put(RSSNewsParser.TAG_CONTENT_KEY, "summary");
		RSSFeed feed = parser.doParse("<rss><channel><item><title>T</title><summary>Il testo</summary><description>altro</description></item></channel></rss>",
				RuntimeEnvironment.getApplication(), tags);
		assertEquals("Il testo", feed.getRssItems().get(0).getDescription());
		tags.put(RSSNewsParser.TAG_CONTENT_KEY, "description");
		// Truncated XML makes doParse return null instead of a partial feed.
		assertNull(parser.doParse("<rss><channel><item>", RuntimeEnvironment.getApplication(), tags));

		RSSItem march = new RSSItem();
		march.setPubDate("05 marzo");
		RSSItem february = new RSSItem();
		february.setPubDate("20 febbraio");
		// Items compare by their Italian day-and-month dates, so 05 marzo comes after 20 febbraio
		// and the comparison is positive.
		assertTrue(march.compareTo(february) > 0);
	}
}
