/*
 * Two checks of the search. One goes through the UI: it opens an edition in the reader with
 * ReaderTest.openEdition, taps the reader's search button, submits a word and reads back the
 * single result row. The other passes a small XML response straight to SearchResponseParser and
 * checks how an array field is joined.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.parsers.SearchResponseParser;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.ReaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** Job 14: a search from the reader lists the page whose caption holds the word. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Test
	public void captionWordFindsItsPage() {
		final AppHost host = new AppHost();
		ReaderTest.openEdition(host).search.performClick();
		assertTrue(host.pumpUntil(() -> host.current() instanceof FindActivity, 5000));
		FindActivity find = (FindActivity) host.current();
		EditText text = (EditText) find.findViewById(R.id.search_edit_text);
		text.setText("porto");
		// Submits the search the way the keyboard's search key does, through the editor action, so
		// no button is tapped.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = find.getListView();
		// The list has no adapter until the results arrive, so the test waits for one for up to 10
		// seconds.
		assertTrue(host.pumpUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(1, list.getAdapter().getCount());
		// Calling getView with a null convertView builds the row directly, so the list does not
		// need to be laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Il porto di Napoli", ((TextView) row.findViewById(R.id.result_details_1)).getText().toString());
		assertEquals("newspaper - Vetrina di Primavera - Editore Demo - page 2",
				((TextView) row.findViewById(R.id.result_details_2)).getText().toString());
	}

	@Test
	public void anArrayFieldKeepsEachOfItsValues() throws Exception {
		ArrayList<HashMap<String, String>> docs = new SearchResponseParser().doParser("<response><result name=\"response\" numFound=\"1\" start=\"0\">"
				+ "<doc><arr name=\"style\">\n <str>Cronaca</str>\n <str>Porto</str>\n</arr></doc></result></response>");
		// The str values of an arr element are joined in document order with ", ", and the
		// whitespace between the tags is left out of the result.
		assertEquals("Cronaca, Porto", docs.get(0).get("style"));
	}
}
