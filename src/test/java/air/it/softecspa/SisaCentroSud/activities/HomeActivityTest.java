/*
 * Robolectric tests of Home that run against a temporary copy of the sample catalogue, so that one
 * test can edit feed and booklist files on disk. The first test checks the covers and the news,
 * the start of a news item, and the screen that each menu button asks for. The second test edits
 * the catalogue and moves Robolectric's clock past 30 minutes. It then expects Home, on its
 * return, to fetch again, show the new news and the changed cover title, and advance the
 * refresh_timer preference. The copy is made once per class, so the edits stay in place for any
 * test that runs after the refresh test.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CatalogueServer;
import stubs.DmServer;

/**
 * Job 2: Home after the first start: the showcase covers and the first feed's news, a news tap, the
 * menu's screens, and the refresh after 30 minutes. The activities are instrumented so that their
 * System.currentTimeMillis() runs on Robolectric's clock, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "air.it.softecspa.SisaCentroSud.activities")
public class HomeActivityTest {
	/**
	 * The catalogue copy that the stub server serves; it is set once in servers() and shared by
	 * both tests.
	 */
	private static Path content;

	@BeforeClass
	public static void servers() throws Exception {
		// the catalogue replacement serves a copy of the sample content, which the refresh test changes
		content = AppHost.copyOfCatalogue();
		// Both stubs are stored on AppHost before startServers runs; the catalogue stub serves the
		// editable copy, and the DM stub serves the stubs/dm folder.
		AppHost.catalogue = CatalogueServer.start(content.toFile(), 0);
		AppHost.dm = DmServer.start(new File("stubs/dm"), 0);
		AppHost.startServers();
	}

	/**
	 * Collects one text for each child of the strip, in child order; every child must contain a
	 * TextView with the given id.
	 */
	private static List<String> texts(ViewGroup strip, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++)
			texts.add(((TextView) strip.getChildAt(i).findViewById(id)).getText().toString());
		return texts;
	}

	/** The start of the given screen among those asked for since the host last ran them. */
	private static Intent started(AppHost host, Class<?> screen) {
		Intent started = null;
		for (Intent next = shadowOf(host.app).getNextStartedActivity(); next != null; next = shadowOf(host.app).getNextStartedActivity())
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
				started = next;
		assertTrue(screen.getSimpleName(), started != null);
		return started;
	}

	private static HomeActivity home(final AppHost host) {
		// Home is expected as the second screen shown after launch, so the helper waits until more
		// than one screen has been shown and takes index 1.
		assertTrue(host.pumpUntil(() -> host.shown.size() > 1, 30000));
		return (HomeActivity) host.shown.get(1);
	}

	@Test
	public void homeShowsCoversAndFirstFeedNewsOpensATappedItemAndTheMenuStartsEachScreen() {
		final AppHost host = new AppHost().launch();
		HomeActivity home = home(host);
		ViewGroup covers = (ViewGroup) home.findViewById(R.id.coversChildren);
		assertEquals(Arrays.asList("Vetrina di Primavera", "Sponsor Estate"), texts(covers, R.id.home_item_title));
		for (int i = 0; i < covers.getChildCount(); i++)
			assertEquals(View.VISIBLE, covers.getChildAt(i).findViewById(R.id.home_item_download_marker).getVisibility());
		final ViewGroup news = (ViewGroup) home.findViewById(R.id.newsChildren);
		// The news is loaded after the covers, so the test waits up to 10 seconds for both items.
		assertTrue(host.pumpUntil(() -> news.getChildCount() == 2, 10000));
		assertEquals(Arrays.asList("Nuovo terminal al porto", "Lavori sulla statale"), texts(news, R.id.news_title));

		// a tap, and each menu button, asks for its screen (the screens are tested on their own)
		news.getChildAt(1).performClick();
		Intent read = started(host, InsideNewsActivity.class);
		// The position extra indexes CurrentState.rssItems; tapping the second child gives
		// position 1, the second feed item.
		assertEquals("Lavori sulla statale", CurrentState.rssItems.get(read.getIntExtra("position", -1)).getTitle());
		// Parallel arrays with one entry per button: the screen class and an optional "key=value"
		// string extra that the start must carry; null means no extra is checked.
		int[] buttons = { R.id.edizioni_button, R.id.sponsor_button, R.id.video_button, R.id.news_button, R.id.siamo_button };
		Class<?>[] screens = { EditionsActivity.class, EditionsActivity.class, WebContentActivity.class, NewsActivity.class, WebContentActivity.class };
		String[] extras = { "departFolder=" + Constants.FOLDER_VETRINA, "departFolder=" + Constants.FOLDER_SPONSOR, "button=video", null, "button=chisiamo" };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent started = started(host, screens[i]);
			if (extras[i] != null) {
				String[] kv = extras[i].split("=");
				assertEquals(kv[1], started.getStringExtra(kv[0]));
			}
		}
	}

	@Test
	public void thirtyMinutesLaterHomeFetchesTheCatalogueAndTheFeedsAgainAndShowsTheNewNews() throws Exception {
		final AppHost host = new AppHost().launch();
		final HomeActivity home = home(host);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// The time of the first refresh, read before the clock moves; a default of 0 means the
		// preference has not been written yet.
		long firstRefresh = prefs.getLong("refresh_timer", 0);
		final ViewGroup news = (ViewGroup) home.findViewById(R.id.newsChildren);
		assertTrue(host.pumpUntil(() -> news.getChildCount() == 2, 10000));

		// the catalogue's first feed gets a new item and an edition a new title
		Path feed = content.resolve("files/feeds/news1.xml");
		// replaceFirst puts the new item before the first existing item, so it becomes the feed's
		// first entry, which the expected order below reflects.
		Files.write(feed, new String(Files.readAllBytes(feed), StandardCharsets.UTF_8).replaceFirst("<item>",
				"<item><title>Nuove rotte dal porto</title><link>http://www.publisher.example/notizie/3</link><description>Tre nuove rotte.</description>"
						+ "<pubDate>Tue, 05 Mar 2024 08:00:00 +0100</pubDate></item>\n<item>").getBytes(StandardCharsets.UTF_8));
		Path booklist = content.resolve("producers/48/booklist.xml");
		Files.write(booklist, new String(Files.readAllBytes(booklist), StandardCharsets.UTF_8).replace("Sponsor Estate", "Sponsor Autunno")
				.getBytes(StandardCharsets.UTF_8));

		// the engine's registration check (its stand-in always refuses) comes over Home: the test
		// begins behind it. Home comes back before 30 minutes: no refresh.
		assertTrue(host.pumpUntil(() -> host.current() instanceof ServiceInformationActivity, 20000));
		// Closing the registration screen and pumping brings Home back, and the unchanged timer
		// shows that a return before 30 minutes does not refresh.
		host.current().finish();
		host.pump(0);
		assertTrue(host.current() == home);
		assertEquals(firstRefresh, prefs.getLong("refresh_timer", 0));

		// Chi siamo, and back to Home 31 minutes later
		home.findViewById(R.id.siamo_button).performClick();
		// Pumping lets the Chi siamo screen come up, so that host.current() below is that screen
		// and not Home.
		host.pump(0);
		// Moves the clock 31 minutes on, one minute past the 30-minute threshold; this affects the
		// activities only because the Config annotation instruments their clock calls.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
		host.current().findViewById(R.id.home_button).performClick();
		assertTrue(host.pumpUntil(() -> news.getChildCount() == 3, 20000));
		assertEquals(Arrays.asList("Nuove rotte dal porto", "Nuovo terminal al porto", "Lavori sulla statale"), texts(news, R.id.news_title));
		final ViewGroup covers = (ViewGroup) home.findViewById(R.id.coversChildren);
		assertTrue(host.pumpUntil(() -> texts(covers, R.id.home_item_title).contains("Sponsor Autunno"), 10000));
		// Once the refresh has ended, no loading dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 1800000 ms is 30 minutes; because the clock moved by 31 minutes, the new stored time
		// must be at least that much later than the first one.
		assertTrue(prefs.getLong("refresh_timer", 0) >= firstRefresh + 1800000L);
	}
}
