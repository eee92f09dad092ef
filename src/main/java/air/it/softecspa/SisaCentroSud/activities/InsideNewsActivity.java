/*
 * Shows one news item from CurrentState.rssItems, chosen by the "position" extra: title and date
 * go in text views, and the body text plus an optional cached image go in a WebView page. onCreate
 * reuses or downloads and caches the image, sizes the font from the screen, builds the page
 * through setWebViewContent and wires up the font, share and previous/next buttons. Stepping to
 * another item starts a fresh instance and finishes this one. Sharing goes through a three-button
 * dialog: two buttons open web sharing pages through a view intent, and the third uses the system
 * chooser.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.SfogliatoreAlertDialog;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Activity che gestisce la visualizzazione della singola news.
 */
public class InsideNewsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * position rappresenta la posizione della news corrente rispetto
	 * all'insieme delle news attuali.
	 */
	private int position = 0;

	/**
	 * il titolo della notizia
	 */
	private TextView titleTextView;
	
	/**
	 * la data di pubblicazione della notizia
	 */
	private TextView dateTextView;
	
	/**
	 * webview che mostrera' il contenuto della notizia
	 */
	private WebView contentWebView;
	
	/**
	 * Uri relativo alla posizione dell'immagine in cache
	 */
	private String imageUri;

	/**
	 * Fixed once in onCreate from the screen size; currentFontSize always holds one of the other
	 * three, so the font button's exact float comparisons always match a branch.
	 */
	private float initialFontSize;
	private float mediumFontSize;
	private float largeFontSize;
	private float currentFontSize;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//inserimento dei dati passati nell'intent
		position = this.getIntent().getExtras().getInt("position");
		
		// The layout comes first because initNavigationBar and the lookups below search it;
		// position is read before it so the navigation label can use it.
		setContentView(R.layout.news_inside_layout);
		
		initNavigationBar();
		
		titleTextView = (TextView) findViewById(R.id.news_title);
		dateTextView = (TextView) findViewById(R.id.news_date);
		contentWebView = (WebView) findViewById(R.id.__webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		
		// position must be a valid index into the shared list; the same list sizes the navigation
		// label and wrap-around.
		final RSSItem rssItem = CurrentState.rssItems.get(position);

		titleTextView.setText(rssItem.getTitle());
		dateTextView.setText(rssItem.getPubDate());
		
		// carica l'immagine solo se presente nel feed
		try {
			// Without an image URL, imageUri stays null and the page is built without an image.
			if(rssItem.getImageUrl() != null && rssItem.getImageUrl().length() > 0) {
				String url = rssItem.getImageUrl();
				String[] splitResult = url.split("/");
				// The cache key is the URL's last path segment, e.g. a URL ending in
				// /img/photo.jpg gives photo.jpg under NEWS_IMAGES_FOLDER.
				String fileName = splitResult[splitResult.length-1];
				File f = new File(Constants.NEWS_IMAGES_FOLDER+"/"+fileName);
				// On a cache hit the stored file is reused and the network is skipped. On a miss,
				// the image is downloaded only when a network is available; otherwise imageUri
				// stays null.
				if (!(fileName.compareTo("") == 0) && f.exists()) {
					imageUri = Constants.NEWS_IMAGES_FOLDER+"/"+fileName;
				}
				// se l'immagine non e' presente nella cache
				else if(Utils.isNetworkAvailable(this, null)) {
					// A download failure is caught by the outer handlers and leaves imageUri null;
					// a failure while saving resets it to null in the inner handler.
					InputStream is = (InputStream) new URL(rssItem.getImageUrl()).getContent();
		            Drawable image = Drawable.createFromStream(is, "src");

					try {
						Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
						// salva l'immagine in cache 
						File dir = new File(Constants.NEWS_IMAGES_FOLDER);
						dir.mkdirs();
						new File(Constants.NEWS_IMAGES_FOLDER+"/"+fileName).createNewFile();
						FileOutputStream out = new FileOutputStream(new File(Constants.NEWS_IMAGES_FOLDER+"/"+fileName));
		                // Stored as JPEG at quality 90 whatever the source format; imageUri is
		                // assigned only after the file is flushed and closed.
		                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		                out.flush();
		                out.close();
		                imageUri = Constants.NEWS_IMAGES_FOLDER+"/"+fileName;
					} catch (Exception e) {
						imageUri=null;
						Log.e("ERROR", ""+e.getMessage());
					}
				}
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//calcolo l'altezza e la larghezza del dispositivo per impostare la dimensione del testo
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
		// Holds the shorter screen side in pixels. For example, 1080x1920 gives 1080, so the sizes
		// are 21, 24 and 28; 720 gives 19, 22 and 26; 480 gives 18, 21 and 25.
		double biggerSide = Math.min(height, width);
		
		if(biggerSide >= 800) { // Quad HD e FullHD
			initialFontSize = 21;
		}
		else if(biggerSide <800 && biggerSide >= 600) { // HD
			initialFontSize = 19;
		}
		else { //WVGA ecc..
			initialFontSize = 18;
		}
		
		currentFontSize = initialFontSize;
		mediumFontSize = initialFontSize + 3;
		largeFontSize = mediumFontSize + 4;
		
		
		//inizializzazione contenuto webview
		setWebViewContent(rssItem.getText(), "", initialFontSize, imageUri);
		
		//impostazione listener per button di controllo dimensione testo
		ImageButton fontSizeButton = (ImageButton) findViewById(R.id.font_size_button); 
		fontSizeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Each tap cycles initial, medium, large, initial, and rebuilds the whole page
				// with the same cached image path.
				if(currentFontSize == initialFontSize) {
					setWebViewContent(rssItem.getText(), rssItem.getPubDate(), mediumFontSize, imageUri);
					currentFontSize = mediumFontSize;
				}
				else if(currentFontSize == mediumFontSize) {
					setWebViewContent(rssItem.getText(), rssItem.getPubDate(), largeFontSize, imageUri);
					currentFontSize = largeFontSize;
				}
				else if(currentFontSize == largeFontSize) {
					setWebViewContent(rssItem.getText(), rssItem.getPubDate(), initialFontSize, imageUri);
					currentFontSize = initialFontSize;
				}
				
				
			}
		});
		
		
		// attivo il listener del button di condivisione
		ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
		
		// Captured as finals for the listener; the raw, unencoded text goes to the share dialog.
		final String titleToShare = rssItem.getTitle();
		final String dateToShare = rssItem.getPubDate();
		final String textToShare = rssItem.getText();
		final String linkToShare = rssItem.getLink();
		
		
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				showShareDialog(titleToShare, dateToShare, textToShare, linkToShare);
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		// Registers this instance as the controller's current activity every time it comes back to
		// the foreground.
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}

	private void initNavigationBar(){
		Button left = (Button) findViewById(R.id.nav_left);
		left.setVisibility(View.VISIBLE);
		left.setBackgroundResource(R.drawable.prev_selector);
		left.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.nav_title);
		// The label is one-based, e.g. position 0 of 12 items reads as 1, the localized word, then
		// 12.
		title.setText((position + 1) + " " + getString(R.string.of) + " " + CurrentState.rssItems.size());
				
		Button right = (Button) findViewById(R.id.nav_right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.next_selector);
		right.setOnClickListener(this);
	}


	/**
	 * Carica la notizia che si trova in posizione (position -1) oppure
	 * (position +1) rispetto alla notizia corrente
	 */
	@Override
	public void onClick(View v) {

		
		if(v.getId() == R.id.nav_left){
			//bottone Indietro
			Bundle b = new Bundle();
			// Java's % keeps the sign, so position 0 gives -1, which is mapped to the last index,
			// e.g. 4 for 5 items. With zero items the modulo throws ArithmeticException.
			int index = (position - 1) % CurrentState.rssItems.size();
			if(index == -1){
				index = CurrentState.rssItems.size() - 1;
			}
			b.putInt("position", index);
			Intent intent = new Intent(InsideNewsActivity.this, InsideNewsActivity.class);
			intent.putExtras(b);
		 	// The new instance replaces this one, so stepping keeps a single news screen on the
		 	// back stack.
		 	this.startActivity(intent);
		 	this.finish();
		}
		else if(v.getId() == R.id.nav_right){
			//bottone Avanti
			Bundle b = new Bundle();
			// Going right wraps from the last index to 0, e.g. (4+1)%5 = 0.
			b.putInt("position", Math.abs((position + 1) % CurrentState.rssItems.size()));
			Intent intent = new Intent(InsideNewsActivity.this, InsideNewsActivity.class);
			intent.putExtras(b);
		 	this.startActivity(intent);
		 	this.finish();
		}
		
	}
	
	
	
	/**
	 * Rebuilds the full page on each call: the HTML-encoded text, a font size in px, CSS columns
	 * set by screen size and orientation, and an img element only when imageUri is not null.
	 */
	public void setWebViewContent(String textContent, String pubDate, float textSize, String imageUri) {
		// the feed's text goes into the page as text, not markup
		textContent = TextUtils.htmlEncode(textContent);
		
		//Calcolo altezza e larghezza dello schermo
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
		double biggerSide = Math.min(height, width);
		
		//Calcolo numero della colonne in base alla grandezza e orientamento dello schermo
		int colums = 1;
		// Gives 1 column below 600 on the shorter side; at 600 or more, 2 in portrait and 3 in
		// landscape, e.g. a 1200x1920 tablet turned sideways gets 3.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && biggerSide >= 600) {
			colums = 2;
		}
		else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && biggerSide >= 600) {
			colums = 3;
		}
		
		if(imageUri == null) {
			String html;
			String mime = "text/html";
			String encoding = "utf-8";
			html = "<html><head><meta name='viewport' content='target-densitydpi=device-dpi,initial-scale=1.0,minimum-scale=1.0,user-scalable=yes'/></head><body>"   +
					"<div style=\"-webkit-column-count: "+colums+"; -webkit-column-gap: 20px; height: auto; font-size:"+textSize+"px\">" +
					"<p>" + textContent + "</p>" +
					"<p style=\"font-style: italic; color:#999999\">" + "<br>" + "</p>"
					+ "</div></body></html>";
			// With no image to resolve, the page needs no base URL.
			contentWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		}
		else {
			String html;
			String mime = "text/html";
			String encoding = "utf-8";
			html = "<html><head><meta name='viewport' content='target-densitydpi=device-dpi,initial-scale=1.0,minimum-scale=1.0,user-scalable=yes'/></head><body>"    +
					"<div style=\"-webkit-column-count: "+colums+"; -webkit-column-gap: 20px; height: auto; font-size:"+textSize+"px\">" +
					"<p>" +"<img src=\"" +imageUri+"\">" + "</p>" +
					"<p>" + textContent + "</p>" +
					"<p style=\"font-style: italic; color:#999999\">" + "<br>" + "</p>"
					+ "</div></body></html>";
			Log.e("InsideNews", imageUri);
			// The file: base URL lets the page load the cached image from local storage through
			// its src path.
			contentWebView.loadDataWithBaseURL("file://"+imageUri, html, mime, encoding, "");
			
			contentWebView.invalidate();
		}
	}
	
	
	/**
	 * Mostra un dialog per condividere la notizia su Twitter, Facebook o con altre app
	 */
	private void showShareDialog(final String title, final String date, final String text, final String link) {
		// The dialog is cancelable, so back dismisses it without sharing; each button closes it
		// after acting.
		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
		choiceDialog.setTitle(getString(R.string.dialog_share_title))
			.setMessage(title)
			.setCancelable(true)
			.setPositiveButton(getString(R.string.twitter), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Check if network is available
					if (Utils.isNetworkAvailable(InsideNewsActivity.this, null)) {
						
						// link and title are passed through Uri.encode so characters such as & or
						// spaces cannot break the query string. Without a network, the no-network
						// dialog shows instead and nothing is opened.
						Uri uri = Uri.parse("http://twitter.com/share?url="+Uri.encode(link)+"&text="+Uri.encode(title));
						Intent twitterIntent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(twitterIntent);
					} else {
						SfogliatoreAlertDialog.showNoNetworkDialog(InsideNewsActivity.this);
					}

					dialog.cancel();
				}
			})
			.setNeutralButton(getString(R.string.facebook), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Check if network is available
					if (Utils.isNetworkAvailable(InsideNewsActivity.this, null)) {
						
						// Built the same way as the other web option: the encoded link and title
						// go into the query, and the page opens through an ACTION_VIEW intent.
						Uri uri = Uri.parse("http://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&link="+Uri.encode(link)+"&name="+Uri.encode(title)+"&redirect_uri=https://www.facebook.com&to=&display=touch");
						Intent twitterIntent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(twitterIntent);
					} else {
						SfogliatoreAlertDialog.showNoNetworkDialog(InsideNewsActivity.this);
					}
					dialog.cancel();
				}
			})
			
			.setNegativeButton(getString(R.string.other), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// This option runs no network check; the chooser lists apps that accept a
					// text/html send, with the bold-title, date, text and link body built by
					// Html.fromHtml.
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				    sharingIntent.setType("text/html");
				    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p><b>" + title + "</b><br>" + date + "</p>" + "<p>" + text + "</p>" +  "<br>" + link));
				    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
				    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
					dialog.cancel();
				}
				
			});
		
		// show alert dialog
		choiceDialog.create().show();
	}
}
