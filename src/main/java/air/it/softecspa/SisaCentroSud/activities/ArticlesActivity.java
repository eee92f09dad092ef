/*
 * Shows the articles of one section of a book, in rows of two items in portrait and three in
 * landscape. onCreate takes the section feed from the intent extras. Without one and with a
 * network connection, it downloads the book's sections XML, parses it into the database and reads
 * the first section's feed_url. Any articles already held in CurrentState are shown at once, and
 * Controller.loadArticlesSection then fetches the section through a DownloadCallback that rebuilds
 * the list on the UI thread, shows and hides progress dialog 0, and closes the screen on cancel.
 * Picking another section in SezioniArticoliActivity comes back through onActivityResult, which
 * finishes this instance and starts a new one with that section's extras. When offline, it first
 * caches the section's stored XML in the books table.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.Articles3ElementsAdapter;
import air.it.softecspa.SisaCentroSud.adapters.ArticlesAdapter;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.model.DownloadCallback;
import air.it.softecspa.SisaCentroSud.parsers.BooksectionsParser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 *
 * This activity show to the user all the articles
 * relative to the selected chapter
 */

public class ArticlesActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Assigned in initNavigationBar, so that call must come before any setText on the title.
	 */
	private TextView title;
	
	//Dialog
	private ProgressDialog mProgressDialog;
	
	/**
	 * Kept so a restart for another section can pass the same sections URL back in the intent.
	 */
	private String currentBookSectionsUrl;
	/**
	 * Parsed from the String extra "book_id" and used as the key for section and books table
	 * queries.
	 */
	private int currentBookId;
	
	
	//Gestione dei codici di ritorno
	public static final int REQUEST_CODE_FOR_SECTION = 111;
	/**
	 * These result codes are only meaningful together with REQUEST_CODE_FOR_SECTION in
	 * onActivityResult.
	 */
	public static final int RESPONSE_CODE_FOR_SECTION_OK = 222;
	public static final int RESPONSE_CODE_FOR_SECTION_BAD = 333;
	
	//Gestione modalità offline
	public static boolean isOfflineMode;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		//caricare layout
		setContentView(R.layout.articles_layout);
		
		//inizializzare navigation bar
		initNavigationBar();
		// Updates the shared static flag. onActivityResult computes its own local copy instead of
		// reading this one.
		isOfflineMode = !Utils.isNetworkAvailable(this, null);
		
        
        // Removing the divider drawable and then setting a height of 20 leaves a blank gap between
        // rows with no line drawn.
        getListView().setDivider(null);
        getListView().setDividerHeight(20);
        
        String currentSectionTitle = "";
        // Stays null when there is no extra and no network, and the null is then passed on to
        // loadArticlesSection.
        String currentSectionFeed = null;
        
        
		/*Se riceve riceve un extra, significa che l'activity si riferisce ad una determinata sezione, recuperato tramite un intent, che prende nome articleSectionFeed
         *Se riceve un bundle vuoto, significa che l'activity si riferisce al primo capitolo
         * */
        if (getIntent().hasExtra("articleSectionFeed")) {
        	
        	Log.d("", "CONTROLLO INTENT EXTRA: " + getIntent().getExtras().getString("articleSectionFeed"));
        	
        	currentSectionFeed = getIntent().getExtras().getString("articleSectionFeed");
        	currentSectionTitle = getIntent().getExtras().getString("articleSectionCaption");
        	
        	title.setText(currentSectionTitle);
        	
        	currentBookSectionsUrl = (String) getIntent().getExtras().get("sections_url");
        	// A missing or non-numeric "book_id" makes Integer.parseInt throw
        	// NumberFormatException here.
        	currentBookId = Integer.parseInt((String) getIntent().getExtras().get("book_id"));
        	
        }else{
        	Log.d("", "CONTROLLO INTENT NO EXTRA!!!");
        	
        	
        	
        	// Even without a section, the caller must still supply "sections_url" and "book_id".
        	currentBookSectionsUrl = (String) getIntent().getExtras().get("sections_url");
        	currentBookId = Integer.parseInt((String) getIntent().getExtras().get("book_id"));
        	
            
        	// Only the online path fetches sections. Offline, the code goes straight to loading
        	// with a null feed.
        	if (Utils.isNetworkAvailable(this, null)) {
	        	/*Se la connessione è disponibile*/
	            	
	            //Ottenere stringa xml della lista delle sezioni
	        	String booksectionsXmlString;
	            	
	            try {
					booksectionsXmlString = Utils.getXmlStringFromXmlUrl(currentBookSectionsUrl);
					
					Log.d("", "booksectionsXmlString: " + booksectionsXmlString);
					
				} catch (Exception e) {
					Toast toast = Toast.makeText(this, getString(R.string.no_articles_found), Toast.LENGTH_SHORT);
					toast.show();
					
					// finish() does not stop onCreate, so the return is needed to skip the parse
					// and load steps that follow.
					finish();
	
					return;
				}
				
				//caricare dati stringa nel database
				BooksectionsParser booksectionsParser = new BooksectionsParser();
	            	
				try {
					// The section query below reads what this parse wrote for currentBookId, so
					// the parse has to succeed first.
					booksectionsParser.doParser(booksectionsXmlString, currentBookId);
				} catch (Exception e) {
					Toast toast = Toast.makeText(this, getString(R.string.no_articles_found), Toast.LENGTH_SHORT);
					toast.show();
					
					finish();
	
					return;
				}
				
					
				//recupera url_feed del primo capitolo dalla lista di tutte le sezioni
					
				Cursor sectionsCursor = getAllSectionOfBook(currentBookId);
				if(!sectionsCursor.moveToFirst()) {
					// a book with no sections has no articles to show
					Toast.makeText(this, getString(R.string.no_articles_found), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
					
				// The query has no ORDER BY, so the "first" section is simply the first row SQLite
				// returns for this book.
				currentSectionFeed = sectionsCursor.getString(sectionsCursor.getColumnIndex("feed_url"));
			}
            	
        }
        
        // Articles left in CurrentState from an earlier load are shown right away, before the new
        // download completes.
        if (CurrentState.sectionArticlesRssItems != null) {
        	if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
        		final ArticlesAdapter myClassAdapter = new ArticlesAdapter(ArticlesActivity.this, CurrentState.sectionArticlesRssItems);
        		setListAdapter(myClassAdapter);
        		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

        			@Override
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				// Each portrait row holds two items, so the flat index is row*2 plus the
        				// adapter's sideID at click time. For example, row 3 with sideID 1 gives
        				// item 7.
        				runOnClick(position*2 + myClassAdapter.sideID);

        			}
        		});
        	}else{
        		final Articles3ElementsAdapter articles3NewsAdapter = new Articles3ElementsAdapter (ArticlesActivity.this, CurrentState.sectionArticlesRssItems);
        		setListAdapter(articles3NewsAdapter);
        		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

        			@Override
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				// Each landscape row holds three items. For example, row 2 with sideID 2
        				// gives item 8.
        				runOnClick(position*3 + articles3NewsAdapter.sideID);
        			}
        		});
        	}
		}
        
            	// The offline flag is checked again at call time. The callback methods may run off
            	// the UI thread, which is why each one posts its view work through runOnUiThread.
            	Controller.loadArticlesSection(currentSectionFeed, "" + currentBookId, new DownloadCallback() {
            		
					@Override
					public void onComplete() {
						runOnUiThread(new Runnable() {		
							@Override
							public void run() {
				            	// Orientation is read again at completion, because the device may
				            	// have rotated during the download.
				            	if (ArticlesActivity.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				            		final ArticlesAdapter myClassAdapter = new ArticlesAdapter(ArticlesActivity.this, CurrentState.sectionArticlesRssItems);
				            		ArticlesActivity.this.setListAdapter(myClassAdapter);
				            		ArticlesActivity.this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				            			@Override
				            			public void onItemClick(AdapterView<?> parent, View view,
				            					int position, long id) {
				            				runOnClick(position*2 + myClassAdapter.sideID);

				            			}
				            		});
				            	}else{
				            		final Articles3ElementsAdapter articles3NewsAdapter = new Articles3ElementsAdapter (ArticlesActivity.this, CurrentState.sectionArticlesRssItems);
				            		ArticlesActivity.this.setListAdapter(articles3NewsAdapter);
				            		ArticlesActivity.this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				            			@Override
				            			public void onItemClick(AdapterView<?> parent, View view,
				            					int position, long id) {
				            				runOnClick(position*3 + articles3NewsAdapter.sideID);
				            			}
				            		});
				            	}
							}
						});

					}

					@Override
					public void commitShowDialog() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Goes through onCreateDialog(0), which creates and assigns
								// mProgressDialog.
								ArticlesActivity.this.showDialog(0);
							}

						});

					}

					@Override
					public void commitDismissDialog() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// mProgressDialog is null if dialog 0 was never created. Calling
								// dismissDialog for an id that was never shown throws
								// IllegalArgumentException, so both checks guard against that.
								if (mProgressDialog != null) {
									if (mProgressDialog.isShowing()) {
										ArticlesActivity.this.dismissDialog(0);
									}
								}
							}
						});
					}

					@Override
					public boolean hasBeenCanceled() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast toast = Toast.makeText(ArticlesActivity.this, getString(R.string.no_articles_found), Toast.LENGTH_SHORT);
								toast.show();
							}
						});
						
						// The toast is posted to the UI thread, but finish() runs directly on the
						// calling thread. The method always returns false.
						ArticlesActivity.this.finish();
						return false;
					}
				}, !Utils.isNetworkAvailable(this, null));
             
    }
    
    /**
     * Must run after setContentView, because the views are looked up in the inflated layout.
     */
    private void initNavigationBar() {
		//Inizializzo bottone sinistro
		Button left = (Button) findViewById(R.id.nav_left);
		left.setVisibility(View.GONE);
		//Inizializzo titolo corrente
		title = (TextView) findViewById(R.id.nav_title);
		title.setText(getString(R.string.Articles));
		//Inizializzo bottone destro
		Button right = (Button) findViewById(R.id.nav_right);
		right.setVisibility(View.VISIBLE);
		right.setText(getString(R.string.sections));
		// Clicks on the right-hand button go to onClick below, keyed by R.id.nav_right.
		right.setOnClickListener(this);
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.nav_right:

			/*Se premo sul pulsante SECTIONS apro una nuova Activity, attivando un Intent al quale invio il parametro
			 * per poter recuperare, attraverso una query, la lista delle sezion
			 * Al termine il controllo verrà restituito a questa Activity con un Intent che da questa direzione
			 * deve permettere di ricaricare la la lista
			 */
			Intent intent = new Intent(this, SezioniArticoliActivity.class);
			
			// The book id is passed as a String under "bookReference", not as an int.
			intent.putExtra("bookReference", "" + currentBookId);
			// The chosen section comes back through onActivityResult with
			// REQUEST_CODE_FOR_SECTION.
			startActivityForResult(intent, REQUEST_CODE_FOR_SECTION);
			break;


		default:
			break;
		} 
	}
    
    /* Gestione dei ritorni e quindi del codice di ritorno */
    @Override
    protected void onActivityResult (int  requestCode, int  resultCode, Intent data) {
    	// Only a section pick with the OK result is handled here. Any other result goes straight
    	// to super.
    	if ((requestCode == REQUEST_CODE_FOR_SECTION) && (resultCode == RESPONSE_CODE_FOR_SECTION_OK)) {
    		
    		// This local variable shadows the static isOfflineMode field.
    		boolean isOfflineMode = Utils.isNetworkAvailable(this, null) ? false : true;
    		
    		if (!isOfflineMode) {
        		final String sectionFeed = data.getExtras().getString("articleSectionFeed");
        		final String sectionCaption = data.getExtras().getString("articleSectionCaption");
        		final String _currentBookId = "" + currentBookId;
        		final String _currentBookSectionsUrl = currentBookSectionsUrl;
        		
        		// Instead of reloading in place, the activity finishes and starts a fresh
        		// instance. Because the new intent carries "articleSectionFeed", that instance
        		// takes the extras path in onCreate.
        		ArticlesActivity.this.finish();
    			
        		Intent intentForReload = new Intent(ArticlesActivity.this, ArticlesActivity.class);
    			intentForReload.putExtra("articleSectionFeed", sectionFeed);
    			intentForReload.putExtra("articleSectionCaption", sectionCaption);
    			intentForReload.putExtra("sections_url", _currentBookSectionsUrl);
    			intentForReload.putExtra("book_id", _currentBookId);
    			startActivity(intentForReload);
        		
        		
			}else if (isOfflineMode) {
				// Offline, a switch is allowed only if the section table already holds XML for
				// this book and feed. A null result leads to the "not connected" dialog instead.
				if ((xmlFeedIsPresentForBookAndSection("" + currentBookId, data.getExtras().getString("articleSectionFeed")))!=null) {
	        		final String sectionFeed = data.getExtras().getString("articleSectionFeed");
	        		final String sectionCaption = data.getExtras().getString("articleSectionCaption");
	        		final String _currentBookId = "" + currentBookId;
	        		final String _currentBookSectionsUrl = currentBookSectionsUrl;
	        		
	        		
	        		ContentValues contentValue = new ContentValues();
	        		contentValue.put("last_section_xml", xmlFeedIsPresentForBookAndSection("" + currentBookId, data.getExtras().getString("articleSectionFeed")));
	        		// currentBookId is an int, so it is concatenated directly into the quoted
	        		// WHERE clause.
	        		String selection = "books" + "." + "book_id" + " == '" + currentBookId + "'";
	        		
	        		// The cached section XML is copied into the book's last_section_xml column
	        		// before the restart.
	        		MainApplication.getRepository().getWritableDatabase().update("books", contentValue, selection, null);
            		
            		ArticlesActivity.this.finish();
        			
            		Intent intentForReload = new Intent(ArticlesActivity.this, ArticlesActivity.class);
        			intentForReload.putExtra("articleSectionFeed", sectionFeed);
        			intentForReload.putExtra("articleSectionCaption", sectionCaption);
        			intentForReload.putExtra("sections_url", _currentBookSectionsUrl);
        			intentForReload.putExtra("book_id", _currentBookId);
        			startActivity(intentForReload);
				}else{
					// Shows the "not connected" alert created by onCreateDialog(1234).
					showDialog(1234);
				}
    			
			}else{
				showDialog(1234);
			}
				
		}
    	// super is always called, whether or not the result was handled.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}
    
    
    /**
     * Called only when the activity handles configuration changes itself. It swaps between the
     * two- and three-item adapters without reloading data.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		/*aggiornare l'adapter in base al nuovo orientamento del display, se la pagina non è vuota, ovvero se esiste già una lista di articoli già recuperati e memorizzati in CurrentState 
		 * 
		 */
		if (CurrentState.sectionArticlesRssItems != null) {
			
			if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				final ArticlesAdapter myClassAdapter = new ArticlesAdapter(ArticlesActivity.this, CurrentState.sectionArticlesRssItems);
				setListAdapter(myClassAdapter);
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						runOnClick(position*2 + myClassAdapter.sideID);

					}
				});
			}else{
				final Articles3ElementsAdapter articles3NewsAdapter = new Articles3ElementsAdapter (ArticlesActivity.this, CurrentState.sectionArticlesRssItems);
				setListAdapter(articles3NewsAdapter);
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						runOnClick(position*3 + articles3NewsAdapter.sideID);
					}
				});
			}
		}
		
		// Called after the adapter swap, so the rebuilt list is already set when the framework
		// finishes the change.
		super.onConfigurationChanged(newConfig);
	}
    
    /*
       * METODO LEGATO A showDialog() di Activity
       * @param id
       * @return Dialog
       */
      @Override
      protected Dialog onCreateDialog(int id) {
          // Each id gets its own dialog: 0 is a non-cancelable spinner shown while loading, 1234
          // is the no-connection alert, and any other id returns null.
          Dialog dialog;
          AlertDialog.Builder builder;
          switch(id) {
              case 0:
            	  // mProgressDialog is stored so the dismiss callback can check it before calling
            	  // dismissDialog(0).
            	  mProgressDialog = new ProgressDialog(ArticlesActivity.this);
  		        mProgressDialog.setMessage(getString(R.string.downloading_sections));
  		        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  		        mProgressDialog.setCancelable(false);
  		        mProgressDialog.show();
  		        dialog = mProgressDialog;
                  break;
              case 1234:
                  builder = new AlertDialog.Builder(this);
                  builder.setTitle(getString(R.string.not_connected))
                         .setMessage(getString(R.string.this_app_require_wifi_or_mobile_connection))
                         .setCancelable(false)
                         .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                            	 // Only closes the alert. The user stays on the current section.
                            	 dismissDialog(1234);
                             }
                         });
                  dialog = builder.create();
                  break;
              default:
                  dialog = null;
          }

          return dialog;
      }
    
    
    /**
     * newPosition is the flat article index computed from the row and sideID, passed to
     * InsideArticlesActivity as the "position" extra.
     */
    public void runOnClick(int newPosition){
    	
    	Bundle b = new Bundle();
        b.putInt("position", newPosition);
        
        Intent intent = new Intent(ArticlesActivity.this, InsideArticlesActivity.class);
        intent.putExtras(b);
        
        startActivity(intent); //Make transition
    	
    }
    
    /**
     * Returns a cursor over this book's section rows. The caller owns the cursor, and it is empty
     * when the book has no sections.
     */
    private Cursor getAllSectionOfBook (int bookReference) {
		String meta[] = {"section",
				"book_reference",
				"id",
				"caption",
				"page_numbers",
				"page_ids",
				"feed_url"};
		
		String table = meta[0];
		String[] columns = {meta[1], meta[2], meta[3], meta[4], meta[5], meta[6]};
		// The id is quoted, so it is compared as text against book_reference.
		String selection = meta[0] + "." + meta[1] + " == " + "'" + bookReference + "'";

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor results = query.query(MainApplication.getRepository().getReadableDatabase(), columns, selection, null, null, null, null); 

		return results;
	}
    
    /**
     * Returns the stored feed_xml_string for a book and feed URL. If several rows match, the last
     * one read wins, and null means none matched.
     */
    private String xmlFeedIsPresentForBookAndSection (String bookId, String feedUrl) {
    	String xmlResult = null;
    	
    	String meta[] = {"section",
				"book_reference",
				"feed_url",
				"feed_xml_string"};
    	String table = meta[0];
		String[] columns = {meta[1], meta[2], meta[3]};
		String selection = meta[0] + "." + meta[1] + " == ?" + " AND " + meta[0] + "." + meta[2] + " == ?";
		// Placeholders bind the values. String.valueOf turns a null feedUrl into the text "null",
		// so a null feed only matches a row whose feed_url is literally "null".
		String[] selectionArgs = {bookId, String.valueOf(feedUrl)};

		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);

		Cursor c = query.query(MainApplication.getRepository().getReadableDatabase(), columns, selection, selectionArgs, null, null, null); 

    	if (c != null) {
			if (c.moveToFirst()) {
	    		do{
	    			xmlResult = c.getString(c.getColumnIndex("feed_xml_string"));
	    		}while(c.moveToNext());
	    	}
		}
    	
    	c.close();
    	
    	return xmlResult;
    }
    
    
    
}
