/*
 * Builds the home screen: one horizontal strip of cover items from CurrentState.showcasesList and
 * one of news items from CurrentState.rssItems, kept current from the network. onCreate fills the
 * covers at once and starts a news load whose callback fills the news strip on the UI thread.
 * onResume runs a full refresh when more than 30 minutes have passed since the stored
 * "refresh_timer" and a network is up; otherwise it only repopulates the existing holders. A full
 * refresh updates app data and showcases through the controller, then downloads, parses and
 * reloads the feed list. A login dialog sends credentials through CallHelper and keeps the login
 * flag, username and hashed password in the default shared preferences, which also set the
 * dialog's labels.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.DM.DMInterface;
import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.SfogliatoreAlertDialog;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.connections.CallHelper;
import air.it.softecspa.SisaCentroSud.connections.ConnectionUtilities;
import air.it.softecspa.SisaCentroSud.connections.DeviceData;
import air.it.softecspa.SisaCentroSud.connections.Operation;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DBHelper;
import air.it.softecspa.SisaCentroSud.layouts.CoversViewHolder;
import air.it.softecspa.SisaCentroSud.layouts.NewsViewHolder;
import air.it.softecspa.SisaCentroSud.model.DownloadCallback;
import air.it.softecspa.SisaCentroSud.model.ShowCaseCallback;
import air.it.softecspa.SisaCentroSud.parsers.FeedlistParser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HomeActivity extends FragmentActivity implements OnClickListener {

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Written in onCreate and returned by getInstance, giving other code static access to the most
	 * recently created activity.
	 */
	private static HomeActivity instance;

	private ImageView logo;
	/**
	 * Static so other classes can read it; assigned from Utils.getAppropriateheight during
	 * onCreate.
	 */
	public static int appropriateHeight;
	private LinearLayout coversChildren;
	private HorizontalScrollView coversView;
	private SparseArray<CoversViewHolder> coversList;
	private LinearLayout newsChildren;
	private HorizontalScrollView newsView;
	private SparseArray<NewsViewHolder> newsList;

	private SharedPreferences sharedPreferences;
	/**
	 * In-memory copy of the "refresh_timer" preference: loaded in onCreate, compared in
	 * isToUpdate, rewritten by doUpdate.
	 */
	private long lastUpdateTimeInMillisec;

	private static final int LOGIN_DIALOG_ID = 10;
	private Dialog mDialog;
	private EditText customDialog_username_EditText;
	private EditText customDialog_password_EditText;
	private Button customDialog_Cancel;
	private Button customDialog_Login;

	public static boolean isOfflineMode; // True se non c'è rete

	/**
	 * Screen size class from Utils.printScreenSize; showContent compares it with Utils.LARGE.
	 */
	public static int SCREEN_LAYOUT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.home_layout);

		// inizializzo
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Computed only here, once per creation, and not updated later by this class.
		isOfflineMode = !ConnectionUtilities.isThereNetwork(this);

		Constants.menuBuilder(this);
		initNavigationBar();
		// Home is the current screen, so its button is shown in the "on" state and disabled.
		ImageButton homeButton = (ImageButton) findViewById(R.id.home_button);
		homeButton.setImageResource(R.drawable.nav_home_on);
		homeButton.setEnabled(false);
		// recupero le views
		this.logo = (ImageView) this.findViewById(R.id.logo);
		appropriateHeight = Utils.getAppropriateheight(this);

		this.coversView = (HorizontalScrollView) this.findViewById(R.id.coverFlowGallery);
		this.coversView.setHorizontalScrollBarEnabled(false);
		this.coversChildren = (LinearLayout) this.findViewById(R.id.coversChildren);

		this.newsView = (HorizontalScrollView) this.findViewById(R.id.newsGallery);
		this.newsView.setHorizontalScrollBarEnabled(false);
		this.newsChildren = (LinearLayout) this.findViewById(R.id.newsChildren);

		// Has to be set before showContent runs below, because showContent picks its layout
		// weights from this value.
		SCREEN_LAYOUT = Utils.printScreenSize(HomeActivity.this);

		// Defaults to 0 when nothing is stored, so the first onResume with a network always finds
		// the gap over 30 minutes and refreshes.
		this.lastUpdateTimeInMillisec = this.sharedPreferences.getLong("refresh_timer", 0);
		// Covers are built from showcase data already held in CurrentState; news is loaded
		// asynchronously right after.
		populateCoversList();

		// onComplete posts populateNewsList to the UI thread, so the views change there whatever
		// thread calls back. The dialog hooks do nothing, and hasBeenCanceled always returns
		// false, so nothing here cancels the load.
		Controller.loadNews(DBHelper.getInstance().getFirstFeedUrl(true), new DownloadCallback() {

			@Override
			public void onComplete() {
				HomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						populateNewsList();
					}
				});
			}
			
			@Override
			public void commitShowDialog() {
			}
			
			@Override
			public void commitDismissDialog() {
			}
			
			@Override
			public boolean hasBeenCanceled() {
				return false;
			}
		}, false);

		// Rotations 0 and 180 are treated as portrait and 90 and 270 as landscape, to apply the
		// first layout before any configuration change arrives.
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = display.getRotation();
		if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)
			showContent(Configuration.ORIENTATION_PORTRAIT);
		else
			showContent(Configuration.ORIENTATION_LANDSCAPE);

		// The bridge set up here is matched by stopEngineService in onDestroy.
		DMInterface dmInterface = DMInterface.getInstance(this);
		dmInterface.setupBridge();
	}

	/**
	 * 1800000 ms is 30 × 60 × 1000, i.e. 30 minutes. Example: a stored time of 0 gives a huge
	 * difference, so this returns true if Utils.isNetworkAvailable agrees; both conditions are
	 * required.
	 */
	private boolean isToUpdate() {
		// 30 minuti dall'ultimo refresh
		if ((System.currentTimeMillis() - this.lastUpdateTimeInMillisec) > 1800000L && Utils.isNetworkAvailable(this, null)) {
			return true;
		} else
			return false;
	}

	/**
	 * The timestamp is saved before the update starts, so an update that fails still counts, and
	 * the next automatic one waits another 30 minutes.
	 */
	private void doUpdate() {
		if (Utils.isNetworkAvailable(this, null)) {
			// Aggiorno l'ultimo refresh_timer
			this.lastUpdateTimeInMillisec =  System.currentTimeMillis();
			this.sharedPreferences.edit().putLong("refresh_timer", this.lastUpdateTimeInMillisec).commit();

			// Not cancelable, so the spinner stays until runHomeActivity dismisses it.
			final ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			// runHomeActivity reloads showcases, waits, then rebuilds both strips and closes the
			// spinner. The counter methods only keep a count that the controller can raise, read
			// and reset to 0.
			MainApplication.getController().updateAppData(new ShowCaseCallback() {
				private int counter;

				@Override
				public void runHomeActivity() {
					MainApplication.getController().initShowcases();
					try {
						// A fixed 1.2-second pause before rebuilding; an interrupt is ignored, so
						// the rebuild always goes ahead.
						Thread.sleep(1200);
					} catch (InterruptedException e) {
					}

					// populateCoversList makes fresh holders, and refreshCoverItems then calls
					// populate on each. News is rebuilt from whatever CurrentState.rssItems holds
					// at this moment.
					HomeActivity.this.populateCoversList();
					HomeActivity.this.refreshCoverItems();
					HomeActivity.this.populateNewsList();
					mProgressDialog.dismiss();
					mProgressDialog.cancel();
				}

				@Override
				public int addToCounter() {
					this.counter++;
					return this.counter;
				}

				@Override
				public int getCounter() {
					return this.counter;
				}

				@Override
				public synchronized void initCounter() {
					this.counter = 0;
				}
			}, this);

			// Runs as soon as updateAppData returns, without waiting for runHomeActivity.
			updateFeeds();
		}
	}

	/**
	 * Requests the feed list. On success it replaces the news and article image folders, parses
	 * the XML into the database, and reloads news from the first feed URL.
	 */
	public void updateFeeds() {
		CallHelper helper = new CallHelper();
		helper.setCallBack(new CallHelper.NotifyCompletionCallback() {

			@Override
			public void operationCompleted(Operation o) {
				Log.e(TAG, "DOWNALOD FEEDS");

				// The results map carries status under these keys; only a result equal to "ok"
				// counts as success, and a missing result is a failure.
				String responseCode = o.getResults().get("penem-returncode");
				String result = o.getResults().get("penem-result");
				String message = o.getResults().get("penem-returnmessage");

				if (result != null && result.equals("ok")) {
					String feedlistXmlString = o.getResults().get("entity-data");

					// Both image folders are emptied and recreated before parsing, so images
					// cached for the previous list are gone even if parsing then fails.
					File newsImagesPath = new File(Constants.NEWS_IMAGES_FOLDER);
					Utils.deleteDirectory(newsImagesPath);
					newsImagesPath.mkdir();

					File articlesImagesPath = new File(Constants.ARTICLES_IMAGES_FOLDER);
					Utils.deleteDirectory(articlesImagesPath);
					articlesImagesPath.mkdir();

					FeedlistParser feedlistParser = new FeedlistParser();
					// Parser errors are only printed; the flow still reads whatever first feed URL
					// the database holds.
					try {
						feedlistParser.doParser(feedlistXmlString);
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					String url = DBHelper.getInstance().getFirstFeedUrl(true);
					// With no feed URL, no news load starts and the strip keeps its current items.
					if (url != null) {
						Controller.loadNews(DBHelper.getInstance().getFirstFeedUrl(true), new DownloadCallback() {

							@Override
							public void onComplete() {
								HomeActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// populateNewsList makes fresh holders, and
										// refreshNewsItems queues another populate pass over them.
										HomeActivity.this.populateNewsList();
										HomeActivity.this.refreshNewsItems();
									}
								});
							}
							
							@Override
							public void commitShowDialog() {
							}
							
							@Override
							public void commitDismissDialog() {
							}
							
							@Override
							public boolean hasBeenCanceled() {
								return false;
							}
						}, false);
					}

				} else {// result non ok
					// On failure the error is only logged and the views are left as they are.
					Log.e("GET FEEDS ERROR", responseCode + " - " + result + ": " + message);
				}
			}
		});
		helper.getFeedList();
	}

	@Override
	protected void onResume() {
		// Aggiornare la home activity
		Controller controller = MainApplication.getController();
		// Registers this activity with the controller on every resume, before either kind of
		// refresh.
		controller.setCurrentActivity(this);
		if (isToUpdate()) {
			doUpdate();
		} else {
			refreshCoverItems();
			refreshNewsItems();
		}
		super.onResume();
	}

	/**
	 * Each call discards all views and holders. Holders are keyed 0..n-1 by position. With a null
	 * showcase list, coversList becomes an empty array rather than null.
	 */
	public void populateCoversList() {
		coversChildren.removeAllViews();

		this.coversList = new SparseArray<CoversViewHolder>();
		if (CurrentState.showcasesList != null) {

			for (int i = 0; i < CurrentState.showcasesList.size(); i++) {
				Log.v(TAG, "Begin adding");
				CoversViewHolder coverItem = new CoversViewHolder(this, i);
				coversChildren.addView(coverItem.getRelativeLayout());
				this.coversList.append(i, coverItem);
			}
			coversView.invalidate();
		}
	}

	/**
	 * Same rebuild as the covers strip, driven by CurrentState.rssItems and NewsViewHolder.
	 */
	public void populateNewsList() {
		newsChildren.removeAllViews();

		this.newsList = new SparseArray<NewsViewHolder>();

		if (CurrentState.rssItems != null) {
			for (int i = 0; i < CurrentState.rssItems.size(); i++) {
				NewsViewHolder singleNewsItem = new NewsViewHolder(this, i);
				newsChildren.addView(singleNewsItem.getLinearLayout());
				this.newsList.append(i, singleNewsItem);
			}
			newsView.invalidate();
		}
	}

	/**
	 * Works on the holders from the last populateCoversList. Keys are contiguous from 0, so get(i)
	 * finds every holder.
	 */
	public void refreshCoverItems() {
		if (this.coversList != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < coversList.size(); i++) {
						coversList.get(i).populate();
					}
					coversView.invalidate();
				}
			});
		}
	}

	/**
	 * Mirrors refreshCoverItems for the news holders built by populateNewsList.
	 */
	public void refreshNewsItems() {
		if (this.newsList != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < newsList.size(); i++) {
						newsList.get(i).populate();
					}
					newsView.invalidate();
				}
			});
		}
	}

	/**
	 * Sets DeviceData's current credentials, then asks CallHelper to check them. A null username
	 * or password switches to the fixed default_user credentials. auto only controls the UI side
	 * effects: closing the dialog, starting doUpdate or the no-network dialog, and the error
	 * toast.
	 */
	public void checkCredentials(String username, String password, final boolean auto) {// auto=true
																						// if
																						// autologin

		if (username != null && password != null) {
			DeviceData.currentUsername = username;
			DeviceData.currentPassword = password;
		} else {
			DeviceData.currentUsername = "default_user";
			DeviceData.currentPassword = ConnectionUtilities.md5("YOUR_PASSWORD");
		}

		CallHelper callHelper = new CallHelper();
		callHelper.setCallBack(new CallHelper.NotifyCompletionCallback() {

			@Override
			public void operationCompleted(Operation o) {

				String responseCode = o.getResults().get("penem-returncode");
				String result = o.getResults().get("penem-result");
				String message = o.getResults().get("penem-returnmessage");

				if (result != null && result.equals("ok")) {
					// login ok - access is
					// enable

					if (auto == false)
						dismissDialog(LOGIN_DIALOG_ID);

					// On success the stored flag is toggled. If it was already true, this acts as
					// a logout and removes the saved keys; otherwise it saves the flag,
					// Controller.booklistfolderxml, the username and the hashed password.
					boolean isLoggedIn = sharedPreferences.getBoolean("is_logged_in", false);
					if (isLoggedIn) {// User is logged in:
										// logs out and
										// refreshes the data

						// DELETE credenziali
						HomeActivity.this.sharedPreferences.edit().putBoolean("is_logged_in", false).commit();
						HomeActivity.this.sharedPreferences.edit().remove("booklistfolder_url").commit();
						HomeActivity.this.sharedPreferences.edit().remove("booklistfolder_url").commit();
						HomeActivity.this.sharedPreferences.edit().remove("username").commit();
						HomeActivity.this.sharedPreferences.edit().remove("password").commit();

						if (auto == false) {
							if (Utils.isNetworkAvailable(HomeActivity.this, null)) {
								doUpdate();
							} else {
								SfogliatoreAlertDialog.showNoNetworkDialog(HomeActivity.this);
							}
						}

					} else {
						HomeActivity.this.sharedPreferences.edit().putBoolean("is_logged_in", true)
								.commit();
						HomeActivity.this.sharedPreferences.edit()
								.putString("booklistfolder_url", Controller.booklistfolderxml).commit();
						HomeActivity.this.sharedPreferences.edit()
								.putString("username", DeviceData.currentUsername).commit();
						HomeActivity.this.sharedPreferences.edit()
								.putString("password", DeviceData.currentPassword).commit();

						if (auto == false) {
							if (Utils.isNetworkAvailable(HomeActivity.this, null)) {
								doUpdate();
							} else {
								SfogliatoreAlertDialog.showNoNetworkDialog(HomeActivity.this);
							}
						}
					}

				} else {// result non ok

					// Any failure clears the stored login state, so a failed check also leaves the
					// user logged out. The server message is toasted only for a manual login.
					Log.e("CHECK CREDENTIALS", responseCode + " - " + result + ": " + message);

					HomeActivity.this.sharedPreferences.edit().putBoolean("is_logged_in", false).commit();
					HomeActivity.this.sharedPreferences.edit().remove("booklistfolder_url").commit();
					HomeActivity.this.sharedPreferences.edit().remove("username").commit();
					HomeActivity.this.sharedPreferences.edit().remove("password").commit();

					if (auto == false) {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		callHelper.checkCredentials();
	}

	/**
	 * Both side buttons start hidden. The left one is still labelled by the stored login flag, as
	 * "my account" or "access".
	 */
	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.nav_title);
		title.setText(getString(R.string.home_title));

		Button rightButton = (Button) findViewById(R.id.nav_right);
		rightButton.setVisibility(View.GONE);
		Button leftButton = (Button) findViewById(R.id.nav_left);
		leftButton.setVisibility(View.GONE);
		
		boolean isLoggedIn = this.sharedPreferences.getBoolean("is_logged_in", false);
		if(isLoggedIn)
		{
			leftButton.setText(getString(R.string.my_account));
		}
		else
		{
			leftButton.setText(getString(R.string.access));
		}	
	}

	/**
	 * Only the left navigation button is handled. Without a network, the no-network dialog is
	 * shown instead of the login dialog.
	 */
	@Override
	public void onClick(View v) {
		// gestione click
		if (v.getId() == R.id.nav_left) {// Access: opens the login dialog
			if(Utils.isNetworkAvailable(this, null))
			{
				showDialog(LOGIN_DIALOG_ID);
			}
			else
			{
				SfogliatoreAlertDialog.showNoNetworkDialog(HomeActivity.this);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOGIN_DIALOG_ID:
			// Activity-managed dialogs are built here the first time showDialog is called for an
			// id and reused afterwards. The labels and enabled state set below therefore reflect
			// the login flag at that first call.
			mDialog = new Dialog(this);
			mDialog.setContentView(R.layout.login_dialog);
			mDialog.setTitle(getString(R.string.are_you_registered_user));
			customDialog_username_EditText = (EditText) mDialog.findViewById(R.id.dialog_username_edittext);
			customDialog_password_EditText = (EditText) mDialog.findViewById(R.id.dialog_password_edittext);
			customDialog_username_EditText.setSingleLine();
			customDialog_password_EditText.setSingleLine();
			customDialog_password_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// getString with a "" default returns "" for an absent key, so the comparison with ""
			// is what decides whether a stored value exists to prefill.
			if (this.sharedPreferences.getString("username", "") != null
					&& this.sharedPreferences.getString("username", "").compareToIgnoreCase("") != 0)
				customDialog_username_EditText.setText(this.sharedPreferences.getString("username", ""));
			if (this.sharedPreferences.getString("password", "") != null
					&& this.sharedPreferences.getString("password", "").compareToIgnoreCase("") != 0)
				customDialog_password_EditText.setText(this.sharedPreferences.getString("password", ""));
			customDialog_Cancel = (Button) mDialog.findViewById(R.id.dialogcancel);
			customDialog_Login = (Button) mDialog.findViewById(R.id.dialoglogin);
			
			customDialog_Cancel.setBackgroundResource(R.drawable.buttons_selector);
			customDialog_Login.setBackgroundResource(R.drawable.buttons_selector);
			
			// When logged in, the fields are read-only and the button reads logout; otherwise they
			// are editable and the button reads login.
			boolean isLoggedIn = this.sharedPreferences.getBoolean("is_logged_in", false);
			if(!isLoggedIn)
			{
				customDialog_Login.setText(getString(R.string.login));
				customDialog_username_EditText.setEnabled(true);
				customDialog_password_EditText.setEnabled(true);	
			}
			else
			{
				customDialog_Login.setText(getString(R.string.logout));
				customDialog_username_EditText.setEnabled(false);
				customDialog_password_EditText.setEnabled(false);
			}

			customDialog_Cancel.setOnClickListener(customDialog_CancelOnClickListener);
			customDialog_Login.setOnClickListener(customDialog_LoginOnClickListener);
			return mDialog;

		default:
			return null;

		}
	}

	/**
	 * Cancel just closes the managed login dialog; no credentials are sent.
	 */
	private OnClickListener customDialog_CancelOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog(LOGIN_DIALOG_ID);
		}
	};

	/**
	 * When logged in, it calls checkCredentials with nulls and auto=true, so the default
	 * credentials are checked and a success clears the login state. Otherwise it hashes the typed
	 * password with ConnectionUtilities.md5 before sending it.
	 */
	private OnClickListener customDialog_LoginOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isLoggedIn = HomeActivity.this.sharedPreferences.getBoolean("is_logged_in", false);
			if(isLoggedIn)
			{
				checkCredentials(null, null, true);
			}
			else {
				if (customDialog_username_EditText.getText() != null
						&& customDialog_password_EditText.getText() != null) {
					String username = customDialog_username_EditText.getText().toString();
					String password = customDialog_password_EditText.getText().toString();
					password = ConnectionUtilities.md5(password);
					checkCredentials(username, password, false);
				}
			}
		}
	};
	
	
	/**
	 * Closes the repository, stops the DM engine service and frees memory, all before the
	 * superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		if (MainApplication.getRepository() != null) {
			MainApplication.getRepository().close();
		}

		DMInterface dmInterface = DMInterface.getInstance(this);
		dmInterface.stopEngineService();

		Utils.freeMemory();
		super.onDestroy();
	}

	/**
	 * Only screens at or below Utils.LARGE get new weights. In landscape the news strip is hidden
	 * and covers and logo take 0.7 and 0.3; in portrait news is shown and they take 0.5 and 0.2.
	 * Larger screens keep the weights from the layout file. Both branches then set the same
	 * vertical centring.
	 */
	private void showContent(int orientation) {

		if (SCREEN_LAYOUT <= Utils.LARGE) {

			if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				newsView.setVisibility(View.GONE);

				((LinearLayout.LayoutParams) coversView.getLayoutParams()).weight = 0.7f;
				((LinearLayout.LayoutParams) logo.getLayoutParams()).weight = 0.3f;

			} else {
				newsView.setVisibility(View.VISIBLE);

				((LinearLayout.LayoutParams) coversView.getLayoutParams()).weight = 0.5f;
				((LinearLayout.LayoutParams) logo.getLayoutParams()).weight = 0.2f;

			}
		}

		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			newsChildren.setGravity(Gravity.CENTER_VERTICAL);
			((LinearLayout.LayoutParams) newsView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		} else {
			newsChildren.setGravity(Gravity.CENTER_VERTICAL);
			((LinearLayout.LayoutParams) newsView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "Entered on configuration changed.");

		// Any orientation other than landscape, including undefined, is handled as portrait.
		showContent((Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT);

	}

	/**
	 * Returns the activity stored by the most recent onCreate, or a directly constructed instance
	 * when none has been stored yet.
	 */
	public static HomeActivity getInstance() {
		if (instance == null) {
			instance = new HomeActivity();
		}
		return instance;
	}
}
