/*
 * Sends a search to the server and lists what comes back. The keyboard's search action sends the
 * typed text as the only parameter of a CallHelper search, and the completion callback reads the
 * penem-* fields from the Operation's result map. Only a penem-result of "ok" gets its entity-data
 * parsed into rows, and those rows replace the list adapter. Any other outcome, or an exception
 * while parsing, is only logged and leaves the current list on screen.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.FindAdapter;
import air.it.softecspa.SisaCentroSud.connections.CallHelper;
import air.it.softecspa.SisaCentroSud.connections.Operation;
import air.it.softecspa.SisaCentroSud.parsers.SearchResponseParser;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search screen, opened from the reader: the text typed in search_edit_text goes to
 * CallHelper.search, and the parsed results are listed through FindAdapter.
 */
public class FindActivity extends ListActivity {
	private static final String TAG = "FindActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_layout);

		EditText searchText = (EditText) findViewById(R.id.search_edit_text);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so the text view keeps its default handling
				// of them.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				search(v.getText().toString());
				return true;
			}
		});
	}

	private void search(String text) {
		// Each search builds its own helper and its own callback.
		CallHelper helper = new CallHelper();
		helper.setCallBack(new CallHelper.NotifyCompletionCallback() {

			@Override
			public void operationCompleted(Operation o) {
				String responseCode = o.getResults().get("penem-returncode");
				String result = o.getResults().get("penem-result");
				String message = o.getResults().get("penem-returnmessage");

				// The check is null-safe: a missing penem-result counts as a failure and goes to
				// the log branch.
				if (result != null && result.equals("ok")) {
					try {
						ArrayList<HashMap<String, String>> found = new SearchResponseParser().doParser(o.getResults().get("entity-data"));
						// A null parse result keeps the previous adapter, while an empty list
						// replaces it with an empty one.
						if (found != null)
							setListAdapter(new FindAdapter(FindActivity.this, found));
					} catch (Exception e) {
						// The "" + prefix turns a null message into the text "null", because Log
						// rejects a null message.
						Log.e(TAG, "" + e.getMessage());
					}
				} else {
					Log.e("SEARCH ERROR", responseCode + " - " + result + ": " + message);
				}
			}
		});
		helper.search(new String[] { text });
	}
}
