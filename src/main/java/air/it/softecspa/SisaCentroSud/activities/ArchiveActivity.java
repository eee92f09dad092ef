/*
 * Lists the books the current user has downloaded. onCreate reads the username from the default
 * SharedPreferences, asks DBHelper for that user's downloaded books and binds the returned cursor
 * to the list through ArchiveAdapter. It then sets up a navigation bar with only a title. The
 * cursor stays open for the activity's lifetime and is closed in finish(), and onResume registers
 * the activity with the application controller.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.ArchiveAdapter;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ArchiveActivity extends ListActivity {
	
	private static final String TAG = ArchiveActivity.class.getSimpleName();
	private SharedPreferences sharedPreferences;
	private ArchiveAdapter archivioAdapter;
	private DBHelper dbf;
	private ListView lv;
	private String currentUsername;

	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	dbf = new DBHelper();
    	
    	setContentView(R.layout.archive_layout);
    	
    	//recupero il nome utente corrente tramite SharedPreferences
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		currentUsername = sharedPreferences.getString("username", "");
		// A missing or empty username becomes "_DEFAULT_", so the downloaded-books query always
		// gets a non-empty user key.
		if (currentUsername==null || currentUsername.compareTo("")==0) currentUsername = "_DEFAULT_";
		
		lv = getListView();
		// Text filtering lets typed characters filter the list rows, provided the adapter supports
		// filtering.
		lv.setTextFilterEnabled(true);
    	
    	Log.e(TAG, "currentUsername: " + currentUsername);
    	Log.v(TAG, "downloadedBooks: " + dbf.getAllDownloadedBooks(currentUsername));
    	
    	/* Display all the downloaded books */
        archivioAdapter = new ArchiveAdapter(this, dbf.getAllDownloadedBooks(currentUsername));
                
        lv.setAdapter(archivioAdapter);
        
        initNavigationBar();
        

    }
	
	@Override
	protected void onResume() {
		// The activity is registered as the controller's current activity before the framework
		// resumes it.
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}
	
	
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    
    /**
     * Both side buttons are hidden, so the archive screen has no navigation actions.
     */
    private void initNavigationBar() {
    	//Inizializzo bottone sinistro
 		Button left = (Button) findViewById(R.id.nav_left);
 		left.setVisibility(View.GONE);
 		//Inizializzo titolo corrente
 		TextView title = (TextView) findViewById(R.id.nav_title);
 		title.setText(getString(R.string.archive));
 		//Inizializzo bottone destro
 		Button right = (Button) findViewById(R.id.nav_right);
 		right.setVisibility(View.GONE);
    }

    
    
    /* Close the adapter's cursor before leaving */
	@Override
	public void finish() {
		((CursorAdapter) this.getListView().getAdapter()).getCursor().close();
		// The cast above requires the list adapter to be a CursorAdapter; this is where the cursor
		// bound in onCreate gets closed.
		super.finish();
	}



	/**
	 * Holds the resolved key, including the "_DEFAULT_" substitute, not necessarily the raw
	 * preference value.
	 */
	public String getCurrentUsername() {
		return currentUsername;
	}



    
	
}
