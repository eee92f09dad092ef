/*
 * Supplies ViewPager pages for a photo list, each page a freshly inflated layout with caption,
 * gallery title and a touch-aware image view. Images are cached as files under a per-book
 * photogallery folder, named from the URL's last path segment. A cached file is loaded from disk;
 * otherwise, when not in offline mode, a background download writes a JPEG copy to that folder and
 * then shows the image on the UI thread. Pages are added to and removed from the pager directly,
 * and the page view itself serves as the key object.
 */
package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.activities.PhotogalleryActivity;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.model.PageTouchCallback;
import air.it.softecspa.SisaCentroSud.model.Photo;
import air.it.softecspa.SisaCentroSud.views.ImageViewTouch;
import air.it.softecspa.SisaCentroSud.views.PageImageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PhotogalleryAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<Photo> photos;
	public String photosFolder;
	private PageTouchCallback touchCallback;
	private ImageViewTouch pageTouch;

	public PhotogalleryAdapter(Activity activity, ArrayList<Photo> photos, String bookReference, PageTouchCallback callback, ImageViewTouch imagePage) {
		this.activity = activity;
		this.photos = photos;
		// Built from a main folder, the book reference and a fixed subfolder; with reference "b1"
		// it ends in b1/photogallery/, and each cached file name is appended to it.
		photosFolder = Constants.MAIN_FOLDER + bookReference + "/" + "photogallery" + "/";
		this.touchCallback = callback;
		pageTouch = imagePage;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		// No view recycling: each call inflates a new page.
		RelativeLayout convertView = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photogallery_item,
				null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.caption = (TextView) convertView.findViewById(R.id.photo_caption);
		viewHolder.photo = (PageImageView) convertView.findViewById(R.id.photo_image);
		viewHolder.photo.setData(touchCallback, pageTouch);
		// Casts the activity, so the adapter requires a PhotogalleryActivity; the title is set
		// only when that activity has one.
		if(((PhotogalleryActivity) activity).photogalleryTitle != null) {((TextView) convertView.findViewById(R.id.photogallery_title)).setText(((PhotogalleryActivity) activity).photogalleryTitle);}
		convertView.setTag(viewHolder);
		Photo photo = photos.get(position);
		if (photo != null) {
			viewHolder.caption.setText(photo.getCaption());
			File photos = new File(photosFolder);
			// The folder is created before displayImage may write a downloaded file into it.
			if (!photos.exists()) {photos.mkdirs();}
			displayImage(photo.getUrl(), activity, viewHolder.photo);
		}

		((ViewPager) collection).addView(convertView, 0);
		// The returned page view is the key object that isViewFromObject and destroyItem later
		// receive.
		return convertView;
	}

	public void displayImage(final String url, final Activity activity, final ImageView imageView) {

		// The cache name is the text after the last slash, so a URL ending in a/b/pic.jpg maps to
		// pic.jpg inside photosFolder.
		String[] splitResult = url.split("/");
		final String fileName = splitResult[splitResult.length - 1];
		File imageFile = new File(photosFolder + fileName);
		if (imageFile.exists()) // local image
		{
			imageView.setImageURI(Uri.parse(photosFolder + fileName));
		} else {
			// In offline mode no download starts and the placeholder set below stays.
			if (HomeActivity.isOfflineMode == false){
			new Thread(new Runnable() {
				public void run() {
					try {
						final Drawable image = Drawable.createFromStream(((InputStream) new URL(url).getContent()), "src");

						// data that decodes to no bitmap keeps the placeholder
						if (!(image instanceof BitmapDrawable)) return;
						Bitmap bitmap=((BitmapDrawable)image).getBitmap();

						FileOutputStream fileOutputStream;
						try {
							fileOutputStream = new FileOutputStream(new File(photosFolder + fileName));

							// Re-encoded as JPEG at quality 90, so the cached file is a JPEG
							// whatever the source format. A write failure is only printed, and the
							// downloaded image is still shown.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (Exception e) {e.printStackTrace();}

						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageView.setImageDrawable(image);
							}
						});

					} catch (MalformedURLException e) {}
					catch (IOException e) {}
				}
			}).start();}
			// Runs on the caller's thread right after the worker starts, so the placeholder shows
			// until the worker's post replaces it. A failed download leaves it in place, because
			// those exceptions are caught with no action.
			imageView.setImageResource(R.drawable.curtesy_image);
		}
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((RelativeLayout) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check, matching instantiateItem's return of the page view itself.
		return view == ((RelativeLayout) object);
	}

	private static class ViewHolder {
		public TextView caption;
		public PageImageView photo;
	}



}
