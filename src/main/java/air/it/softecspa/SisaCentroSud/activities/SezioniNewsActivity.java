/*
 * Lists every row of the local "feed" table and opens the chosen news feed. A tap reads the title
 * and URL from the row's text views and refuses offline access when no XML is stored for that URL.
 * Otherwise it calls Controller.loadNews with the URL looked up from the row's view tag. The
 * DownloadCallback shows and hides a spinner on the UI thread, and on completion starts
 * NewsActivity with the title and URL, then finishes this activity. finish closes the list cursor.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.SezioniNewsAdapter;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.model.DownloadCallback;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class SezioniNewsActivity extends ListActivity {
	
	/**
	 * The list of this ListActivity, set in onCreate.
	 */
	private ListView lv;
	/**
	 * Spinner for dialog id 0, shown by commitShowDialog and removed by commitDismissDialog.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_layout);		
		lv = getListView();
		lv.setTextFilterEnabled(true);
		
		lv.setAdapter(new SezioniNewsAdapter(this, getAllFeeds()));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Title and URL come from the tapped row's views, not the cursor, so the adapter
				// must fill result_details_1 and result_details_2. They are final because the
				// callback reads them after the download.
				final String newsSectionTitle = ((TextView) view.findViewById(R.id.result_details_1)).getText().toString();
				final String newsSectionUrl = ((TextView) view.findViewById(R.id.result_details_2)).getText().toString();
				
				boolean is_offline_mode = !Utils.isNetworkAvailable(SezioniNewsActivity.this, null);
				// Offline and nothing stored for this URL: show a toast and stay on the list.
				// Online, the tap continues even without stored XML.
				if (is_offline_mode && getXmlFeedFromUrl(newsSectionUrl) == null) {
					Toast toast = Toast.makeText(SezioniNewsActivity.this, getString(R.string.feed_not_available), Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// The row's view tag is cast to String and used as the feed id to look the URL up
				// again, so the adapter must set a String tag or the cast throws. The offline flag
				// computed above is passed along as well.
				Controller.loadNews(getUrlOfFeedWithId((String)view.getTag()), new DownloadCallback() {

					@Override
					public void onComplete() {
						Intent intent = new Intent(SezioniNewsActivity.this, NewsActivity.class);
						intent.putExtra("news_section_title", newsSectionTitle);
						intent.putExtra("news_section_url", newsSectionUrl);
						startActivity(intent);
						// Finishing here runs the overridden finish(), which closes the list
						// cursor.
						SezioniNewsActivity.this.finish();
					}

					@Override
					public void commitShowDialog() {
						// showDialog must run on the UI thread; posting through runOnUiThread lets
						// the callback be invoked from any thread.
						SezioniNewsActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								SezioniNewsActivity.this.showDialog(0);
							}
						});
					}

					@Override
					public void commitDismissDialog() {
						SezioniNewsActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// dismissDialog(0) throws if dialog 0 was never shown, so
								// commitShowDialog must come before this.
								SezioniNewsActivity.this.dismissDialog(0);
							}
						});
					}

					@Override
					public boolean hasBeenCanceled() {
						// Never reports cancellation; this screen offers no way to cancel the
						// load.
						return false;
					}

				}, is_offline_mode);

			}
		});
		
		initNavigationBar();
	}

	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog; any other id returns null.
		switch (id) {
	      case 0:
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getString(R.string.downloading_news));
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        return mProgressDialog;
	      default:
	        return null;
		}
	}
	
	/**
	 * Same navigation setup as the article sections screen: both side buttons hidden, title set to
	 * the sections label.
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
		// Closes the adapter's cursor. The cast requires the adapter from onCreate to be a
		// CursorAdapter.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((CursorAdapter) getListView().getAdapter()).getCursor().close();
			}

		});
		
		super.finish();
	}
	
	/**
	 * Returns an open cursor over every row of "feed" with no filter. The "id" column is aliased
	 * to _id so the adapter gets row ids; the caller owns the cursor.
	 */
	private Cursor getAllFeeds() {
		
		String FEED_TABLE = "feed";
		
		String _ID = "_id";
		String SECTION = "section";
		String TITLE = "title";
		String DATE_TAG = "date_tag";
		String AUTHOR_TAG = "author_tag";
		String URL = "url";
		String IMAGE_URL_LOCATION = "image_url_location";
		
		String[] projection = new String[] {
								_ID,
								SECTION,
								TITLE,
								DATE_TAG,
								AUTHOR_TAG,
								URL,
								IMAGE_URL_LOCATION
							};
		
		HashMap<String, String> aliasMap = new HashMap<String, String>();
		aliasMap.put(_ID, FEED_TABLE + ".id AS " + _ID);
		aliasMap.put(SECTION, FEED_TABLE + "." + SECTION + " AS " + SECTION);
		aliasMap.put(TITLE, FEED_TABLE + "." + TITLE + " AS " + TITLE);
		aliasMap.put(DATE_TAG, FEED_TABLE + "." + DATE_TAG + " AS " + DATE_TAG);
		aliasMap.put(AUTHOR_TAG, FEED_TABLE + "." + AUTHOR_TAG + " AS " + AUTHOR_TAG);
		aliasMap.put(URL, FEED_TABLE + "." + URL + " AS " + URL);
		aliasMap.put(IMAGE_URL_LOCATION, FEED_TABLE + "." + IMAGE_URL_LOCATION + " AS " + IMAGE_URL_LOCATION);
		
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(FEED_TABLE);
		qb.setProjectionMap(aliasMap);

		Cursor results = qb.query(	MainApplication.getRepository().getReadableDatabase(),	
								projection,
								null,
								null,
								null,
								null,
								null);
		
		
		return results;
	}
	
	/**
	 * Returns the url of the feed row with this id, or "" (not null) when no row matches; with no
	 * match, "" is what reaches loadNews. If several rows match, the last one wins.
	 */
	private String getUrlOfFeedWithId(String feedId) {
		String url = "";
		
		String SECTION_TABLE = "feed";
		
		String FEED_URL = "url";
		String FEED_ID = "id";
		
		
		String[] projection = new String[] {FEED_URL, FEED_ID};
		String selection = SECTION_TABLE + "."
				+ FEED_ID + " == ?";
		String[] selectionArgs = new String[] {String.valueOf(feedId)};
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SECTION_TABLE);		
		
		Cursor c = qb.query(	MainApplication.getRepository().getReadableDatabase(), 
								projection, 
								selection, 
								selectionArgs, 
								null, 
								null, 
								null);
				
		if (c != null) {
			if(c.moveToFirst()) {
				do{
					url = c.getString(c.getColumnIndex(FEED_URL));
				}while(c.moveToNext());
			}
		}
		
		c.close();
		
		return url;
	}

	/**
	 * Returns the stored feed_xml_string for this URL, or null when no row matches or the column
	 * is null. The click listener reads null as unavailable offline.
	 */
	private String getXmlFeedFromUrl(String feedUrl) {
		String result = null;
		
		String FEED_TABLE = "feed";
		
		String FEED_URL = "url";
		String FEED_XML_STRING = "feed_xml_string";
		
		
		String[] projection = new String[] {FEED_URL, FEED_XML_STRING};
		String selection = FEED_TABLE + "."
				+ FEED_URL + " == ?";
		String[] selectionArgs = new String[] {String.valueOf(feedUrl)};
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FEED_TABLE);		
		
		Cursor c = qb.query(	MainApplication.getRepository().getReadableDatabase(), 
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
