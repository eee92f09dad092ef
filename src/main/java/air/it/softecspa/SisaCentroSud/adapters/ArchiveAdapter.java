/*
 * Binds each row of a downloaded-books cursor to an archive list item showing the title, a cover
 * image, a cover tap that opens the book and a delete button. The cover comes from an in-memory
 * cache or a background download when the network is up, and from the local showcase list when it
 * is down. If the network is up but the row has no cover URL, a default drawable is shown.
 * Downloads run on their own threads and post back to the UI thread, where the ImageView's tag
 * (set in bindView to the row's current URL) decides whether the result still applies. Deleting a
 * book swaps in a fresh cursor for the current user.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.ArchiveActivity;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Collections;
import java.util.Map;

/**
 * Archive Adapter.
 *
 */
public class ArchiveAdapter extends CursorAdapter{

    private LayoutInflater inflater;
    private DBHelper dbf;

    private Activity activity;
    // written by the download threads and read on the UI thread
    private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

    private MainApplication application;
    
    /**
     * Archive Adapter.
     */
    public ArchiveAdapter(Activity activity, Cursor c) {

        // The third argument makes the CursorAdapter requery automatically when the cursor's
        // content changes.
        super(activity, c, true);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        dbf = new DBHelper();
		// The cast requires the app's Application class to be MainApplication.
		application = (MainApplication) activity.getApplicationContext();

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The _id column is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException while binding.
        final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
        final String bookTitle = cursor.getString(cursor.getColumnIndex("book_title"));

        final ImageView cover = (ImageView) view.findViewById(R.id.cover_image);
        
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Archivio_Cliked", "bookID: " + bookId);
                // Casting the millisecond clock to int keeps only its low 32 bits, which become
                // the request id. The book is selected and the progress wheel shown before either
                // the online or the offline elaboration starts.
                int requestId = (int) System.currentTimeMillis();
                
				// imposta il libro corrente come selezionato
				MainApplication.getController().setSelectedBook(bookId,
						bookTitle);
				// attiva la progress bar
				MainApplication.getController().setShowProgressWheel(true);
                // se c'e' la connessione ad internet
				if (Utils.isNetworkAvailable(activity, null))
					MainApplication
							.getController()
							.startBookPagesElaboration(
									activity,
									MainApplication.getController()
											.getHandler(), bookId,
									requestId);
				else
					MainApplication.getController()
							.startBookPagesElaborationOffline(bookId);
			
            }
        });
        

        TextView detail1 = (TextView) view.findViewById(R.id.result_details_1);
        detail1.setText(cursor.getString(cursor.getColumnIndex("book_title")));

        ImageButton delete = (ImageButton) view.findViewById(R.id.delete_button);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the database row and the book's folder under MAIN_FOLDER go
                // first, then a new cursor is fetched so the deleted book drops out of the list.
                // changeCursor closes the old cursor. The cast requires the adapter's activity to
                // be an ArchiveActivity.
                dbf.deleteUpdateDB(bookId);
                Utils.deleteDirectory(new File(Constants.MAIN_FOLDER + bookId));
                changeCursor(dbf.getAllDownloadedBooks(((ArchiveActivity)activity).getCurrentUsername()));
                notifyDataSetChanged();
                // The home screen's covers are refreshed too, which needs HomeActivity to hold a
                // current instance.
                HomeActivity.getInstance().refreshCoverItems();
            }
        });

        // TODO: Da controllare se nel caso sia in modalita' offline, carica l'archive view prima della home view

        // Copertina
        ImageView imageView = (ImageView) view.findViewById(R.id.cover_image);
        // the cover URL this row shows now, so a late download for a recycled row is dropped
        imageView.setTag(cursor.getString(cursor.getColumnIndex("book_image_url")));
        // Connectivity is checked again on every bind, so a row bound after the network drops
        // takes the offline branch.
        boolean isOfflineMode = Utils.isNetworkAvailable(activity, null) ? false:true;
        
        // se c'e' la copertina e online
        if ((cursor.getString(cursor.getColumnIndex("book_image_url")) != null)
        		&& !"".equals(cursor.getString(cursor.getColumnIndex("book_image_url")))
        		&& !isOfflineMode)
        	displayImage(cursor.getString(cursor.getColumnIndex("book_image_url")), activity, imageView);
        else {
        	
        	// if in offline and without cover, set the url locale for the cover, otherwise set
        	// default cover
        	if (isOfflineMode){    
        		
        		// ciclo tutti gli elementi presenti e quando trovo quello giusto mi faccio dare l'url
        		// locale della copertina
        		
        		for (int i = 0; i < CurrentState.showcasesList.size(); i++) {
        			
					// Offline, the showcase list is scanned for the entry with this book's id, and
					// its local image URI is shown; the return ends bindView there. If no entry
					// matches, the view keeps whatever image it last had.
					if (bookId == CurrentState.showcasesList.get(i).getId()) {
						
						imageView.setImageURI(Uri.parse(CurrentState.showcasesList.get(i).getImageUrlLocale()));
						return;
					}
				}
        		            		
        	} else
        		// setto la copertina di default
        		imageView.setImageResource(R.drawable.curtesy_image);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.archive_item, parent, false);
    }

    /**
     * A cache hit sets the drawable at once, so this must run on the UI thread, as it does from
     * bindView. A miss starts a thread that fetches the URL's content, decodes it, caches it under
     * the URL and posts it back.
     */
    public void displayImage(final String url, final Activity activity, final ImageView imageView) {
        if (imageMap.containsKey(url)) {
            imageView.setImageDrawable(imageMap.get(url));
        }else {
            Thread send = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        InputStream is = (InputStream)new URL(url).getContent();
                        final Drawable image = Drawable.createFromStream(is, "src");
                        imageMap.put(url, image);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the view has since been rebound to another cover, its tag no
                                // longer equals this URL; the image stays cached but is not shown.
                                if (url.equals(imageView.getTag()))
                                    imageView.setImageDrawable(image);
                            }
                        });
                    } catch (MalformedURLException e) {
                        // On a bad URL or a read failure the trace is printed and nothing is
                        // cached, so the view keeps its image and the next bind tries again.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            send.start();
        }

    }
}
