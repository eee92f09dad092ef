/*
 * Holds static helpers for the activities and adapters: screen metrics, bitmap scaling, network
 * and storage checks, toasts, and two ways of loading remote images. displayImage keeps its
 * drawables in the shared in-memory imageMap until freeMemory clears it. setImage instead caches
 * JPEG files on storage and sets the bitmap only if the view's tag still matches. Both loaders
 * start a plain Thread for each call and post the result back with runOnUiThread, so the activity
 * passed in must stay usable until then.
 */
package air.it.softecspa.SisaCentroSud.commons;

import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;
import air.it.softecspa.SisaCentroSud.rssreader.RSSReader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Funzioni di utilita' comuni alle activity, agli adapter e al controller
 */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	public static final int LARGE = Configuration.SCREENLAYOUT_SIZE_LARGE;

	// Remote images loaded by displayImage, kept by URL until freeMemory.
	private static Map<String, Drawable> imageMap = new ConcurrentHashMap<String, Drawable>();

	/**
	 * Returns the screen size bucket (SCREENLAYOUT_SIZE_SMALL .. XLARGE) and logs it.
	 */
	public static int printScreenSize(Activity activity) {
		// The mask keeps only the size bits of screenLayout; on a large screen the result equals
		// LARGE.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		Log.d(TAG, "Screen size: " + size);
		return size;
	}

	/**
	 * Height in pixels of a home cover: HOME_BOOK_HEIGHT, or HOME_BOOK_HEIGHT_LAND in landscape,
	 * in dp.
	 */
	public static int getAppropriateheight(Activity activity) {
		int height = Constants.HOME_BOOK_HEIGHT;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			height = Constants.HOME_BOOK_HEIGHT_LAND;
		// Converts dp to px: with a density of 2.0, 100 dp gives 200 px, and the cast truncates
		// any fraction.
		return (int) (height * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * Scales the bitmap to width x height. With keepRatio the aspect ratio stays, and a 0 side is
	 * derived from the other one.
	 */
	public static Bitmap fitBitmap(Bitmap bitmap, int width, int height, boolean keepRatio) {
		if (keepRatio) {
			float scale;
			// Example: a 200x100 bitmap asked to fit 50x50 gets min(0.25, 0.5) = 0.25, so 50x25.
			// With width 0 and height 50 the scale is 0.5, giving 100x50.
			if (width == 0)
				scale = (float) height / bitmap.getHeight();
			else if (height == 0)
				scale = (float) width / bitmap.getWidth();
			else
				scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			width = Math.round(bitmap.getWidth() * scale);
			height = Math.round(bitmap.getHeight() * scale);
		}
		// The floor of 1 keeps both sides valid for createScaledBitmap, which rejects a size of 0.
		// A side that rounds to 0, or a 0 passed without keepRatio, becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}

	/**
	 * Quick check of the connections, safe on the UI thread. No host is contacted: every
	 * caller passes null.
	 */
	public static boolean isNetworkAvailable(Context context, String host) {
		return CommonUtils.fastNetworkCheck(context);
	}

	public static boolean deleteDirectory(File path) {
		return new Controller().deleteDirectory(path);
	}

	/**
	 * True when the external storage is mounted readable and writable.
	 */
	public static boolean checkExternalMedia() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Drops the images cached by displayImage and asks for a garbage collection.
	 */
	public static void freeMemory() {
		imageMap.clear();
		System.gc();
	}

	public static String getXmlStringFromXmlUrl(String url) throws IOException {
		// The URL's stream is read into a String through RSSReader; an IOException from opening or
		// reading goes to the caller.
		return RSSReader.convertStreamToString(new URL(url).openStream());
	}

	public static void showMessage(Activity activity, String message, boolean isLong) {
		Toast.makeText(activity, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads a remote image on its own thread and sets it on the UI thread; on failure the view
	 * keeps its current image.
	 */
	public static void displayImage(final String url, final Activity activity, final ImageView imageView) {
		// The cache is checked on the calling thread, so a hit is set at once and must happen on
		// the UI thread. Two calls for a URL that is still loading each start their own download,
		// and the later put replaces the entry.
		if (imageMap.containsKey(url)) {
			imageView.setImageDrawable(imageMap.get(url));
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						final Drawable image = Drawable.createFromStream(((InputStream) new URL(url).getContent()), "src");
						// Returning here matters, because a ConcurrentHashMap can't hold a null
						// value. Nothing is cached, so the next call tries again.
						if (image == null)
							return;
						// The concurrent map lets this worker write while the UI thread reads.
						imageMap.put(url, image);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageView.setImageDrawable(image);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Shows the item's image, cached as NEWS_IMAGES_FOLDER/<last URL segment> (the cache that
	 * InsideNewsActivity reads). Works from any thread: the file and the network are read on a
	 * new thread, and offline only a cached file is shown.
	 */
	public static void setImage(final Activity activity, final ImageView imageView, RSSItem item) {
		final String url = item.getImageUrl();
		// the caller gives the view the item's URL as its tag on the UI thread: a late image for a
		// recycled row is dropped
		if (url == null || url.length() == 0)
			return;
		String[] splitResult = url.split("/");
		String fileName = splitResult[splitResult.length - 1];
		if (fileName.length() == 0)
			return;
		final File file = new File(Constants.NEWS_IMAGES_FOLDER + "/" + fileName);
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = null;
					// An existing file wins even when online, so a changed remote image isn't
					// fetched again while its file is there.
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					} else if (isNetworkAvailable(activity, null)) {
						// When offline with no cached file, bitmap stays null and the view is left
						// unchanged.
						bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
						if (bitmap != null) {
							// salva l'immagine in cache
							new File(Constants.NEWS_IMAGES_FOLDER).mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							// The image is re-encoded as JPEG at quality 90 whatever its source
							// format, and the file keeps the URL's name.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.flush();
							out.close();
						}
					}
					final Bitmap image = bitmap;
					if (image != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// The tag is compared by reference, so only the same String object
								// matches. A row rebound to another item fails the test and keeps
								// its image.
								if (imageView.getTag() == url)
									imageView.setImageBitmap(image);
							}
						});
					}
				} catch (Exception e) {
					// Any failure is only logged, including one while writing the cache file.
					Log.e(TAG, "" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Logs the cursor's rows; the cursor stays open and at its position.
	 */
	public static void androidQueryTester(Cursor cursor) {
		Log.d(TAG, DatabaseUtils.dumpCursorToString(cursor));
	}
}
