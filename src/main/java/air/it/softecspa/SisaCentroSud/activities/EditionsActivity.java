/*
 * Lists catalogue items and subfolders read from DBHelper, either at the root or inside a
 * slash-separated folder path passed in the launching intent as "arriveFolder" or "departFolder".
 * onCreate picks one of three modes from those extras, wires the navigation bar and fills an
 * EditionsAdapter. The refresh button asks the application controller to update data; its callback
 * rebuilds the adapter with the same three-way choice and then refreshes HomeActivity. The static
 * isFirstLevel flag, set per mode, is read by onBackPressed to decide whether to turn off the
 * controller's progress wheel.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.EditionsAdapter;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.db.DBHelper;
import air.it.softecspa.SisaCentroSud.model.ShowCaseCallback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class EditionsActivity extends ListActivity implements View.OnClickListener {
	private MainApplication application;
	private ListView lv;
	public EditionsAdapter edizioniAdapter;
	private LinearLayout menuBar;
	/**
	 * Slash-separated path of the folder shown; stays empty when no folder extra is present, which
	 * is the root mode.
	 */
	private String currentFolder = "";
	private String folderName = "";
	private SharedPreferences sharedPreferences;
	/**
	 * Static, so it is shared by every instance: set false only in arriveFolder mode, true in the
	 * other two, and reset to true by onBackPressed.
	 */
	public static boolean isFirstLevel = true;

	private Button left;
	private Button refresh;
	private Button right;
	private TextView title;
	
	public ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.application = (MainApplication) getApplicationContext();
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
	    setContentView(R.layout.editions_layout);

        lv = getListView();
        lv.setTextFilterEnabled(true);
		
		Constants.menuBuilder(this);
		menuBar = (LinearLayout) findViewById(R.id.men_bar);
		menuBar.setVisibility(View.VISIBLE);
		// When both extras are present, arriveFolder wins for the path, but the button
		// highlighting and the mode choice below test each extra separately.
		if(getIntent().hasExtra("arriveFolder")) {
			currentFolder = getIntent().getExtras().getString("arriveFolder");
		} else if(getIntent().hasExtra("departFolder")) {
			currentFolder = getIntent().getExtras().getString("departFolder");
		}
		folderName = currentFolder;
		// Keeps only the last path segment for the bar title, so "A/B/C" gives "C".
		if(currentFolder.indexOf("/")>-1) {
			String[] temp = currentFolder.split("/");
			folderName = temp[temp.length-1];
		}
		// Must run before the mode code below, which uses right, refresh and title, the views
		// assigned here.
		this.initNavigationBar();

		// departFolder screens mark their own tab: a path containing "Sponsor" highlights and
		// disables the sponsor button, any other path does so for the editions button.
		if(getIntent().hasExtra("departFolder") && getIntent().getExtras().getString("departFolder").contains("Sponsor")) {
			ImageButton sponsorButton = (ImageButton)findViewById(R.id.sponsor_button);
			sponsorButton.setImageResource(R.drawable.nav_sponsor_on);
			sponsorButton.setEnabled(false);
		} else if(getIntent().hasExtra("departFolder")) {
			ImageButton edizioniButton = (ImageButton)findViewById(R.id.edizioni_button);
			edizioniButton.setImageResource(R.drawable.nav_vetrina_on);
			edizioniButton.setEnabled(false);
		}
		
		if(getIntent().hasExtra("arriveFolder")) {
			// The limit -1 keeps trailing empty segments, so the result equals the slash count:
			// "A/B" gives 1 and "A/B/" gives 2; this is passed as the level.
			int slashFound = currentFolder.split("/", -1).length-1;
		    edizioniAdapter = new EditionsAdapter(this, DBHelper.getInstance().getBookitemsOfLevel(slashFound, currentFolder), DBHelper.getInstance().getSubfoldersOfFolder(currentFolder));
			lv.setAdapter(edizioniAdapter);
			// Hiding the archive button also changes the branch onBackPressed takes, since it
			// tests this visibility.
			right.setVisibility(View.GONE);
			String[] s = currentFolder.split("/");
			title.setText(s[s.length-1]);
			menuBar.setVisibility(View.GONE);
			isFirstLevel = false;
		} else if(getIntent().hasExtra("departFolder")) {
			refresh.setVisibility(View.VISIBLE);
			int slashFound = currentFolder.split("/", -1).length-1;
		    edizioniAdapter = new EditionsAdapter(this, DBHelper.getInstance().getBookitemsOfLevel(slashFound, currentFolder), DBHelper.getInstance().getSubfoldersOfFolder(currentFolder));
			lv.setAdapter(edizioniAdapter);
			String[] s = currentFolder.split("/");
			title.setText(s[s.length-1]);
			isFirstLevel = true;
		} else {
			refresh.setVisibility(View.VISIBLE);
		    // Root mode: level 0 with a null folder for items, and level-0 subfolders.
		    edizioniAdapter = new EditionsAdapter(this, DBHelper.getInstance().getBookitemsOfLevel(0, null), DBHelper.getInstance().getSubfoldersOfLevel(0));
			lv.setAdapter(edizioniAdapter);
			isFirstLevel = true;
		}
	}
	
	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		((EditionsAdapter) lv.getAdapter()).notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// With the archive button visible (root or departFolder mode) this is a plain back. In
		// arriveFolder mode the progress wheel is switched off only if the shared flag is already
		// true; the flag is then set to true before leaving.
		if(right.getVisibility()==View.VISIBLE) {
			super.onBackPressed();
		} else {
			if(isFirstLevel) {
				MainApplication.getController().setShowProgressWheel(false);
			}
			isFirstLevel = true;
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the application-wide repository, if one exists, whenever this activity is
		// destroyed.
		if(MainApplication.getRepository()!=null) {
			MainApplication.getRepository().close();
		}
		super.onDestroy();
	}

	private void initNavigationBar() {
		left = (Button)findViewById(R.id.nav_left);
		refresh = (Button)findViewById(R.id.nav_refresh);
		right = (Button)findViewById(R.id.nav_right);
		title = (TextView)findViewById(R.id.nav_title);
		title.setText(folderName);
		
		// Visible by default; arriveFolder mode hides it afterwards in onCreate and after a
		// refresh.
		right.setVisibility(View.VISIBLE);
		right.setText(getResources().getString(R.string.archive));
		right.setOnClickListener(this);

		refresh.setText(getResources().getString(R.string.refresh));
		refresh.setOnClickListener(this);
		
		left.setVisibility(View.VISIBLE);
		left.setText(getResources().getString(R.string.back));
		left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.nav_right) {
			Intent intent = new Intent(this, ArchiveActivity.class);
			startActivity(intent);
		} else if(v.getId()==R.id.nav_left) {
			onBackPressed();
		} else if(v.getId()==R.id.nav_refresh) {
			if(Utils.isNetworkAvailable(this, null)) {
				// Disabled so a second refresh cannot start while one runs; re-enabled at the end
				// of runHomeActivity.
				v.setEnabled(false);
				final ProgressDialog mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.loading));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				// Records when this refresh started under the "refresh_timer" preference key.
				sharedPreferences.edit().putLong("refresh_timer", System.currentTimeMillis()).commit();
				MainApplication.getController().updateAppData(new ShowCaseCallback() {
					// Read and changed only through the three counter methods below, which the
					// controller can call; this class never uses it itself.
					private int counter;
					@Override
					public void runHomeActivity() {
						// Reloads showcases and waits 1.2 seconds before the lists are rebuilt
						// from DBHelper.
						MainApplication.getController().initShowcases();
						try {
	                        Thread.sleep(1200);
                        } catch (InterruptedException e) { }
						
						// Repeats the mode choice of onCreate but leaves the title untouched,
						// since the folder is unchanged.
						if(getIntent().hasExtra("arriveFolder")) {
							int slashFound = currentFolder.split("/", -1).length-1;
						    edizioniAdapter = new EditionsAdapter(EditionsActivity.this, DBHelper.getInstance().getBookitemsOfLevel(slashFound, currentFolder), DBHelper.getInstance().getSubfoldersOfFolder(currentFolder));
						    edizioniAdapter.notifyDataSetChanged();
							lv.setAdapter(edizioniAdapter);
							lv.invalidate();
							right.setVisibility(View.GONE);
							menuBar.setVisibility(View.GONE);
							isFirstLevel = false;
						} else if(getIntent().hasExtra("departFolder")) {
							refresh.setVisibility(View.VISIBLE);
							int slashFound = currentFolder.split("/", -1).length-1;
						    edizioniAdapter = new EditionsAdapter(EditionsActivity.this, DBHelper.getInstance().getBookitemsOfLevel(slashFound, currentFolder), DBHelper.getInstance().getSubfoldersOfFolder(currentFolder));
							lv.setAdapter(edizioniAdapter);
							lv.invalidate();
							isFirstLevel = true;
						} else {
							// the root, as onCreate lists it without folder extras
							edizioniAdapter = new EditionsAdapter(EditionsActivity.this, DBHelper.getInstance().getBookitemsOfLevel(0, null), DBHelper.getInstance().getSubfoldersOfLevel(0));
							lv.setAdapter(edizioniAdapter);
							lv.invalidate();
						}
						// Also refreshes covers and feeds on the HomeActivity instance returned by
						// its static getter.
						HomeActivity.getInstance().populateCoversList();
		    			HomeActivity.getInstance().updateFeeds();
						// This is the local dialog captured by the callback, not the
						// mProgressDialog field.
						mProgressDialog.dismiss();
						mProgressDialog.cancel();
						refresh.setEnabled(true);
					}
					@Override
					public int addToCounter() {
						return ++counter;
					}
					@Override
					public int getCounter() {
						return counter;
					}
					@Override
					public synchronized void initCounter() {
						counter = 0;
					}
				}, this);
			} else {
				// Triggers onCreateDialog with id 1234, the offline alert.
				showDialog(1234);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
	        // Offline alert: it cannot be cancelled, and its only button dismisses it.
	        case 1234:
	        	builder = new AlertDialog.Builder(this);
	        	builder.setTitle(getString(R.string.not_connected)).setMessage(getString(R.string.this_app_require_wifi_or_mobile_connection)).setCancelable(false).setPositiveButton(getString(R.string.ok),
	        	    new DialogInterface.OnClickListener() {
	        	    	@Override
	        	    	public void onClick(DialogInterface dialog, int id) {
	        	    		dismissDialog(1234);
	        	       	}
		        });
	        	dialog = builder.create();
				break;
	        // Any other id yields no dialog.
	        default:
	            dialog = null;
	        break;
	    }
		return dialog;
	}
}
