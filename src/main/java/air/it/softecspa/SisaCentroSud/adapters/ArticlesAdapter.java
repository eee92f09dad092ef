/*
 * Lists RSS articles two per row. getCount halves the item count, and getView fills each recycled
 * row from background threads that post text, a placeholder and then an image back to the UI
 * thread. Each post first checks that the row's ViewHolder still shows the same position. Image
 * posts also check that the image view's tag still holds the URL set for that position. In offline
 * mode images come from files in the articles images folder; otherwise displayImage downloads
 * them, keeps them in a shared in-memory map and writes a JPEG copy to that folder.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.ArticlesActivity;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.rssreader.Enclosure;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Collections;
import java.util.Map;
import java.util.LinkedList;

public class ArticlesAdapter extends BaseAdapter {

	/**
	 * Set to 0 or 1 by the touch listeners of a row's left and right halves, so it records which
	 * half was last touched.
	 */
	public int sideID;
	private LayoutInflater inflater;
	private LinkedList<RSSItem> rssItems;
	private Activity activity;
	// written by the download threads and read on the UI thread
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
	
	public ArticlesAdapter(Activity a, LinkedList<RSSItem> rssItems) {
		this.activity = a;
		this.rssItems = rssItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// Each row shows two articles side by side
	public int getCount() {
		// Example: 5 items give ceil(2.5) = 3 rows, and row 2 shows item 4 on the left and leaves
		// its right half empty.
		return rssItems!=null ? (int)Math.ceil(rssItems.size()/2.0) : 0;
	}

	public Object getItem(int position) {
		// Returns the row position itself rather than an RSSItem; getItemId does the same.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are inflated only when no recycled view is given. One thread then fills the left
	 * half from item position*2 and another fills the right half from item position*2+1, so the
	 * view is returned before its content arrives.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder itemHolder;
		
		if (convertView == null) {

			vi = inflater.inflate(R.layout.news_item, null);
			itemHolder = new ViewHolder();
			itemHolder.dateTextViewLeft = (TextView) vi.findViewById(R.id.news_date_left);
			itemHolder.titleTextViewLeft = (TextView) vi.findViewById(R.id.news_title_left);
			itemHolder.imageImageViewLeft = (ImageView) vi.findViewById(R.id.news_image_left);
			itemHolder.textTextViewLeft = (TextView) vi.findViewById(R.id.news_text_left);
			itemHolder.llLeft = (LinearLayout) vi.findViewById(R.id.news_left_layout);
			itemHolder.llLeft.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event to the row's other handlers, so a click
					// still goes through after the side is recorded.
					sideID = 0;
					return false;
				}
			});
			itemHolder.dateTextViewRight = (TextView) vi.findViewById(R.id.news_date_right);
			itemHolder.titleTextViewRight = (TextView) vi.findViewById(R.id.news_title_right);
			itemHolder.imageImageViewRight = (ImageView) vi.findViewById(R.id.news_image_right);
			itemHolder.textTextViewRight = (TextView) vi.findViewById(R.id.news_text_right);
			itemHolder.llRight = (LinearLayout) vi.findViewById(R.id.news_right_layout);
			itemHolder.llRight.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 1;
					return false;
				}
			});
			// The holder stored as the tag lets a recycled view skip the findViewById lookups.
			vi.setTag(itemHolder);

		} else {

			itemHolder = (ViewHolder) vi.getTag();

		}

		final ViewHolder finalHolder = itemHolder;
		// Rows are recycled: a late update for an earlier position is dropped. The image views'
		// URLs are cleared here and set by this position's own posts, so late images are dropped too.
		finalHolder.position = position;
		finalHolder.imageImageViewLeft.setTag(null);
		finalHolder.imageImageViewRight.setTag(null);
		new Thread(new Runnable() {
			
			public void run() {
				// The list is read off the UI thread, and the size is checked before get so a row
				// whose left index is past the end reads nothing.
				if (rssItems.size() > position*2) {
					RSSItem rssItemLeft = rssItems.get(position*2);
					if (rssItemLeft != null) {
						// The values are read on this worker thread and copied into finals, so the
						// UI runnable needs no access to the list.
						final String date = rssItemLeft.getPubDate();
						final String title = rssItemLeft.getTitle();
						final String text = rssItemLeft.getText();
						final String thumb = rssItemLeft.getThumbURL();
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (finalHolder.position != position) return;
								finalHolder.dateTextViewLeft.setText(date);
								finalHolder.titleTextViewLeft.setText(title);
								// Texts under 90 characters are shown whole; longer ones are cut,
								// e.g. 120 characters become the first 90. An ellipsis is appended
								// in both cases.
								if(text.length()<90){
									finalHolder.textTextViewLeft.setText(text.substring(0, text.length())+"...");
								} else {
									finalHolder.textTextViewLeft.setText(text.substring(0, 90)+"...");
								}
								// The placeholder is set before the tag becomes thumb. This post
								// is queued before any image post made later by this thread, so
								// displayImage's tag check finds the URL already in place.
								finalHolder.imageImageViewLeft.setImageResource(R.drawable.curtesy_image);
								finalHolder.imageImageViewLeft.setTag(thumb);
							}
						});
						// Offline, the file name is the last "/" segment of the first enclosure
						// URL, e.g. ".../img/a.jpg" gives "a.jpg". If that name is empty or the
						// file is missing, the placeholder stays.
						if (ArticlesActivity.isOfflineMode) {
							if (rssItemLeft.getEnclosures(true).size()>0 && ((Enclosure) rssItemLeft.getEnclosures(true).get(0)).url!=null) {
								String[] splitResult = ((Enclosure) rssItemLeft.getEnclosures(true).get(0)).url.split("/");
								final String fileName = splitResult[splitResult.length-1];
								if (fileName.compareTo("") != 0 && (new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName)).exists()) {
									
									activity.runOnUiThread(new Runnable() {
										public void run() {
											if (finalHolder.position != position) return;
											finalHolder.imageImageViewLeft.setImageURI(Uri.parse(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName));
										}
									});
								}
							}
						} else {
							// Called from this worker thread. displayImage only posts to the UI
							// thread or starts its own download thread, so it does not block here.
							displayImage(thumb, activity, finalHolder.imageImageViewLeft);
						}
					}
				}
			};
		}).start(); 
		
		new Thread(new Runnable() {
			
			public void run() {
				
				if (rssItems.size() > position*2+1){
					RSSItem rssItemRight = rssItems.get(position*2+1);
					if (rssItemRight != null) {
						
						final String date = rssItemRight.getPubDate();
						final String title = rssItemRight.getTitle();
						final String text = rssItemRight.getText();
						final String thumb = rssItemRight.getThumbURL();
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (finalHolder.position != position) return;
								finalHolder.dateTextViewRight.setText(date);
								finalHolder.titleTextViewRight.setText(title);
								if(text.length()<90){
									finalHolder.textTextViewRight.setText(text.substring(0, text.length())+"...");
								} else {
									finalHolder.textTextViewRight.setText(text.substring(0, 90)+"...");
								}
								finalHolder.imageImageViewRight.setImageResource(R.drawable.curtesy_image);
								finalHolder.imageImageViewRight.setTag(thumb);
							}
						});
						
						if (ArticlesActivity.isOfflineMode) {
							if (rssItemRight.getEnclosures(true).size()>0 && ((Enclosure) rssItemRight.getEnclosures(true).get(0)).url!=null) {
								String[] splitResult = ((Enclosure) rssItemRight.getEnclosures(true).get(0)).url.split("/");
								final String fileName = splitResult[splitResult.length-1];
								if (fileName.compareTo("") != 0 && (new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName)).exists()) {
									
									activity.runOnUiThread(new Runnable() {
										public void run() {
											if (finalHolder.position != position) return;
											finalHolder.imageImageViewRight.setImageURI(Uri.parse(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName));
										}
									});
								}
							}
						} else {
							displayImage(thumb, activity, finalHolder.imageImageViewRight);							
						}
					}
				} else {
					// Without a right item, the right half is blanked and its click listener
					// removed, so a recycled row keeps nothing of the article it showed before.
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							if (finalHolder.position != position) return;
							
							finalHolder.dateTextViewRight.setText("");
							finalHolder.titleTextViewRight.setText("");
							finalHolder.textTextViewRight.setText("");
							finalHolder.imageImageViewRight.setImageBitmap(null);
							finalHolder.llRight.setOnClickListener(null);
						}
					});
				}
			};
		}).start();
		
		return vi;
	}
	
	/**
	 * Sets an image view from the cache or by download. The tag check compares by identity, which
	 * matches because getView passes the same String object it stored as the tag.
	 */
	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		// the view's tag is the URL its row shows now (set by getView's posts): a late image for a
		// recycled row is dropped
		if (url != null && url.equals("")) {
			// An empty URL returns with nothing posted, so the view keeps whatever getView last
			// set.
			return;
		}
		if (imageMap.containsKey(url)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (imageView.getTag() == url)
						imageView.setImageDrawable(imageMap.get(url));
				}
			});
		}
		else {
			// The placeholder shows while the download runs, so a recycled view does not keep an
			// older image meanwhile.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (imageView.getTag() == url)
						imageView.setImageResource(R.drawable.curtesy_image);
				}
			});
			final Thread thread = new Thread(new Runnable() {
				
				public void run() {
					
					try {
						
						// Fetches the URL's content as a stream. A malformed URL or an I/O failure
						// is caught below and leaves the placeholder in place.
						InputStream is = (InputStream) new URL(url).getContent();
						final Drawable image = Drawable.createFromStream(is, "src");
						// data that decodes to no bitmap keeps the placeholder
						if (!(image instanceof BitmapDrawable)) return;
						
						String[] splitResult = url.split("/");
						String fileName = splitResult[splitResult.length-1];
						// A copy is saved only if no file of that name exists, under the same
						// last-segment name that offline mode looks up. A failed save is printed,
						// and the image is still cached and shown.
						if (!(new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName)).exists()) {
							Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
							try {
								new File(Constants.ARTICLES_IMAGES_FOLDER).mkdirs();
								FileOutputStream out = new FileOutputStream(new File(Constants.ARTICLES_IMAGES_FOLDER+"/"+fileName));
								// Always JPEG at quality 90, whatever format the source had.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
								out.flush();
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// The image is cached before it is posted, so later calls for the same URL
						// take the cached branch without downloading again.
						imageMap.put(url, image);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (imageView.getTag() == url)
									imageView.setImageDrawable(image);
							}
						});
						is.close();
					} catch (MalformedURLException e) {
	
					} catch (IOException e) {
						
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Holds one row's views for both halves, so getView's threads and posts can update them
	 * through one shared object.
	 */
	public static class ViewHolder {
		// the position whose items the row shows
		public int position;
			public TextView dateTextViewLeft;
			public TextView titleTextViewLeft;
			public ImageView imageImageViewLeft;
			public TextView textTextViewLeft;
			public LinearLayout llLeft;
			public TextView dateTextViewRight;
			public TextView titleTextViewRight;
			public ImageView imageImageViewRight;
			public TextView textTextViewRight;
			public LinearLayout llRight;
	}
}
