/*
 * Lays out an RSS item list as rows of three columns for a list view, so row n shows items 3n,
 * 3n+1 and 3n+2 in its left, center and right slots. getView inflates or reuses a row, keeps its
 * views in a ViewHolder stored as the row's tag, then starts one background thread per column.
 * Each thread reads its item from the shared list and posts the date, title, shortened text and a
 * placeholder image to the UI thread through the activity. It then hands the image view and item
 * to Utils.setImage. Touch listeners on the three column layouts write sideID, which holds the
 * column last touched.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class News3ElementsAdapter extends BaseAdapter {

	private Activity activity;
	private LinkedList<RSSItem> rssItems;
    private LayoutInflater inflater;
    /**
     * Written on every touch of any row's column: 0 left, 1 center, 2 right. The listeners return
     * false, so the touch is not consumed and the row's click handling still runs after this is
     * set.
     */
    public int sideID;

	public News3ElementsAdapter(Activity activity, LinkedList<RSSItem> rssItems) {
		this.activity = activity;
		this.rssItems = rssItems;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Rows are the item count divided by three, rounded up: 7 items give ceil(7 / 3.0) = 3
		// rows, and row 2 holds only item 6, on the left. A null list gives zero rows.
		return (rssItems != null)
				? (int) Math.ceil(rssItems.size() / 3d)
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not an RSSItem, since one row stands for up to three
		// items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent. The holder is filled once here and kept in the tag, so
			// recycled rows skip the findViewById lookups and keep their touch listeners.
			convertView = inflater.inflate(R.layout.news_item_3_elements, null);

			viewHolder = new ViewHolder();
			viewHolder.dateTextViewLeft = (TextView) convertView.findViewById(R.id.news_date_left);
			viewHolder.titleTextViewLeft = (TextView) convertView.findViewById(R.id.news_title_left);
			viewHolder.imageImageViewLeft = (ImageView) convertView.findViewById(R.id.news_image_left);
			viewHolder.textTextViewLeft = (TextView) convertView.findViewById(R.id.news_text_left);
			viewHolder.llLeft = (LinearLayout) convertView.findViewById(R.id.news_left_layout);
			viewHolder.llLeft.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 0;
					return false;
				}
			});
			
			viewHolder.dateTextViewCenter = (TextView) convertView.findViewById(R.id.news_date_center);
			viewHolder.titleTextViewCenter = (TextView) convertView.findViewById(R.id.news_title_center);
			viewHolder.imageImageViewCenter = (ImageView) convertView.findViewById(R.id.news_image_center);
			viewHolder.textTextViewCenter = (TextView) convertView.findViewById(R.id.news_text_center);
			viewHolder.llCenter = (LinearLayout) convertView.findViewById(R.id.news_center_layout);
			viewHolder.llCenter.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 1;
					return false;
				}
			});
			
			viewHolder.dateTextViewRight = (TextView) convertView.findViewById(R.id.news_date_right);
			viewHolder.titleTextViewRight = (TextView) convertView.findViewById(R.id.news_title_right);
			viewHolder.imageImageViewRight = (ImageView) convertView.findViewById(R.id.news_image_right);
			viewHolder.textTextViewRight = (TextView) convertView.findViewById(R.id.news_text_right);
			viewHolder.llRight = (LinearLayout) convertView.findViewById(R.id.news_right_layout);
			viewHolder.llRight.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 2;
					return false;
				}
			});
			
			convertView.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// A final copy, so the anonymous Runnables below can capture the holder.
		final ViewHolder viewHolder2 = viewHolder;
		// Rows are recycled: a late update for an earlier position is dropped. The image views'
		// URLs are cleared here and set by this position's own posts, so late images are dropped too.
		viewHolder2.position = position;
		viewHolder2.imageImageViewLeft.setTag(null);
		viewHolder2.imageImageViewCenter.setTag(null);
		viewHolder2.imageImageViewRight.setTag(null);
		// One thread per column. Each reads the list off the UI thread and touches views only
		// through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {

				// For any row index below getCount, position * 3 is below the list size, so with
				// an unchanged list the left slot always has an item. That is why this column,
				// unlike the other two, has no branch that clears it.
				if (rssItems.size() > position * 3)
				{
					RSSItem item = rssItems.get(position * 3);
					if (item == null)
						return;

					final String date = item.getPubDate();
					final String title = item.getTitle();
					final String text = item.getText();

					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (viewHolder2.position != position) return;
							viewHolder2.dateTextViewLeft.setText(date);
							viewHolder2.titleTextViewLeft.setText(title);
							// Texts under 90 characters are shown whole and longer ones are cut to
							// their first 90; both get an ellipsis, so a 120-character text shows
							// as 93 characters.
							if (text.length() < 90){
								viewHolder2.textTextViewLeft.setText(text.substring(0, text.length()) + "...");
							}
							else {
								viewHolder2.textTextViewLeft.setText(text.substring(0, 90) + "...");}
							// The placeholder and the item's image URL go in with this post;
							// Utils.setImage is called after the post is queued, with the same
							// view and item.
							viewHolder2.imageImageViewLeft.setImageResource(R.drawable.curtesy_image);
							viewHolder2.imageImageViewLeft.setTag(item.getImageUrl());
						}
					});

					// Called on the worker thread, not on the UI thread.
					Utils.setImage(activity, viewHolder2.imageImageViewLeft, item);
				}
			}
		}).start();
		
		new Thread(new Runnable() {
			public void run() {

				if (rssItems.size() > position * 3 + 1)
				{
					RSSItem item = rssItems.get(position * 3 + 1);
					if (item == null)
						return;
	
					final String date = item.getPubDate();
					final String title = item.getTitle();
					final String text = item.getText();
	
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (viewHolder2.position != position) return;
							viewHolder2.dateTextViewCenter.setText(date);
							viewHolder2.titleTextViewCenter.setText(title);
							if (text.length() < 90){
								viewHolder2.textTextViewCenter.setText(text.substring(0, text.length()) + "...");
							}
							else {
								viewHolder2.textTextViewCenter.setText(text.substring(0, 90) + "...");}
							viewHolder2.imageImageViewCenter.setImageResource(R.drawable.curtesy_image);
							viewHolder2.imageImageViewCenter.setTag(item.getImageUrl());
						}
					});
	
					Utils.setImage(activity, viewHolder2.imageImageViewCenter, item);
				} else {
					// No item for the center of this row, as in the last row when the size is not
					// a multiple of three. A recycled row may still show another position's item
					// and click listener, so both are cleared.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (viewHolder2.position != position) return;
							viewHolder2.dateTextViewCenter.setText("");
							viewHolder2.titleTextViewCenter.setText("");
							viewHolder2.textTextViewCenter.setText("");
							viewHolder2.imageImageViewCenter.setImageBitmap(null);
							viewHolder2.llCenter.setOnClickListener(null);
						}
					});
				}
			}
		}).start();
		
		new Thread(new Runnable() {
			public void run() {

				if (rssItems.size() > position * 3 + 2)
				{
					RSSItem item = rssItems.get(position * 3 + 2);
					if (item == null)
						return;
	
					final String date = item.getPubDate();
					final String title = item.getTitle();
					final String text = item.getText();
	
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (viewHolder2.position != position) return;
							viewHolder2.dateTextViewRight.setText(date);
							viewHolder2.titleTextViewRight.setText(title);
							if (text.length() < 90){
								viewHolder2.textTextViewRight.setText(text.substring(0, text.length()) + "...");
							}
							else {
								viewHolder2.textTextViewRight.setText(text.substring(0, 90) + "...");}
							viewHolder2.imageImageViewRight.setImageResource(R.drawable.curtesy_image);
							viewHolder2.imageImageViewRight.setTag(item.getImageUrl());
						}
					});
	
					Utils.setImage(activity, viewHolder2.imageImageViewRight, item);
				} else {
					// Same clearing as the center column, for a row with at most two items; for 8
					// items, row 2 holds items 6 and 7 and its right side is emptied.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (viewHolder2.position != position) return;
							viewHolder2.dateTextViewRight.setText("");
							viewHolder2.titleTextViewRight.setText("");
							viewHolder2.textTextViewRight.setText("");
							viewHolder2.imageImageViewRight.setImageBitmap(null);
							viewHolder2.llRight.setOnClickListener(null);
						}
					});
				}
			}
		}).start();
		// Returns at once; the columns fill in later as the threads' posts run on the UI thread.
		return convertView;
	}

	
	/**
	 * Per-row view references, one set per column plus each column's layout, kept in the row's
	 * tag.
	 */
	public static class ViewHolder {
		// the position whose items the row shows
		public int position;
		public TextView dateTextViewLeft;
		public TextView titleTextViewLeft;
		public ImageView imageImageViewLeft;
		public TextView textTextViewLeft;
		public TextView dateTextViewCenter;
		public TextView titleTextViewCenter;
		public ImageView imageImageViewCenter;
		public TextView textTextViewCenter;
		public TextView dateTextViewRight;
		public TextView titleTextViewRight;
		public ImageView imageImageViewRight;
		public TextView textTextViewRight;
		public LinearLayout llLeft;
		public LinearLayout llCenter;
		public LinearLayout llRight;
		
	}

}
