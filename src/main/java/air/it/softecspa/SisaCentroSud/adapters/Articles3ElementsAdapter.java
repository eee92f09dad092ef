/*
 * Lays RSS items out three per list row (left, center, right), so row p shows items 3p, 3p+1 and
 * 3p+2. For each row, getView starts one background thread per column; each thread reads its item
 * and posts the text and a default image to the UI thread. Images then come from the local
 * articles-images folder when ArticlesActivity is offline, or otherwise from displayImage's cache
 * or a download. Because rows are recycled, every UI post first checks that the holder still shows
 * its position. Image posts also compare the ImageView tag, which each new position clears and
 * then sets to its own thumbnail URL. Touch listeners record the last touched column in sideID.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.ArticlesActivity;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.rssreader.Enclosure;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.app.Activity;
import android.content.Context;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Collections;
import java.util.Map;
import java.util.LinkedList;

/**
 * Articles 3 Elements Adapter.
 *
 */
public class Articles3ElementsAdapter extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater;

	private LinkedList<RSSItem> rssItems;
	// written by the download threads and read on the UI thread
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
	/**
	 * Holds 0, 1 or 2 for left, center or right. Each touch on a column sets it, so it names the
	 * column of the latest touch in any row.
	 */
	public int sideID;
	

	/**
	 * Articles 3 Elements Adapter.
	 */
	public Articles3ElementsAdapter(Activity activity, LinkedList<RSSItem> rssItems) {
		
		this.activity = activity;
		this.rssItems = rssItems;
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	/**
	 * Rounds up so a partial last row still appears: 7 items give ceil(7/3.0) = 3 rows, the last
	 * holding only item 6. A null list gives 0 rows.
	 */
	public int getCount() {
		if (rssItems != null)
			return (int)Math.ceil(rssItems.size() / 3.0);
		else
			return 0;
		
	}

	/**
	 * The position itself serves as both item and id; getView finds the row's three items from the
	 * position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.news_item_3_elements, null);
			holder = new ViewHolder();
			
			holder.dateTextViewLeft = (TextView) convertView.findViewById(R.id.news_date_left);
			holder.titleTextViewLeft = (TextView) convertView.findViewById(R.id.news_title_left);
			holder.imageImageViewLeft = (ImageView) convertView.findViewById(R.id.news_image_left);
			holder.textTextViewLeft = (TextView) convertView.findViewById(R.id.news_text_left);
			holder.llLeft = (LinearLayout) convertView.findViewById(R.id.news_left_layout);
			
			holder.llLeft.setOnTouchListener (new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					sideID = 0;
					
					// Returning false leaves the event unconsumed, so the layout's other handlers,
					// such as a click listener, still run after sideID is recorded.
					return false;
				}
			});
				
			holder.dateTextViewCenter = (TextView) convertView.findViewById(R.id.news_date_center);
			holder.titleTextViewCenter = (TextView) convertView.findViewById(R.id.news_title_center);
			holder.imageImageViewCenter = (ImageView) convertView.findViewById(R.id.news_image_center);
			holder.textTextViewCenter = (TextView) convertView.findViewById(R.id.news_text_center);
			holder.llCenter = (LinearLayout) convertView.findViewById(R.id.news_center_layout);
			
			holder.llCenter.setOnTouchListener (new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					sideID = 1;
				
					return false;
				}
			});
				
			holder.dateTextViewRight = (TextView) convertView.findViewById(R.id.news_date_right);
			holder.titleTextViewRight = (TextView) convertView.findViewById(R.id.news_title_right);
			holder.imageImageViewRight = (ImageView) convertView.findViewById(R.id.news_image_right);
			holder.textTextViewRight = (TextView) convertView.findViewById(R.id.news_text_right);
			holder.llRight = (LinearLayout) convertView.findViewById(R.id.news_right_layout);
					
			holder.llRight.setOnTouchListener (new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
						sideID = 2;
						return false;
				}
			});
				
			// Associate the holder with the view for later lookup.
			convertView.setTag(holder);
			
		} else {
			
			// View recycled! Re-use the holder and don't make more expensive findViewById() calls.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder holderRef = holder;
		// Rows are recycled: a late update for an earlier position is dropped. The image views'
		// URLs are cleared here and set by this position's own posts, so late images are dropped too.
		holderRef.position = position;
		// The position is stored before the threads start, so posts from threads started for an
		// earlier position fail their check. Clearing the tags makes image posts for the old URLs
		// fail until this position's own post sets its URL.
		holderRef.imageImageViewLeft.setTag(null);
		holderRef.imageImageViewCenter.setTag(null);
		holderRef.imageImageViewRight.setTag(null);
		
		// SINISTRA
		Thread sinistra = new Thread(new Runnable() {
			
			public void run() {
				
				// The left item is index position*3; for row 2 of 7 items that is index 6. The
				// size check keeps the get in range.
				if (rssItems.size() > position * 3) {
					
					final RSSItem rssItemLeft = rssItems.get(position * 3);

					if (rssItemLeft != null) {
						final String date = rssItemLeft.getPubDate();
						final String title = rssItemLeft.getTitle();
						final String text = rssItemLeft.getText();
						final String thumb = rssItemLeft.getThumbURL();

						activity.runOnUiThread(new Runnable() {

							public void run() {
								// The check is repeated on the UI thread because the row may have
								// been recycled between the thread's start and this post.
								if (holderRef.position != position) return;
								holderRef.dateTextViewLeft.setText(date);
								holderRef.titleTextViewLeft.setText(title);
								// Text under 90 characters is shown whole plus "..."; for 120
								// characters, the first 90 are kept, then "...".
								if (text.length() < 90) 
									holderRef.textTextViewLeft.setText(text.substring(0, text.length()) + "...");
								else
									holderRef.textTextViewLeft.setText(text.substring(0, 90) + "...");
								
								// The default image and the thumb tag are posted before
								// displayImage is called from this same thread. Posts run in
								// order, so the tag already holds thumb when displayImage's posts
								// check it.
								holderRef.imageImageViewLeft.setImageResource(R.drawable.curtesy_image);
								holderRef.imageImageViewLeft.setTag(thumb);
								}
						});
						
						// se è offline, usa l'immagine salvata in locale
						if (ArticlesActivity.isOfflineMode) {

							// Offline, the file name is the last path segment of the first
							// enclosure's URL: for "x/pics/a.jpg" it is "a.jpg". It is shown only
							// if that file exists in ARTICLES_IMAGES_FOLDER. Online, displayImage
							// is called instead.
							if (rssItemLeft.getEnclosures(true).size() > 0
									&& ((Enclosure) rssItemLeft.getEnclosures(true).get(0)).url != null) {

								String[] splitResult = ((Enclosure) rssItemLeft.getEnclosures(true).get(0)).url.split("/");

								// l'ultima occorrenza corrisponde al nome dell'img
								final String fileName = splitResult[splitResult.length - 1];

								// se il nome del file è valido e se esiste
								if (fileName.compareTo("") != 0 && new File(Constants.ARTICLES_IMAGES_FOLDER + "/" + fileName).exists())
									// setta l'immagine
									activity.runOnUiThread(new Runnable() {

										public void run() {
											if (holderRef.position != position) return;
											holderRef.imageImageViewLeft.setImageURI(Uri.parse(Constants.ARTICLES_IMAGES_FOLDER + "/" + fileName));
										}
									});

							}
							
						} else {
							// se e' attiva la connessione ad internet va in ogni caso a
							// scaricare la copertina (se possibile)
							displayImage(thumb, activity, holderRef.imageImageViewLeft);

						}
					}
				}
			}
		});
		sinistra.start();
		
		// CENTRO
		Thread centro = new Thread(new Runnable() {
			
			public void run() {
				
				// The center item is index position*3+1. When it is absent (row 2 of 7 items needs
				// index 7), the else branch blanks the column.
				if (rssItems.size() > position * 3 + 1) {
					
					final RSSItem rssItemCenter = rssItems.get(position * 3 + 1);
					
					if (rssItemCenter != null) {
						final String date = rssItemCenter.getPubDate();
						final String title = rssItemCenter.getTitle();
						final String text = rssItemCenter.getText();
						final String thumb = rssItemCenter.getThumbURL();
											
						activity.runOnUiThread(new Runnable() {
										
							public void run() {
								if (holderRef.position != position) return;
								holderRef.dateTextViewCenter.setText(date);
								holderRef.titleTextViewCenter.setText(title);
								if (text.length() < 90) 
									holderRef.textTextViewCenter.setText(text.substring(0, text.length()) + "...");
								else
									holderRef.textTextViewCenter.setText(text.substring(0, 90) + "...");
								holderRef.imageImageViewCenter.setImageResource(R.drawable.curtesy_image);
								holderRef.imageImageViewCenter.setTag(thumb);
							};
						
						});			
						// se è offline, usa l'immagine salvata in locale
						if (ArticlesActivity.isOfflineMode) {
							
							if (rssItemCenter.getEnclosures(true).size() > 0
									&& ((Enclosure) rssItemCenter.getEnclosures(true).get(0)).url != null) {
								
								String[] splitResult = ((Enclosure) rssItemCenter.getEnclosures(true).get(0)).url.split("/");
									
								// l'ultima occorrenza corrisponde al nome dell'img
								final String fileName = splitResult[splitResult.length - 1];
									
								// se il nome del file è valido e se esiste
								if (fileName.compareTo("") != 0 && new File(Constants.ARTICLES_IMAGES_FOLDER + "/" + fileName).exists())
										// setta l'immagine
									activity.runOnUiThread(new Runnable() {
												
										public void run() {
											if (holderRef.position != position) return;
											holderRef.imageImageViewCenter.setImageURI(Uri.parse(Constants.ARTICLES_IMAGES_FOLDER + "/" + fileName));
												}
										});
										
							}
								
						} else {
								// se e' attiva la connessione ad internet va in ogni caso a
								// scaricare la copertina (se possibile)
							displayImage(thumb, activity, holderRef.imageImageViewCenter);
								
						}
					}
				
				} else {
							
					// Text, image and click listener are cleared so a recycled row shows nothing
					// left over from an earlier position.
					activity.runOnUiThread(new Runnable() {

						public void run() {
							if (holderRef.position != position) return;
							holderRef.dateTextViewCenter.setText("");
							holderRef.titleTextViewCenter.setText("");
							holderRef.textTextViewCenter.setText("");
							holderRef.imageImageViewCenter.setImageBitmap(null);

							holderRef.llCenter.setOnClickListener(null);

						}						
					});
				}
			}
		});
		centro.start();
			
		// DESTRA
		Thread destra = new Thread(new Runnable() {
			
			public void run() {
				
				// The right item is index position*3+2. With 7 items, row 2 needs index 8, so this
				// column is blanked.
				if (rssItems.size() > position * 3 + 2) {
					
					final RSSItem rssItemRight = rssItems.get(position * 3 + 2);
					
					if (rssItemRight != null) {
						final String date = rssItemRight.getPubDate();
						final String title = rssItemRight.getTitle();
						final String text = rssItemRight.getText();
						final String thumb = rssItemRight.getThumbURL();
											
						activity.runOnUiThread(new Runnable() {
										
							public void run() {
								if (holderRef.position != position) return;
								holderRef.dateTextViewRight.setText(date);
								holderRef.titleTextViewRight.setText(title);
								if (text.length() < 90) 
									holderRef.textTextViewRight.setText(text.substring(0, text.length()) + "...");
								else
									holderRef.textTextViewRight.setText(text.substring(0, 90) + "...");
								holderRef.imageImageViewRight.setImageResource(R.drawable.curtesy_image);
								holderRef.imageImageViewRight.setTag(thumb);
									
							};
						
						});	
						
						// se è offline, usa l'immagine salvata in locale
						if (ArticlesActivity.isOfflineMode) {
							
							if (rssItemRight.getEnclosures(true).size() > 0
									&& ((Enclosure) rssItemRight.getEnclosures(true).get(0)).url != null) {
								
								String[] splitResult = ((Enclosure) rssItemRight.getEnclosures(true).get(0)).url.split("/");
									
								// l'ultima occorrenza corrisponde al nome dell'img
								final String fileName = splitResult[splitResult.length - 1];
									
								// se il nome del file è valido e se esiste
								if (fileName.compareTo("") != 0 && new File(Constants.ARTICLES_IMAGES_FOLDER + "/" + fileName).exists())
										// setta l'immagine
									activity.runOnUiThread(new Runnable() {
												
										public void run() {
											if (holderRef.position != position) return;
											holderRef.imageImageViewRight.setImageURI(Uri.parse(Constants.ARTICLES_IMAGES_FOLDER + "/" + fileName));
												}
											});
										
							}
								
						} else {
								// se e' attiva la connessione ad internet va in ogni caso a
								// scaricare la copertina (se possibile)
							displayImage(thumb, activity, holderRef.imageImageViewRight);
								
						}
					}
				
				} else {
							
					// This blanks the right column the same way as the center one, including its
					// click listener.
					activity.runOnUiThread(new Runnable() {

						public void run() {
							if (holderRef.position != position) return;
							holderRef.dateTextViewRight.setText("");
							holderRef.titleTextViewRight.setText("");
							holderRef.textTextViewRight.setText("");
							holderRef.imageImageViewRight.setImageBitmap(null);

							holderRef.llRight.setOnClickListener(null);

							}						
						});
				}
			}
		});
		destra.start();
		
		return convertView;
	}

	/**
	 * Called from the column threads, so every view change here is posted to the UI thread. An
	 * empty URL returns at once, and the view keeps the default image already posted by getView.
	 */
	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		
		// the view's tag is the URL its row shows now (set by getView's posts): a late image for a
		// recycled row is dropped
		// un url vuoto non viene caricato
		if (url != null && url.equals(""))
			return;
		
		if ( imageMap.containsKey(url) ) {
		
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					
					// The == compares references, so it holds only when the tag is the very String
					// passed in. That is true for getView's calls, where the tag and the argument
					// both come from the same thumb variable.
					if (imageView.getTag() == url)
						imageView.setImageDrawable(imageMap.get(url));
				}
			});
			
		} else {

			// se non ho in prenotazione la copertina (immagine di default)
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					if (imageView.getTag() == url)
						imageView.setImageResource(R.drawable.curtesy_image);
					
				}
			});
			
			Thread send = new Thread(new Runnable() {
				
				public void run() {
					
				// internet
				try {
					
					InputStream is = (InputStream)new URL(url).getContent();
					final Drawable image = Drawable.createFromStream(is, "src");
					// The image is cached before it is posted, so later calls for the same URL are
					// served from the map without downloading again.
					imageMap.put(url, image);
					
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							if (imageView.getTag() == url)
								imageView.setImageDrawable(image);
						}
					
					});

					is.close();

				} catch (MalformedURLException e) {
					// On failure the trace is printed and nothing is cached; the view keeps the
					// default image, and a later call for this URL downloads again.
					e.printStackTrace();
					
				} catch (IOException e) {
					e.printStackTrace();	
				}
			}
			});
			send.start();
		}
	}

	/**
	 * It is stored as the convertView tag so recycled rows skip the findViewById lookups. Its
	 * position field ties each posted update to the row's current position.
	 */
	public static class ViewHolder {
		// the position whose items the row shows
		public int position;
		
	        // sinistra
		public TextView dateTextViewLeft;
		public TextView titleTextViewLeft;
		public TextView textTextViewLeft;
		public ImageView imageImageViewLeft;
		public LinearLayout llLeft;
		
		// centro
		public TextView dateTextViewCenter;
		public TextView titleTextViewCenter;
		public TextView textTextViewCenter;
		public ImageView imageImageViewCenter;
		public LinearLayout llCenter;
			
		// destra
		public TextView dateTextViewRight;
		public TextView titleTextViewRight;
		public TextView textTextViewRight;
		public ImageView imageImageViewRight;
		public LinearLayout llRight;	
		
	
	}
}
