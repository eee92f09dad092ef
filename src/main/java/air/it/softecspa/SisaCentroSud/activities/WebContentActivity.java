/*
 * Shows a web page from the "url" extra in a WebView with JavaScript enabled. The "button" extra
 * picks the title and the highlighted menu button: "chisiamo" selects the who-we-are section, and
 * anything else selects the video section. The video branch requires a network. Offline, it shows
 * a dialog and returns before the page is set up, and the dialog's OK finishes the activity.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class WebContentActivity extends Activity {
	
	
    // Webview
    private WebView webView;
    /**
     * Page address taken from the "url" extra and loaded into the WebView.
     */
    private String url;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcontent_layout);
		String title;
		
		Bundle extras = getIntent().getExtras();
		// menuBuilder runs before the offline early return, so the menu is built even when the
		// page never loads.
		Constants.menuBuilder(this);
		
		// getString("button") must not be null, or equals throws; the same check is repeated when
		// choosing the button below.
		if(extras.getString("button").equals("chisiamo"))
			title = this.getResources().getString(R.string.who_we_are_title);
		else{
			title = this.getResources().getString(R.string.video_section_title);
			if (!Utils.isNetworkAvailable(WebContentActivity.this, null)) {
				showDialog(1234);
				// Returns before the title, highlight and page load, so an offline video screen
				// shows only the dialog.
				return;
			} 
		}
			
		initNavigationBar(title);
		
		ImageButton btn;
        if(extras.getString("button").equals("chisiamo")){
        	btn = (ImageButton) findViewById(R.id.siamo_button);
        	btn.setImageResource(R.drawable.nav_chisiamo_on);
        }else{
        	btn = (ImageButton) findViewById(R.id.video_button);
        	btn.setImageResource(R.drawable.nav_video_on);
        }
    	// The current section's button shows its "on" image and is disabled, so tapping it does
    	// nothing.
    	btn.setEnabled(false);
		
		url = extras.getString("url");
		webView = (WebView) findViewById(R.id.webview_compontent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(url);
	}
	
	
	private void initNavigationBar(String titleText) {
        Button left_btn = (Button) findViewById(R.id.nav_left);
        left_btn.setVisibility(View.GONE);
        
        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText(titleText);
        
        Button right_btn = (Button) findViewById(R.id.nav_right);
        right_btn.setVisibility(View.GONE);

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog alert = null;
		
		AlertDialog.Builder builder;
		
		// Only 1234 produces a dialog: not cancelable, with OK dismissing it and finishing the
		// activity.
		switch (id) {
			case 1234:
				
				builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getString(R.string.not_connected))
				       .setMessage(getString(R.string.this_section_require_wifi_or_mobile_connection))
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                WebContentActivity.this.dismissDialog(1234);
				                WebContentActivity.this.finish();
				           }
				       });
				
				alert = builder.create();
			
				return alert;
		
			default:
				break;
		}
		
		// For any other id, alert is still null, so null is returned.
		return alert;

	}
	
	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}

}
