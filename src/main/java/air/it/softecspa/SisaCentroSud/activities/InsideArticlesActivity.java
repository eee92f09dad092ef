/*
 * Shows one article from the shared CurrentState.sectionArticlesRssItems list, chosen by the
 * "position" extra. It displays a title plus a WebView page holding the item's text, its date and,
 * when one is available, a locally cached image. onCreate finds the image path, sizes the font
 * from the screen and builds the page through setWebViewContent, then wires up the font, share and
 * previous/next buttons. Moving to another article starts a fresh instance and finishes this one.
 * imageUri and the font sizes are shared by onCreate's listeners and every page rebuild.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.rssreader.Enclosure;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

public class InsideArticlesActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Index into CurrentState.sectionArticlesRssItems, read from the intent before
	 * initNavigationBar runs, because the "n of total" label needs it.
	 */
	private int position = 0;

	private WebView contentWebView;
	private TextView titleTextView;
	
	/**
	 * Path of the cached image file, or null, in which case setWebViewContent builds the page
	 * without an img element.
	 */
	private String imageUri;
	
	/**
	 * Fixed once in onCreate; currentFontSize always holds one of the three, so the font button's
	 * exact float comparisons match a branch.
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
		
		// The layout must be set before initNavigationBar and the findViewById calls, which look
		// views up in it.
		setContentView(R.layout.news_inside_layout);
		
		initNavigationBar();
		
		titleTextView = (TextView) findViewById(R.id.news_title);
		contentWebView = (WebView) findViewById(R.id.__webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		
		final RSSItem rssItem = CurrentState.sectionArticlesRssItems.get(position);

		titleTextView.setText(rssItem.getTitle());
		
		try {
			// The first of getEnclosures(true) supplies the image; with none, imageUri stays null,
			// and a failure before the path is assigned also leaves it null.
			if(rssItem.getEnclosures(true).size() > 0){
				
				//modalita online
				if(!ArticlesActivity.isOfflineMode){
		        	InputStream is = (InputStream) new URL(rssItem.getFirstImageURL()).getContent();
		            Drawable image = Drawable.createFromStream(is, "src");
		            String url = ((Enclosure) rssItem.getEnclosures(true).get(0)).url;
		            // The cache key is the URL's last path segment, e.g. a URL ending in
		            // /img/photo.jpg gives photo.jpg under ARTICLES_IMAGES_FOLDER.
		            String[] splitResult = url.split("/");
					String fileName = splitResult[splitResult.length-1];
					File f = new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName);
					// Only a missing file is written, as JPEG at quality 90; imageUri below is set
					// even when this write fails.
					if(!f.exists()){
						Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
		                FileOutputStream out;
		                try {
		                	new File(Constants.ARTICLES_IMAGES_FOLDER).mkdirs();
		                	out = new FileOutputStream(new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName));
		                	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		                    out.flush();
		                    out.close();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
					}

					imageUri = Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName;
             		
	        	}
	        	else { //modalità offline
	        		
	        		String url = ((Enclosure) rssItem.getEnclosures(true).get(0)).url;
		            String[] splitResult = url.split("/");
					String fileName = splitResult[splitResult.length-1];
					// An empty URL splits to one empty name, and that case is skipped so the bare
					// folder path is never used as the image.
					if(!(fileName.compareTo("") == 0)) {
						// Offline, nothing is downloaded: an image shows only if its file is
						// already in the cache.
						if(new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName).exists()) {
							imageUri = Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName;
						}
						
					}
	        	}
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		
		
		//calcolo l'altezza e la larghezza del dispositivo per impostare la dimensione del testo
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
		// Holds the shorter screen side. For example, 1080x1920 gives 1080, so the sizes are 21,
		// 24 and 28; a 720 side gives 19, 22 and 26; a 480 side gives 18, 21 and 25.
		double biggerSide = Math.min(height, width);
		
		if(biggerSide >= 800) {
			initialFontSize = 21;
		}
		else if(biggerSide <800 && biggerSide >= 600) {
			initialFontSize = 19;
		}
		else {
			initialFontSize = 18;
		}
		
		currentFontSize = initialFontSize;
		mediumFontSize = initialFontSize + 3;
		largeFontSize = mediumFontSize + 4;
		
		
		//inizializzazione contenuto webview
		setWebViewContent(rssItem.getText(), rssItem.getPubDate(), initialFontSize, imageUri);
		
		//impostazione listener per button di controllo dimensione testo
		ImageButton fontSizeButton = (ImageButton) findViewById(R.id.font_size_button); 
		fontSizeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Each tap steps initial, then medium, then large, then back to initial, and
				// rebuilds the whole page with the same image path.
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
		
		// Captured as finals for the listener; the raw text is shared, not the HTML-encoded form
		// the page shows.
		final String titleToShare = rssItem.getTitle();
		final String dateToShare = rssItem.getPubDate();
		final String textToShare = rssItem.getText();
		final String linkToShare = rssItem.getLink();
		
		
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			    sharingIntent.setType("text/html");
			    // Html.fromHtml turns this markup into styled text: a bold title, then the date,
			    // the text and the link.
			    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p><b>" + titleToShare + "</b><br>" + dateToShare + "</p>" + "<p>" + textToShare + "</p>" +  "<br>" + linkToShare));
			    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleToShare);
			    startActivity(Intent.createChooser(sharingIntent, "Share using"));
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		// Registers this instance as the controller's current activity each time it returns to the
		// foreground.
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}

	private void initNavigationBar(){
		Button left = (Button) findViewById(R.id.nav_left);
		left.setVisibility(View.VISIBLE);
		left.setBackgroundResource(R.drawable.prev_selector);
		left.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.nav_title);
		title.setText((position + 1) + " " + getString(R.string.of) + " " + CurrentState.sectionArticlesRssItems.size());
				
		Button right = (Button) findViewById(R.id.nav_right);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.next_selector);
		right.setOnClickListener(this);
	}


	/**
	 * Both buttons wrap around. Java's % keeps the sign, so position 0 gives -1, which becomes n-1
	 * (4 for 5 items), and going right from 4 gives (4+1)%5 = 0. A list of zero items makes the
	 * modulo throw ArithmeticException.
	 */
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.nav_left){
			//bottone Indietro
			Bundle b = new Bundle();
			int index = (position - 1) % CurrentState.sectionArticlesRssItems.size();
			if(index == -1){
				index = CurrentState.sectionArticlesRssItems.size() - 1;
			}
			b.putInt("position", index);
			Intent intent = new Intent(InsideArticlesActivity.this, InsideArticlesActivity.class);
			intent.putExtras(b);
		 	// finish keeps a single article screen on the back stack while stepping.
		 	this.startActivity(intent);
		 	this.finish();
		}
		else if(v.getId() == R.id.nav_right){
			//bottone Avanti
			Bundle b = new Bundle();
			b.putInt("position", Math.abs((position + 1) % CurrentState.sectionArticlesRssItems.size()));
			Intent intent = new Intent(InsideArticlesActivity.this, InsideArticlesActivity.class);
			intent.putExtras(b);
		 	this.startActivity(intent);
		 	this.finish();
		}
		
	}
	
	
	/**
	 * Rebuilds the whole page on every call: the encoded text and date, a font size in px,
	 * imageUri, and CSS columns set from the screen.
	 */
	public void setWebViewContent(String textContent, String pubDate, float textSize, String imageUri) {
		// the feed's text goes into the page as text, not markup
		textContent = TextUtils.htmlEncode(textContent);
		pubDate = TextUtils.htmlEncode(pubDate);
		
		//Calcolo altezza e larghezza dello schermo
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
		double biggerSide = Math.min(height, width);
		
		//Calcolo numero della colonne in base alla grandezza e orientamento dello schermo
		int colums = 1;
		// Gives 1 column below 600 on the shorter side; at 600 or more, 2 in portrait and 3 in
		// landscape, e.g. a 1200x1920 tablet held sideways gets 3.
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
					"<p style=\"font-style: italic; color:#999999\">" + "<br>" +  getString(R.string.publishing_date) + ":<br>"  + pubDate + "</p>"
					+ "</div></body></html>";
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
					"<p style=\"font-style: italic; color:#999999\">" + "<br>" +  getString(R.string.publishing_date) + ":<br>"  + pubDate + "</p>"
					+ "</div></body></html>";
			// The file: base URL lets the page load the cached image from local storage through
			// its src path.
			contentWebView.loadDataWithBaseURL("file://"+imageUri, html, mime, encoding, "");
			
			contentWebView.invalidate();
		}
	}

}
