/*
 * Shows the photos of one photogallery in a swipeable pager and can swap the pager for a zoomable
 * view of the current photo. onCreate reads the book reference, page id and left/top position from
 * the intent. It finds the matching row in the "photogallery" table, then loads that gallery's
 * photos from "photogalleryPhoto" and hands the list to PhotogalleryAdapter. touchCallback is
 * shared by the zoom view and the adapter, and its showImage and hideImage switch which of the two
 * views is visible.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.adapters.PhotogalleryAdapter;
import air.it.softecspa.SisaCentroSud.model.PageTouchCallback;
import air.it.softecspa.SisaCentroSud.model.Photo;
import air.it.softecspa.SisaCentroSud.views.CustomViewPager;
import air.it.softecspa.SisaCentroSud.views.ImageViewTouch;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

public class PhotogalleryActivity extends Activity {
	
	private ImageViewTouch photoTouch;
	private CustomViewPager photoGallery;
	private PhotogalleryAdapter photoAdapter;
	/**
	 * Filled by getPhotosFromPhotogallery from the matching gallery row; stays null when no row
	 * matches.
	 */
	public String photogalleryTitle;
	private ArrayList<Photo> photos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogallery_layout);
		photoTouch = (ImageViewTouch) findViewById(R.id.page_touch);
		photoTouch.setCallback(touchCallback);
		Bundle params = getIntent().getExtras();
		String bookReference = params.getString("bookReference");
		String pageId = params.getString("pageId");
		String left = params.getString("left");
		String top = params.getString("top");
		// The list must exist before the adapter is built, since the adapter and setImage both
		// index into it.
		photos = getPhotosFromPhotogallery(bookReference, pageId, left, top);	
		photoAdapter = new PhotogalleryAdapter(this, photos, bookReference, touchCallback, photoTouch);
		photoGallery = (CustomViewPager) findViewById(R.id.photogallery_gallery);
		photoGallery.setAdapter(photoAdapter);
	}
	
	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}
	
	/**
	 * Two queries: the book reference, page id and left/top position pick the gallery row, and
	 * that row's page_id selects its photos in table order.
	 */
	private ArrayList<Photo> getPhotosFromPhotogallery(String bookReference, String bookPageId, String left, String top) {
		String pageId = null;
		String table = "photogallery";
		String[] columns = {"title", "page_id"};
		String selection = "photogallery.book_reference == ?" +
				" AND photogallery.page_id == ?" +
				" AND photogallery.left == ?" +
				" AND photogallery.top == ?";
		// String.valueOf turns a missing extra into the text "null", which is then compared like
		// any other value.
		String[] selectionArgs = {String.valueOf(bookReference), String.valueOf(bookPageId),
				String.valueOf(left), String.valueOf(top)};
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		Cursor cursor = queryBuilder.query(
				MainApplication.getRepository().getReadableDatabase(),
				columns, 
				selection,
				selectionArgs, 
				null, 
				null, 
				null);
		if (cursor != null) {
				// Only the first matching gallery row is read; if none matches, pageId stays null
				// and the photo query looks for page_id "null".
				if (cursor.moveToFirst()) {
					pageId = cursor.getString(cursor.getColumnIndex("page_id"));
					photogalleryTitle = cursor.getString(cursor.getColumnIndex("title"));
				}
				while (cursor.moveToNext()) {
				}
		}
		cursor.close();
		
		ArrayList<Photo> photos = new ArrayList<Photo>();

		table = "photogalleryPhoto";
		columns = new String[] {"url", "caption"};
		selection = "photogalleryPhoto.page_id == ?";
		selectionArgs = new String[] {String.valueOf(pageId)};
		
		queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		cursor = queryBuilder.query(
				MainApplication.getRepository().getReadableDatabase(),
				columns, 
				selection,
				selectionArgs, 
				null, 
				null, 
				null);
		if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						photos.add(new Photo(cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("caption"))));
					} while (cursor.moveToNext());
				}
		}
		cursor.close();
		return photos; 
	}


	
	
	
	
	
	/**
	 * isShowing records whether the zoom view is in front, so repeated show or hide calls change
	 * nothing.
	 */
	PageTouchCallback touchCallback = new PageTouchCallback() {
		private boolean isShowing = false;

		public void hideImage() {
			if (isShowing) {
				photoTouch.setVisibility(View.INVISIBLE);
				photoGallery.setVisibility(View.VISIBLE);
				isShowing = false;
			}
		}

		public void showImage() {
			// The views are swapped only when setImage managed to load the current photo.
			if ((!isShowing) && setImage()) {
				photoTouch.setVisibility(View.VISIBLE);
				photoGallery.setVisibility(View.INVISIBLE);
				isShowing = true;
			}
		}
		
		// Takes the file name after the last "/" of the current photo's URL (a/b/pic.jpg gives
		// pic.jpg) and looks for it in the adapter's photosFolder. Returns false if the file is
		// not there or decoding runs out of memory.
		private boolean setImage() {
			boolean bool = false;
			try {
				int currentPage = photoGallery.getCurrentItem();
				String[] temp = photos.get(currentPage).getUrl().split("/");
				String photoFile = temp[temp.length-1];
				if (new File(photoAdapter.photosFolder + photoFile).exists()) {
					photoTouch.setImageBitmapReset(BitmapFactory.decodeFile(photoAdapter.photosFolder + photoFile), 0, true);
					bool = true;
				} else {
					bool = false;
				}
			} catch (OutOfMemoryError e) {
				System.err.println("OutOfMemory catched in showImage()");
				System.gc();
				bool = false;
			}
			return bool;
		}

		// The remaining callback methods have no effect on this screen.
		@Override
		public void hideBars() {}

		@Override
		public void tapTrigger(float x, float y, float currScale) {}

		@Override
		public void tapTriggerInZoom(float x, float y, int hit, int vit, float currScale) {
		}

	};

}
