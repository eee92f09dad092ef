/*
 * Holds app-wide settings as static fields: storage folders under the external cache directory,
 * string keys, image sizes, dialog codes and date patterns, plus screen dimensions recorded at
 * runtime. initDisplayDimension must run before getPageWidth or getDisplayWidth give useful
 * values, since both read the static fields it fills. menuBuilder wires the shared menu buttons of
 * an activity, opening the chosen screen and closing the current one unless it is HomeActivity.
 */
package air.it.softecspa.SisaCentroSud.commons;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.EditionsActivity;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.activities.NewsActivity;
import air.it.softecspa.SisaCentroSud.activities.WebContentActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

/**
 * Centralizzo tutte le costanti che gravitano nell'ambito dell'app
 *
 */
public class Constants {
	/**
	 * These are the page widths chosen by getPageWidth, based on the device's shorter screen side.
	 */
	public static final int SMARTPHONE_PAGE_WIDTH = 1000;
	public static final int TABLET_PAGE_WIDTH = 1400;

	public static final int JPG_COMPRESSION_FACTOR = 40;
	
	//Coverflow width
	public static final int COVERFLOW_WIDTH = 260;

	//Main folder of the app
	public static final String MAIN_FOLDER = MainApplication.getContext().getExternalCacheDir().getAbsolutePath() + File.separator;
	
	/**
	 * These folder paths have no trailing separator, unlike MAIN_FOLDER, so code that appends a
	 * file name must add one.
	 */
	public static final String NEWS_IMAGES_FOLDER = MAIN_FOLDER + "NewsImages";
	public static final String ARTICLES_IMAGES_FOLDER = MAIN_FOLDER + "ArticlesImages";
	public static final String FOLDERS_IMAGES_FOLDER = MAIN_FOLDER + "FoldersImages";
	
	public static final String PHOTOGALLERY_FOLDER_NAME = "photogallery";
	public static final String MOVIE_FOLDER_NAME = "video";
	
	public static final int MINIATURE_WIDTH = 150;
	
	//...chiavi dell'intent comunicanti nome della cartella di partenza e
	//...di arrivo
	public static final String INTENT_KEY_DEPART_FOLDER = "departFolder";
	public static final String INTENT_KEY_ARRIVE_FOLDER = "arriveFolder";
	
	//...chiave di intent comunicante il titolo della sezione articoli
	public static final String INTENT_KEY_ARTICLE_SECTION_CAPTION = "articleSectionCaption";
	
	//...chiave di intent comunicante il feed della sezione articoli
	public static final String INTENT_KEY_ARTICLE_SECTION_FEED = "articleSectionFeed";
	
	//Key per l'indirizzo della cartella corrente del contenuto booklist
	public static final String KEY_CURRENT_BOOKLISTFOLDER_URL = "booklistfolder_url";
	
	//Key per il titolo del feed selezionato
	public static final String KEY_CURRENT_FEED_TILE = "current_feed_title";
	
	//Key per l'indirizzo del feed selezionato
	public static final String KEY_CURRENT_FEED_URL = "current_feed_url";

	//Per identificare il primo avvio dell'app
	public static final String KEY_FIRST_RUN = "first_run";
	
	//...chiavi per dati di autenticazione utente
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	
	//...if key identifying user is logged in or not
	public static final String KEY_IS_LOGGED_IN = "is_logged_in";
	
	//Chiave relativa all'intervallo tra un aggiornamento e l'altro
	public static final String KEY_APP_REFRESH_TIMER = "refresh_timer";
	
	public static final long APP_REFRESH_TIME = 1800000;
	
	//Booklist folders names
	public static final String FOLDER_VETRINA = "SISA/Vetrina";
	public static final String FOLDER_SPONSOR = "SISA/Sponsor";
	
	/** Dimensioni dell'immagine corrente */
	public static int currentImageWidth = 0;
	public static int currentImageHeight = 0;
	
	// Getter for page width depending on device which is running the App
	public static int getPageWidth(){
		// Reads the stored shorter screen side in pixels: 480 gives 1000 and 800 gives 1400.
		// Before initDisplayDimension runs, the value is 0, so the smartphone width is returned.
		if (getDisplayWidth() < 600) return SMARTPHONE_PAGE_WIDTH;
		else return TABLET_PAGE_WIDTH;
	}
	
	//Fattore di sottocampionamento delle immagini
	public static final int IN_SAMPLE_SIZE = 3;
	
	//Formato data originale dei feed
	public static final String FEED_DATE_ORIGINAL_FORMAT = "EEE, dd MMM yyyy HH:mm:ss ZZZ";
			
	//Formato data italiano del feed
	public static final String FEED_DATE_FORMAT = "EEEEEEEE, dd MMMMMMMMM yyyy HH:mm";
	public static final String NEWS_DATE = "dd MMMM";
	
	//Dimensioni schermo
	private static int displayWidth;
	private static int displayHeight;
	
	public static void initDisplayDimension(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		// Stores the shorter side as width whatever the orientation. A 1920 by 1080 landscape
		// screen is saved as width 1080 and height 1920, so the page width does not change on
		// rotation.
		if (height < width){
			displayWidth = height;
			displayHeight = width;
		} else {
			displayWidth = width;
			displayHeight = height;
		}
	}
	
	public static int getDisplayWidth() {
		return displayWidth;
	}
	public static int getDisplayHeight() {
		return displayHeight;
	}
	
	//Limiti di zoom
	public static final float MAX_ZOOM = 3f;
    public static final float MIN_ZOOM = 0.9f;
    
    //Dimensioni voci booklist
    public static int IMG_WIDTH = 100;
    public static int IMG_HEIGHT = 60;
    
    public static int BOOK_WIDTH = 60;
    public static int BOOK_HEIGHT = 80;
    
    public static int HOME_BOOK_WIDTH = 120;
    public static int HOME_BOOK_HEIGHT = 160;
    
    public static int HOME_BOOK_WIDTH_LAND = 80;
    public static int HOME_BOOK_HEIGHT_LAND = 120;
    
    //Lista codici dei dialog
    public static final int DIALOG_DOWNLOAD_PROGRESS 	= 0;
    public static final int DIALOG_NO_NETWORK 			= 1234;
    public static final int DIALOG_EMPTY_EMAIL_FIELD	= 4242;
    public static final int DIALOG_EMPTY_NAME_FIELD		= 4243;
    public static final int DIALOG_SERVER_RESPONSE		= 4244;
    public static final int DIALOG_SHARE_CHOICE			= 4245;
    
    //Configurazione
    public static final Bitmap.Config COLOR_SPACE = Bitmap.Config.ARGB_8888;
    public static final String FACEBOOK_KEY = "YOUR_FACEBOOK_APP_ID";

    //Util
    public static boolean isPdf(String url) {
    	// This is a case-sensitive substring test anywhere in the string: "doc.pdf?x=1" gives
    	// true, "doc.PDF" gives false, and a null url throws NullPointerException.
    	return url.contains(".pdf");
    }
    
	/**
	 * Expects the activity's layout to contain the home, edizioni, sponsor, news and siamo
	 * buttons. findViewById returns null for a missing one, and setOnClickListener then throws.
	 */
	public static void menuBuilder(final Activity activity){

		ImageButton home = (ImageButton) activity.findViewById(R.id.home_button);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the current screen returns to the activity beneath it; a HomeActivity
				// is never finished here, so the home screen is kept.
				if (!(activity instanceof HomeActivity)) activity.finish();
			}
		});

		ImageButton vetrina = (ImageButton) activity.findViewById(R.id.edizioni_button);
		vetrina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,EditionsActivity.class);
				// The literal equals INTENT_KEY_DEPART_FOLDER, so a receiver reading by that
				// constant finds the folder. The sponsor button differs only in passing
				// FOLDER_SPONSOR.
				intent.putExtra("departFolder", FOLDER_VETRINA);
				activity.startActivity(intent);
				if (!(activity instanceof HomeActivity)) activity.finish();
			}
		});

		ImageButton sponsor = (ImageButton) activity.findViewById(R.id.sponsor_button);
		sponsor.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,EditionsActivity.class);
				intent.putExtra("departFolder", FOLDER_SPONSOR);
				activity.startActivity(intent);
				if (!(activity instanceof HomeActivity)) activity.finish();
			}
		});

		// The video button is optional: if the layout lacks it, the resulting NullPointerException
		// is caught, and the news and siamo buttons below are still wired.
		try{
			ImageButton video = (ImageButton) activity.findViewById(R.id.video_button);
			video.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WebContentActivity.class );
					intent.putExtra("url", "http://www.youtube.com/user/ExampleStoreChannel");
					intent.putExtra("button", "video");
					activity.startActivity(intent);
					if (!(activity instanceof HomeActivity)) activity.finish();
				}
			});
		}catch(Exception e){
			
		}
		
		ImageButton news = (ImageButton) activity.findViewById(R.id.news_button);
		news.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewsActivity.class);
				activity.startActivity(intent);
				if (!(activity instanceof HomeActivity)) activity.finish();
			}
		});
		
		ImageButton siamo = (ImageButton) activity.findViewById(R.id.siamo_button);
		siamo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebContentActivity.class );
				// Loads a page bundled in the app's assets rather than a remote address.
				intent.putExtra("url", "file:///android_asset/chisiamo.html");
				intent.putExtra("button", "chisiamo");
				activity.startActivity(intent);
				if (!(activity instanceof HomeActivity)) activity.finish();
			}
		});

	}
}
