/*
 * Stand-in for MuPDF's reader activity (com.artifex.mupdf.MuPDFActivity), the PDF renderer that
 * Controller.openSelectedBook opens and that no registry here serves. It renders no PDF: plain views
 * built in code show the opened file's path (the intent's data, a bare path), the current page's
 * caption and "n / N" from CurrentState.currentBookPagesList, previous / next, the miniatures
 * through MiniatureAdapter (a tap goes to that page), one button for each link of the current page
 * (from the DB), and the edition's entries the reader started: sections, send pages, search.
 */
package com.artifex.mupdf;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.ArticlesActivity;
import air.it.softecspa.SisaCentroSud.activities.FindActivity;
import air.it.softecspa.SisaCentroSud.activities.PhotogalleryActivity;
import air.it.softecspa.SisaCentroSud.activities.SendPagesActivity;
import air.it.softecspa.SisaCentroSud.activities.VideoActivity;
import air.it.softecspa.SisaCentroSud.activities.WebContentActivity;
import air.it.softecspa.SisaCentroSud.adapters.MiniatureAdapter;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	public TextView path, caption, pageNumber;
	public Button previous, next, sections, sendPages, search;
	/** One button per link of the current page, labelled Video, Audio, Web or Photogallery. */
	public LinearLayout links;
	public ListView miniatures;
	private LinearLayout root;
	private int bookId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookId = CurrentState.currentBookId;
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		path = text(getIntent().getData().toString());
		caption = text("");
		pageNumber = text("");
		previous = button(getString(R.string.previous), new View.OnClickListener() {
			public void onClick(View v) {
				show(CurrentState.currentPageIndex - 1);
			}
		});
		next = button(getString(R.string.next), new View.OnClickListener() {
			public void onClick(View v) {
				show(CurrentState.currentPageIndex + 1);
			}
		});
		links = new LinearLayout(this);
		root.addView(links);
		sections = button(getString(R.string.sections), new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MuPDFActivity.this, ArticlesActivity.class);
				intent.putExtra("sections_url", DBHelper.getInstance().getBookSectionsUrl("" + bookId));
				intent.putExtra("book_id", "" + bookId);
				startActivity(intent);
			}
		});
		sendPages = button(getString(R.string.send), new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MuPDFActivity.this, SendPagesActivity.class);
				intent.putExtra("book_id", "" + bookId);
				intent.putExtra("current_page", "" + (CurrentState.currentPageIndex + 1));
				intent.putExtra("total_pages", "" + CurrentState.currentBookPagesList.size());
				startActivity(intent);
			}
		});
		search = button(getString(R.string.search), new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MuPDFActivity.this, FindActivity.class));
			}
		});
		miniatures = new ListView(this);
		miniatures.setAdapter(new MiniatureAdapter(this));
		miniatures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show(position);
			}
		});
		root.addView(miniatures, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		show(0);
	}

	/** Shows page index (0-based) and the buttons of its links. */
	private void show(int index) {
		int total = CurrentState.currentBookPagesList.size();
		if (index < 0 || index >= total)
			return;
		CurrentState.currentPageIndex = index;
		CurrentState.currentMiniatureIndex = index;
		caption.setText(CurrentState.currentBookPagesList.get(index).getCaption());
		pageNumber.setText((index + 1) + " / " + total);
		previous.setEnabled(index > 0);
		next.setEnabled(index < total - 1);
		links.removeAllViews();
		Cursor c = DBHelper.getInstance().getAllLinksInPageOfBookWithId(index + 1, bookId);
		while (c.moveToNext()) {
			final String ref = c.getString(c.getColumnIndex("book_reference"));
			final String pageId = c.getString(c.getColumnIndex("page_id"));
			final String left = c.getString(c.getColumnIndex("left"));
			final String top = c.getString(c.getColumnIndex("top"));
			final int type = c.getInt(c.getColumnIndex("type"));
			String label = type == 0 ? "Video" : type == 1 ? "Web" : type == 2 ? "Audio" : type == 3 ? "Photogallery" : null;
			if (label == null)
				continue;
			Button link = new Button(this);
			link.setText(label);
			link.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openLink(type, ref, pageId, left, top);
				}
			});
			links.addView(link);
		}
		c.close();
	}

	private void openLink(int type, String ref, String pageId, String left, String top) {
		Intent intent;
		if (type == 1) {
			intent = new Intent(this, WebContentActivity.class);
			intent.putExtra("url", DBHelper.getInstance().getWebPageUrlOfPageLinksWithParameters(ref, pageId, left, top));
			intent.putExtra("button", "video");
		} else if (type == 3) {
			intent = new Intent(this, PhotogalleryActivity.class);
			intent.putExtra("bookReference", ref);
			intent.putExtra("pageId", pageId);
			intent.putExtra("left", left);
			intent.putExtra("top", top);
		} else {
			intent = new Intent(this, VideoActivity.class);
			intent.putExtra("videoPath", type == 0 ? DBHelper.getInstance().getMovieUrlOfPageLinksWithParameters(ref, pageId, left, top)
					: DBHelper.getInstance().getAudioUrlOfPageLinksWithParameters(ref, pageId, left, top));
		}
		startActivity(intent);
	}

	private TextView text(String value) {
		TextView view = new TextView(this);
		view.setText(value);
		root.addView(view);
		return view;
	}

	private Button button(String label, View.OnClickListener listener) {
		Button view = new Button(this);
		view.setText(label);
		view.setOnClickListener(listener);
		root.addView(view);
		return view;
	}
}
