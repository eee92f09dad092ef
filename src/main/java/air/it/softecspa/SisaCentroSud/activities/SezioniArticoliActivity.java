/*
 * Lists the sections of one book from the local "section" table and returns the chosen section to
 * the activity that started this one. onCreate reads the "bookReference" extra and builds a cursor
 * over that book's rows for the list adapter. A tap looks up the row's feed URL and caption by id
 * and returns them with result code 222. Back returns 333 with no data. While offline, a tap is
 * refused unless the section's feed XML is stored locally. finish closes the adapter's cursor, so
 * the cursor lives exactly as long as the list.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.SezioniArticoliAdapter;
import air.it.softecspa.SisaCentroSud.commons.Utils;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class SezioniArticoliActivity extends ListActivity {
	
	/**
	 * The list of this ListActivity, set once in onCreate.
	 */
	private ListView lv;
	/**
	 * Spinner built by onCreateDialog for dialog id 0.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Book whose sections are shown. Every lookup binds it as a query argument, so a row id is
	 * matched only inside this book.
	 */
	private String bookReference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_layout);
		initNavigationBar();

		// getExtras() is not null-checked, so the starting Intent must carry a "bookReference"
		// extra or this line throws.
		bookReference = getIntent().getExtras().getString("bookReference");
				
		lv = getListView();

		lv.setTextFilterEnabled(true);
		// The cursor handed to the adapter stays open while the list is on screen; finish() is
		// where it is closed.
		lv.setAdapter(new SezioniArticoliAdapter(this, getAllArticleSectionsOfBook(bookReference)));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Connectivity is checked on each tap rather than once in onCreate, so a
				// connection that drops or returns while the list is open is taken into account.
				boolean is_offline_mode = !Utils.isNetworkAvailable(SezioniArticoliActivity.this, null);
				// Offline with no stored XML means the section cannot be shown: the user gets a
				// toast and the activity stays open. Online, the tap goes ahead even when nothing
				// is stored.
				if (is_offline_mode && getXmlFeedFromId(id, bookReference) == null) {
					Toast toast = Toast.makeText(SezioniArticoliActivity.this, getString(R.string.feed_not_available), Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				

		    	Log.d("", "CONTROLLO - position = " + position + " - id = " + id);		        
		        Intent returnIntent = new Intent();
		        // id is the adapter row id, which is the section's "id" column aliased to _id in
		        // getAllArticleSectionsOfBook, so it works directly as the lookup key. id+"" turns
		        // the long into the string query argument. Either extra is null if no row matches.
		        returnIntent.putExtra("articleSectionFeed", getSectionFeedOfBookWithId(bookReference, id+""));
		        returnIntent.putExtra("articleSectionCaption", getSectionCaptionOfBookWithId(bookReference, id+""));
		        // 222 means a section was chosen and 333 (onBackPressed) means none was, so the
		        // caller tells the outcomes apart by result code alone.
		        setResult(222, returnIntent);
		        finish();

			}

		});
	}

	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// An empty Intent with 333 tells the caller the user left without choosing.
		setResult(333, returnIntent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
	      case 0:
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getString(R.string.downloading_sections));
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        // Not cancelable, so Back cannot dismiss the spinner.
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        return mProgressDialog;
	      default:
	        return null;
		}
	}
	
	/**
	 * Hides both navigation buttons and sets the title. archive_layout must contain nav_left,
	 * nav_title and nav_right, or findViewById returns null and these calls throw.
	 */
	private void initNavigationBar() {
        Button left_btn = (Button) findViewById(R.id.nav_left);
        left_btn.setVisibility(View.GONE);
        
        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText(getString(R.string.sections));
        
        Button right_btn = (Button) findViewById(R.id.nav_right);
        right_btn.setVisibility(View.GONE);

	}

	
	@Override
	public void finish() {
		// Called on the UI thread (from the click listener or onBackPressed), runOnUiThread runs
		// the close at once; from another thread it is queued. The cast requires the adapter set
		// in onCreate to be a CursorAdapter.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((CursorAdapter) getListView().getAdapter()).getCursor().close();
				
			}

		});
		
		super.finish();

	}
	
	/**
	 * Returns an open cursor over every section row of the given book. The table's "id" column is
	 * exposed as "_id", the name CursorAdapter reads row ids from. The caller owns the cursor; in
	 * this activity it is closed in finish.
	 */
	private Cursor getAllArticleSectionsOfBook(String bookReference) {
		
		String FEED_TABLE = "section";
		
		String _ID = "_id";
		String BOOK_REFERENCE = "book_reference";
		String CAPTION = "caption";
		String PAGE_NUMBERS = "page_numbers";
		String PAGE_IDS = "page_ids";
		String FEED_URL = "feed_url";

		
		String[] projection = new String[] {
								BOOK_REFERENCE,
								_ID,
								CAPTION,
								PAGE_NUMBERS,
								PAGE_IDS,
								FEED_URL
							};
		
		// "==" is SQLite equality, the same as "="; the book value is bound through the
		// placeholder, not pasted into the SQL.
		String selection = FEED_TABLE + "."
				+ BOOK_REFERENCE + " == ?";
		String[] selectionArgs = new String[] {String.valueOf(bookReference)};


		// The projection map rewrites each requested name into a qualified "section.x AS x"
		// expression. Only the _id entry renames a column (section.id becomes _id). A requested
		// column missing from the map would make the query throw.
		HashMap<String, String> aliasMap = new HashMap<String, String>();
		aliasMap.put(_ID, FEED_TABLE + ".id AS " + _ID);
		aliasMap.put(BOOK_REFERENCE, FEED_TABLE + "." + BOOK_REFERENCE + " AS " + BOOK_REFERENCE);
		aliasMap.put(CAPTION, FEED_TABLE + "." + CAPTION + " AS " + CAPTION);
		aliasMap.put(PAGE_NUMBERS, FEED_TABLE + "." + PAGE_NUMBERS + " AS " + PAGE_NUMBERS);
		aliasMap.put(PAGE_IDS, FEED_TABLE + "." + PAGE_IDS + " AS " + PAGE_IDS);
		aliasMap.put(FEED_URL, FEED_TABLE + "." + FEED_URL + " AS " + FEED_URL);
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FEED_TABLE);
		qb.setProjectionMap(aliasMap);

		Cursor results = qb.query(MainApplication.getRepository().getReadableDatabase(),	
								projection,
								selection,
								selectionArgs,
								null,
								null,
								null);
		
		
		return results;
	}

	/**
	 * Returns the feed_url of the section with the given row id in the given book, or null when no
	 * row matches.
	 */
	private String getSectionFeedOfBookWithId(String bookReference, String id) {
		String feed = null;
		
		String FEED_TABLE = "section";
		
		String BOOK_REFERENCE = "book_reference";
		// The raw column "id" is used here, not the "_id" alias, because this query sets no
		// projection map.
		String _ID = "id";
		String CAPTION = "caption";
		String PAGE_NUMBERS = "page_numbers";
		String PAGE_IDS = "page_ids";
		String FEED_URL = "feed_url";

		
		String[] projection = new String[] {
								BOOK_REFERENCE,
								_ID,
								CAPTION,
								PAGE_NUMBERS,
								PAGE_IDS,
								FEED_URL
							};
		
		String selection = FEED_TABLE + "."
				+ BOOK_REFERENCE + " == ?"
				+ " AND "
				+ FEED_TABLE + "."
				+ _ID + " == ?";
		String[] selectionArgs = new String[] {String.valueOf(bookReference), String.valueOf(id)};
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FEED_TABLE);
		
		Cursor c = qb.query(	MainApplication.getRepository().getReadableDatabase(), 
								projection, 
								selection, 
								selectionArgs, 
								null, 
								null, 
								null);
		
		// Every matching row is read and each overwrites feed, so if several rows match, the value
		// from the last one is returned.
		if (c != null) {
			if(c.moveToFirst()) {
				do{
					feed = c.getString(c.getColumnIndex(FEED_URL));
				}while(c.moveToNext());
			}
		}
		
		// Closed before returning, so the lookup holds no cursor afterwards.
		c.close();
		
		return feed;
		
	}
/**
 * Same query as getSectionFeedOfBookWithId, but returns the caption column; null when no row
 * matches, and the last row wins if several do.
 */
private String getSectionCaptionOfBookWithId(String bookReference, String id) {
		
		String caption = null;
		
		String FEED_TABLE = "section";
		
		String BOOK_REFERENCE = "book_reference";
		String _ID = "id";
		String CAPTION = "caption";
		String PAGE_NUMBERS = "page_numbers";
		String PAGE_IDS = "page_ids";
		String FEED_URL = "feed_url";

		
		String[] projection = new String[] {
								BOOK_REFERENCE,
								_ID,
								CAPTION,
								PAGE_NUMBERS,
								PAGE_IDS,
								FEED_URL
							};
		
		String selection = FEED_TABLE + "."
				+ BOOK_REFERENCE + " == ?"
				+ " AND "
				+ FEED_TABLE + "."
				+ _ID + " == ?";
		String[] selectionArgs = new String[] {String.valueOf(bookReference), String.valueOf(id)};
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FEED_TABLE);
		
		Cursor c = qb.query(	MainApplication.getRepository().getReadableDatabase() , 
								projection, 
								selection, 
								selectionArgs, 
								null, 
								null, 
								null);
		
		if (c != null) {
			if(c.moveToFirst()) {
				do{
					caption = c.getString(c.getColumnIndex(CAPTION));
				}while(c.moveToNext());
			}
		}
		
		c.close();
		
		return caption;
		
	}
	
	/**
	 * Returns the stored feed_xml_string of the section, or null when no row matches or the column
	 * is null. onItemClick reads null as "nothing available offline". The parameter order here is
	 * id first, then book.
	 */
	private String getXmlFeedFromId(long feedId, String bookId) {
		String result = null;
		
		String FEED_TABLE = "section";
		
		String FEED_XML_STRING = "feed_xml_string";
		String _ID = "id";
		String BOOK_REFERENCE = "book_reference";
		
		String[] projection = new String[] {FEED_XML_STRING};
		String selection = FEED_TABLE + "."
				+ _ID + " == ?"
				+ " AND "
				+ FEED_TABLE + "."
				+ BOOK_REFERENCE + " == ?";
		// Values must follow the order of the ? placeholders: id first, then book reference.
		String[] selectionArgs = new String[] {String.valueOf(feedId), String.valueOf(bookId)};
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FEED_TABLE);		
		
		Cursor c = qb.query(	MainApplication.getRepository().getReadableDatabase() , 
								projection, 
								selection, 
								selectionArgs, 
								null, 
								null, 
								null);
		
		if (c != null) {
			if(c.moveToFirst()) {
				do{
					result = c.getString(c.getColumnIndex(FEED_XML_STRING));
				}while(c.moveToNext());
			}
		}
		
		c.close();
		
		return result;
	}


		
	
}
