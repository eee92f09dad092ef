/*
 * Builds one home-screen news tile for the entry at a given index in CurrentState.rssItems,
 * inflating news_home_item into itself. populate copies the item's date, title and text into the
 * views, shows a placeholder image and then hands the view to Utils.setImage. A click opens
 * InsideNewsActivity and passes only the index.
 */
package air.it.softecspa.SisaCentroSud.layouts;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.activities.InsideNewsActivity;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NewsViewHolder extends LinearLayout implements View.OnClickListener{
	
	private LinearLayout layout;
	private ImageView imageImageView;
	private TextView dateTextView;
	private TextView titleTextView;
	private TextView textTextView;
	private int position;
	
	public NewsViewHolder(Context context, int position){
		super(context);
		LayoutInflater layoutInflaterManager;
		layoutInflaterManager = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with this as root returns the tile itself, so layout is null only when the
		// service is missing.
		if(layoutInflaterManager != null)
			layout = (LinearLayout)layoutInflaterManager.inflate(R.layout.news_home_item, this);
		
		this.position = position;
		
		dateTextView = (TextView)findViewById(R.id.news_date);
		titleTextView = (TextView)findViewById(R.id.news_title);
		imageImageView = (ImageView)findViewById(R.id.news_image);
		textTextView = (TextView)findViewById(R.id.news_text);
		
		setOnClickListener(this);
		
		populate();
	}
	
	public void populate(){
		// A null entry leaves the views as inflated; an index out of range throws.
		if(CurrentState.rssItems.get(position) != null){
			RSSItem rssItem = CurrentState.rssItems.get(position);
			dateTextView.setText(rssItem.getPubDate());
			titleTextView.setText(rssItem.getTitle());
			textTextView.setText(rssItem.getText());
			
			// The placeholder shows until Utils.setImage supplies a picture, and the image URL is
			// stored as the view's tag before that call.
			imageImageView.setImageResource(R.drawable.curtesy_image);
			imageImageView.setTag(rssItem.getImageUrl());
			Utils.setImage(HomeActivity.getInstance(), imageImageView, rssItem);
		}
	}
	
	public LinearLayout getLinearLayout(){
		return layout;
	}

	@Override
	public void onClick(View v) {
		
		Bundle extras = new Bundle();
		// Only the index travels in the intent, under the key "position", not the item itself.
		extras.putInt("position", position);
		// The HomeActivity instance starts the activity, not the context of the clicked view.
		Intent myIntent = new Intent(HomeActivity.getInstance(), InsideNewsActivity.class);
		myIntent.putExtras(extras);
		HomeActivity.getInstance().startActivity(myIntent);
	}

}
