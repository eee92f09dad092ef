/*
 * Builds the thumbnail list for the pages of the current book held in
 * CurrentState.currentBookPagesList. Each position gets one MiniatureItem, cached in
 * miniatureItems, which numbers the page from one, loads its thumbnail from a local file path and
 * highlights the page at CurrentState.currentMiniatureIndex. getCount reads the list size on every
 * call, but the cache array is sized once in the constructor, so the list must not grow while this
 * adapter is in use.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.model.BookPageModel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Custom Miniature Adapter for manage Miniatures List.
 */
public class MiniatureAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private MiniatureItem[] miniatureItems;

	/**
	 * class Contructor
	 * @param a : Activity context to be inflated
	 */
	public MiniatureAdapter(Activity a) {

		inflater = ((LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		miniatureItems = new MiniatureItem[CurrentState.currentBookPagesList.size()];
		// Garbage collector 
		System.gc();		
	}
	/**
	 * {@inheritDoc}
	 */
	public int getCount() {

		return CurrentState.currentBookPagesList.size();		
	}
	/**
	 * {@inheritDoc}
	 */
	public Object getItem(int position) {
		return position;
	}
	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) {

		return position;
	}
	/**
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new item is built when no recycled view is offered or the position has nothing cached;
		// otherwise the cached view for this position is returned and convertView is not used.
		if(convertView == null || miniatureItems[position] == null){
			convertView = inflater.inflate(R.layout.miniature_item, null);
			ImageView miniatureImage =  (ImageView) convertView.findViewById(R.id.miniature_image);
			TextView miniatureNumber = (TextView) convertView.findViewById(R.id.miniature_number);

			miniatureItems[position] = new MiniatureItem(convertView, miniatureImage, miniatureNumber, position);

		}

		return miniatureItems[position].getView();		
	}

	/**
	 * Class for control single element of list.
	 * Called from getview()
	 */
	class MiniatureItem
	{
		View view;
		ImageView iv;
		TextView tv;
		int position,bookId;
		String url;	
		File f;
		BookPageModel page;

		public MiniatureItem(View v, ImageView imageview, TextView textview, int pos)
		{
			view = v;
			iv = imageview;
			tv = textview;
			position = pos;

			tv.setText("" + (position +1));

			BookPageModel page = CurrentState.currentBookPagesList.get(position);
			bookId = page.getBookId();
			url = Controller.getMiniatureLocalUrl(page.getThumbUrl(), bookId);

			f = new File(url);
			iv.setImageURI(Uri.parse(url));

			// The red highlight is set only when the item is built, so a cached item keeps its
			// color after the current index changes.
			if(CurrentState.currentMiniatureIndex ==  position)
				tv.setBackgroundColor(Color.RED);
			else 
				tv.setBackgroundColor(Color.BLACK);

			// Spacing between facing pages in newspaper mode
			if(CurrentState.isNewsPaperMode) {    	

				// Odd positions pad 10 on the left and even positions pad 10 on the right, e.g.
				// position 2 pads right and position 3 pads left.
				if(position%2 != 0){
					view.setPadding(10,0, 0, 0);    		
				}else{
					view.setPadding(0,0, 10, 0);
				}		
			}else {
				view.setPadding(5, 0, 5, 0);
			}

		}

		public View getView(){
			return view;			
		}

	}
}
