/*
 * Shows the feed items held in CurrentState.rssItems as a list and opens InsideNewsActivity for
 * the item the user taps. In portrait a row maps to two items and in landscape to three, so a
 * tapped row is turned back into a flat item index. The feed title and URL are saved in the
 * default shared preferences, which lets a later start without extras restore the title. The left
 * navigation button clears the news image folder and reloads the feed returned by
 * DBHelper.getFirstFeedUrl through Controller.loadNews. That download's callback drives progress
 * dialog 0 and repopulates the list on the UI thread; with no network, dialog 1234 is shown
 * instead.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.News3ElementsAdapter;
import air.it.softecspa.SisaCentroSud.adapters.NewsAdapter;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DBHelper;
import air.it.softecspa.SisaCentroSud.model.DownloadCallback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.StringTokenizer;

public class NewsActivity extends ListActivity implements View.OnClickListener {

	private ProgressDialog mProgressDialog;
	private TextView title;
	/**
	 * Set in onCreate to true when no network is available; being public and static, one value is
	 * shared by every instance and by any code that reads it.
	 */
	public static boolean isOfflineMode;	
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.news_layout);
		// With no divider drawable, the 20-pixel divider height only leaves an empty gap between
		// rows.
		getListView().setDivider(null);
		getListView().setDividerHeight(20);
		Constants.menuBuilder(this);
		initNavigationBar();

		// A section title in the extras replaces the saved title and URL; without extras the saved
		// title is shown, falling back to "News" when nothing was ever saved.
		if (getIntent().hasExtra("news_section_title")) {
			title.setText(getIntent().getExtras().getString("news_section_title"));
			sharedPreferences.edit().putString("current_feed_title", getIntent().getExtras().getString("news_section_title")).commit();
			sharedPreferences.edit().putString("current_feed_url", getIntent().getExtras().getString("news_section_url")).commit();
		} else {
			title.setText(sharedPreferences.getString("current_feed_title", "News"));
		}
		ImageButton newsB = (ImageButton) findViewById(R.id.news_button);
		newsB.setImageResource(R.drawable.nav_news_on);
		newsB.setEnabled(false);
		isOfflineMode = Utils.isNetworkAvailable(this, null) ? false : true;
		populate();
	}

	/**
	 * Does nothing while rssItems is null, leaving the list without an adapter until
	 * refreshAdapter or a finished download calls it again.
	 */
	public void populate() {
		if (CurrentState.rssItems != null) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				final NewsAdapter newsAdapter = new NewsAdapter(this, CurrentState.rssItems);
				setListAdapter(newsAdapter);
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each portrait row is indexed at two items, with the adapter's sideID
						// added as an offset: row 3 with sideID 1 opens item 7.
						runOnClick(position * 2 + newsAdapter.sideID);
					}
				});
			} else {
				final News3ElementsAdapter news3NewsAdapter = new News3ElementsAdapter(this, CurrentState.rssItems);
				setListAdapter(news3NewsAdapter);
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same mapping at three items per row: row 3 with sideID 2 opens item 11.
						runOnClick(position * 3 + news3NewsAdapter.sideID);
					}

				});
			}
		}
	}

	/**
	 * Runs from onResume, so items that changed while another screen was in front are redrawn.
	 */
	public void refreshAdapter() {
		if (CurrentState.rssItems != null) {
			// The cast must match the adapter that populate() set for the same orientation;
			// onConfigurationChanged re-runs onCreate, which keeps the two in step. Items loaded
			// after this screen was created with none get their adapter here.
			if (getListAdapter() == null) {
				populate();
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				((NewsAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				((News3ElementsAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}


	@Override
	protected void onResume() {
		// The controller is told about this activity before the list refreshes, each time it
		// returns to the foreground.
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
		refreshAdapter();
	}


	@Override
	protected void onDestroy() {
		if (MainApplication.getRepository() != null)
			MainApplication.getRepository().close();
		super.onDestroy();
	}

	/**
	 * The flat item index goes to InsideNewsActivity under the "position" extra.
	 */
	public void runOnClick(int newPosition) {
		Bundle selectedNewsBundle = new Bundle();
		selectedNewsBundle.putInt("position", newPosition);
		Intent intent = new Intent(this, InsideNewsActivity.class);
		intent.putExtras(selectedNewsBundle);
		startActivity(intent);
	}

	private void initNavigationBar() {
		Button nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setVisibility(View.VISIBLE);
		nav_left.setText(getResources().getString(R.string.refresh));
		nav_left.setOnClickListener(this);
		title = (TextView) findViewById(R.id.nav_title);
		Button nav_right = (Button) findViewById(R.id.nav_right);
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText(getString(R.string.sections));
		nav_right.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The sections button works offline; every other button first needs the network.
		if (v.getId() == R.id.nav_right) {
			final Intent intent = new Intent(this, SezioniNewsActivity.class);
			startActivity(intent);
		} else {
			if (Utils.isNetworkAvailable(this, null)) {
				if (v.getId() == R.id.nav_left) {
					// if the network is available, delete the old images and
					// refresh the adapter when the download is finished
					File directory = new File(Constants.NEWS_IMAGES_FOLDER);
					Utils.deleteDirectory(directory);
					directory.mkdir();
					boolean isOfflineMode = !Utils.isNetworkAvailable(this, null);
					StringTokenizer tokens = DBHelper.getInstance().getFirstFeedUrl();
					// A null result means no feed was found, and nothing is downloaded or saved.
					if (tokens != null) {
						final String title = tokens.nextToken();
						final String url = tokens.nextToken();
						// Each callback that touches the UI posts its work through runOnUiThread,
						// so it works whichever thread Controller calls it on.
						Controller.loadNews(url, new DownloadCallback() {

							@Override
							public void onComplete() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										populate();
										NewsActivity.this.title.setText(title);
									}
								});
							}

							@Override
							public boolean hasBeenCanceled() {
								// This download is never reported as cancelled.
								return false;
							}

							@Override
							public void commitShowDialog() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showDialog(0);
									}
								});
							}

							@Override
							public void commitDismissDialog() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog(0);
									}
								});
							}
						}, isOfflineMode);
						// The title and URL are saved as soon as the download starts, before
						// onComplete runs.
						sharedPreferences.edit().putString("current_feed_title", title).commit();
						sharedPreferences.edit().putString("current_feed_url", url).commit();
					}
				}
			} else {
				showDialog(1234);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the layout through onCreate makes populate pick the adapter that matches the
		// new orientation.
		onCreate(getIntent().getExtras());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 0:
			// Id 0 is the non-cancellable spinner that the download callback shows and dismisses.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.downloading_news));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			dialog = mProgressDialog;
			break;

		// Id 1234 tells the user there is no connection; OK only dismisses it.
		case 1234:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.not_connected))
					.setMessage(
							getString(R.string.this_app_require_wifi_or_mobile_connection))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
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

}
