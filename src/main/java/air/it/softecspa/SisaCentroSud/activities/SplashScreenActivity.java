/*
 * Startup screen. It records display size and device data, shows the app version, and copies any
 * current user credentials from DeviceData into the default preferences. It then picks the route
 * to HomeActivity. On the first run it needs a network: it clears "first_run", stores the refresh
 * time and asks the controller to update app data, which calls runHomeActivity when done. Without
 * a network it shows a blocking dialog whose only button exits. On later runs it initialises
 * showcases and goes straight to HomeActivity.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.connections.DeviceData;
import air.it.softecspa.SisaCentroSud.model.ShowCaseCallback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public class SplashScreenActivity extends FragmentActivity {
	
    /**
     * Default shared preferences; this screen writes "is_logged_in", "username", "password",
     * "first_run" and "refresh_timer".
     */
    private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.initDisplayDimension(this) ;
		setContentView(R.layout.splashscreen_layout);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// DeviceData must be initialised before currentUsername is read below.
		DeviceData.init(this);
		
		TextView version = (TextView) findViewById(R.id.version);
		try {
	        PackageInfo pi;
				// Flags 0 ask for no extra package data; only versionName is used. On
				// NameNotFoundException the trace is printed and the version view keeps its layout
				// text.
				pi = getPackageManager().getPackageInfo(getPackageName(), 0);
	        String appVersion = pi.versionName + "";
			version.setText("Version: " + appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Credentials are copied only when DeviceData has a user. Otherwise existing preferences
		// stay as they are, so an earlier login is kept. Each of the three commits writes
		// synchronously.
		if(DeviceData.currentUsername!=null){
			sharedPreferences.edit().putBoolean("is_logged_in", true).commit();
			sharedPreferences.edit().putString("username", DeviceData.currentUsername).commit();
			sharedPreferences.edit().putString("password", DeviceData.currentPassword).commit();
		}

		// The default is true, so a missing key counts as a first run.
		if ( sharedPreferences.getBoolean("first_run", true) ) {
			
			if (Utils.isNetworkAvailable(this, null)) {

				// "first_run" is cleared before the update starts, so if the update is
				// interrupted, the next launch takes the non-first-run path.
				sharedPreferences.edit().putBoolean("first_run", false).commit();
				
				/*Save the refresh call time */
				sharedPreferences.edit().putLong("refresh_timer", System.currentTimeMillis()).commit();
				
				MainApplication.getController().updateAppData(new ShowCaseCallback() {
					
					// Counter exposed to the controller through addToCounter, getCounter and
					// initCounter; only initCounter is synchronized.
					private int counter;
					@Override
					public void runHomeActivity() {
						MainApplication.getController().initShowcases();
						
						try{
							// Waits 1.2 seconds on the calling thread after initShowcases before
							// opening home; an interruption only cuts the wait short.
							Thread.sleep(1200);
						}catch(InterruptedException ex){
						}
						
						Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
						SplashScreenActivity.this.startActivity(intent);
						SplashScreenActivity.this.finish();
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
				}, this );
			} else {
				// Id 1234 is the no-connection dialog built in onCreateDialog.
				showDialog(1234);
			}

		} else {
			MainApplication.getController().initShowcases();
			Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;

		switch (id) {
			case 1234:

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getString(R.string.not_connected))
				       .setMessage(getString(R.string.this_app_require_wifi_or_mobile_connection))
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                // The dialog is not cancelable, so this button is the only way
				                // out, and it closes the app's entry screen.
				                SplashScreenActivity.this.dismissDialog(1234);
				                SplashScreenActivity.this.finish();
				           }
				       });
				
				alert = builder.create();
				
				return alert;

			default:
				return null;
		}
	}
	
	
}
