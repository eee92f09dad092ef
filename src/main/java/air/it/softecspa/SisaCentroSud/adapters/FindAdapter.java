package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.Map;

/**
 * Class FindAdapter<br>
 * Handle the elaboration for each element of the ListView in the Find activity.
 */
public class FindAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private ArrayList<HashMap<String, String>> resultArray;
	
	/** Hashmap Image */
	// written by the download threads and read on the UI thread
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
	
	/**
	 * Constructor
	 * @param a The activity that uses the adapter
	 * @param d The elements of the ListView
	 */
	public FindAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		resultArray = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return resultArray.size();
	}

	public Object getItem(int position) {
		// There is no item object; callers index resultArray by position.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	       
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View resultItem = inflater.inflate(R.layout.find_result_item, null);
		ImageView ri = (ImageView) resultItem.findViewById(R.id.result_image);
		TextView tv1 = (TextView) resultItem.findViewById(R.id.result_details_1);
		TextView tv2 = (TextView) resultItem.findViewById(R.id.result_details_2);
		
		HashMap<String, String> h = resultArray.get(position);
		String bookName = h.get("book_name");
		String bookProducerName = h.get("book_producer_name");
		String page = h.get("page_number");
		// The "style" value appears where the author goes.
		String authorName = h.get("style");
		String artName = h.get("title");
		
		tv1.setText(artName);
		// For example: "style - book - producer - page 12". A missing key prints as "null".
		tv2.setText(authorName + " - " + bookName + " - " + bookProducerName + " - page " + page);
		// Results without a page image show the courtesy placeholder.
		if (h.get("page_image_url") != null && h.get("page_image_url") != "")
			displayImage(h.get("page_image_url"), activity, ri);
		else ri.setImageResource(R.drawable.curtesy_image);
		
		return resultItem;
	}
	
	/**
	 * Method used for sequencing the download of the images in a different thread.
	 * @param url The path of the images
	 * @param activity The activity
	 * @param imageView The ImageView that will contain the image
	 */
	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		
		// A cached drawable is reused; on a failed fetch the courtesy image stays.
		if(imageMap.containsKey(url)) {
			imageView.setImageDrawable(imageMap.get(url));
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						final Drawable image = Drawable.createFromStream(((InputStream)new URL(url).getContent()), "src");
						imageMap.put(url, image);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageView.setImageDrawable(image);
							}
						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// This is set on the UI thread before the posted update runs, so the fetched image
			// replaces it.
			imageView.setImageResource(R.drawable.curtesy_image);
		}
	}
}
