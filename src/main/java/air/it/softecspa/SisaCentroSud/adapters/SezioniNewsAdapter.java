/*
 * Binds cursor rows of news sections to list items showing a title, a URL and a remote image.
 * bindView fills the texts, tags the row and its image view, and either shows a feed placeholder
 * or calls displayImage. displayImage keeps downloaded drawables in an in-memory map keyed by URL.
 * A hit is shown at once; a miss starts a background download that stores the result and posts it
 * only while the image view's tag still holds that URL.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Collections;
import java.util.Map;

public class SezioniNewsAdapter extends CursorAdapter {

	private Activity activity;
	private LayoutInflater inflater;

	// written by the download threads and read on the UI thread
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	public SezioniNewsAdapter(Activity activity, Cursor c) {
		// The true argument is CursorAdapter's auto-requery flag, so the cursor is requeried when
		// its content changes.
		super(activity, c, true);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The row's tag is the record's _id as a string.
		view.setTag(cursor.getString(cursor.getColumnIndex("_id")));
		TextView textView1 = (TextView) view.findViewById(R.id.result_details_1);
		textView1.setText(cursor.getString(cursor.getColumnIndex("title")));
		TextView textView2 = (TextView) view.findViewById(R.id.result_details_2);
		textView2.setText(cursor.getString(cursor.getColumnIndex("url")));

		ImageView image = (ImageView) view.findViewById(R.id.result_image);
		// the URL this row shows now, so a late download for a recycled row is dropped
		image.setTag(cursor.getString(cursor.getColumnIndex("image_url_location")));
		// Null or empty image URLs skip the download and show the feed placeholder; the image tag
		// above is still set, to that null or empty value.
		if (cursor.getString(cursor.getColumnIndex("image_url_location")) != null && !"".equals(cursor.getString(cursor.getColumnIndex("image_url_location")))) {
			String url = cursor.getString(cursor.getColumnIndex("image_url_location"));
			displayImage(url, activity, image);
		} else
			image.setImageResource(R.drawable.curtesy_feed);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated against the parent without attaching it, so the list itself adds the row.
		return inflater.inflate(R.layout.sezioni_news_item, parent, false);
	}

	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		// A miss on a URL not yet cached starts a download for each bind. Two rows with the same
		// URL both download, because the map is filled only when one finishes.
		if (imageMap.containsKey(url))
			imageView.setImageDrawable(imageMap.get(url));
		else {
			new Thread(new Runnable() {
				public void run() {
					try {
						final Drawable image = Drawable.createFromStream(((InputStream) new URL(url).getContent()), "src");

						// Stored before the UI post, so later binds of this URL skip the network
						// even if this view now shows another row.
						imageMap.put(url, image);

						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (url.equals(imageView.getTag()))
									imageView.setImageDrawable(image);
							}
						});

					} catch (MalformedURLException e) {e.printStackTrace();}
					catch (IOException e) {e.printStackTrace();}
				}
			}).start();
			// Placeholder shown at once on a miss. A failed download leaves it in place and only
			// prints the stack trace.
			imageView.setImageResource(R.drawable.curtesy_image);
		}
	}
}
