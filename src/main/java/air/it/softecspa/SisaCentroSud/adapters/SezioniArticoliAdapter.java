/*
 * Binds each row of a section cursor to a sezioni_news_item view. newView only inflates the
 * layout, and bindView fills a view that may be recycled. Every field is therefore set again on
 * each bind: the cursor's _id goes into the tag, caption and page_numbers go into the two text
 * fields, and the image is always the same drawable.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists the article sections of a book from a cursor over the section table: caption and page
 * numbers.
 */
public class SezioniArticoliAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	public SezioniArticoliAdapter(Activity activity, Cursor c) {
		// The true argument turns on CursorAdapter's auto-requery.
		super(activity, c, true);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag holds the row's _id (the section id) as a string.
		view.setTag(cursor.getString(cursor.getColumnIndex("_id")));
		TextView textView1 = (TextView) view.findViewById(R.id.result_details_1);
		textView1.setText(cursor.getString(cursor.getColumnIndex("caption")));
		TextView textView2 = (TextView) view.findViewById(R.id.result_details_2);
		textView2.setText(cursor.getString(cursor.getColumnIndex("page_numbers")));

		ImageView image = (ImageView) view.findViewById(R.id.result_image);
		image.setImageResource(R.drawable.curtesy_feed);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent supplies the layout params, and false leaves attaching the row to the list.
		return inflater.inflate(R.layout.sezioni_news_item, parent, false);
	}
}
