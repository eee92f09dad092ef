/*
 * Builds one home-screen cover tile for the book at a given index in CurrentState.showcasesList by
 * inflating home_box_for_book into itself and caching its child views. populate fills in the cover
 * and title. It sets the progress wheel, the download bar and the download marker from shared
 * static state: CurrentState.currentBookId, the controller's progress-wheel flag,
 * Controller.currentDownload and the DBHelper downloaded check. A click selects the book and
 * starts page processing, offline if the book is stored or online if a network is available. It
 * then calls populate again so the tile shows the new state.
 */
package air.it.softecspa.SisaCentroSud.layouts;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.commons.SfogliatoreAlertDialog;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CoversViewHolder extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout layout;
	private ImageView bookImg;
	private ImageView downloadImg;
	private ProgressBar progressWheel;
	private ProgressBar downloadProgress;
	private TextView bookTitle;
	private int position;
	private int currentBookId;
	/**
	 * Static, so a click on any tile changes it for every tile; populate reads it only when this
	 * tile's book is the active download.
	 */
	private static boolean opened_book_offline = false;


	public CoversViewHolder(Context context, int position) {
		super(context);
		LayoutInflater layoutInflaterManager;
		layoutInflaterManager = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With this as root, inflate attaches the XML children to this tile and returns the tile
		// itself. If the service is missing, layout stays null and the findViewById calls below
		// find nothing.
		if (layoutInflaterManager != null)
			layout = (RelativeLayout) layoutInflaterManager.inflate(
					R.layout.home_box_for_book, this);

		this.position = position;
		this.setOnClickListener(this);

		bookImg = (ImageView) findViewById(R.id.home_item_cover);
		downloadImg = (ImageView) findViewById(R.id.home_item_download_marker);
		bookTitle = (TextView) findViewById(R.id.home_item_title);
		progressWheel = (ProgressBar) findViewById(R.id.progressWheel);

		downloadProgress = (ProgressBar) findViewById(R.id.downloads_progress);

		// Captured once, so position must be a valid index into showcasesList when the tile is
		// built, or get throws.
		currentBookId = CurrentState.showcasesList.get(position).getId();

		populate();
	}
		
		public void populate() {
			// The local file is tried first. decodeFile gives null for a missing or unreadable
			// file, and only then is the remote image fetched, if a network is up. Any exception
			// from that fetch is swallowed and the cover stays empty.
			Bitmap bmp = BitmapFactory.decodeFile(CurrentState.showcasesList.get(position).getImageUrlLocale());
			if (bmp != null)
				bookImg.setImageBitmap(Utils.fitBitmap(bmp, 0, HomeActivity.appropriateHeight, true));
			else {
				if (Utils.isNetworkAvailable(HomeActivity.getInstance(), null))
					try{
						Utils.displayImage(CurrentState.showcasesList.get(position).getImageUrlRemote(), HomeActivity.getInstance(), bookImg);
					}catch(Exception e){}
			}
					
			

		bookTitle.setText(CurrentState.showcasesList.get(position).getTitle());

		// First case: this tile is the current book and the controller wants the wheel. The bar is
		// shown only while the book is not yet stored, then handed to the controller and reset to
		// 0 so later updates land on this tile.
		if (CurrentState.currentBookId == currentBookId
				&& MainApplication.getController().getShowProgressWheel()) {
			progressWheel.setVisibility(VISIBLE);
			if (DBHelper.getInstance().isBookYetDownloaded("" + currentBookId))
				downloadProgress.setVisibility(GONE);
			else
				downloadProgress.setVisibility(VISIBLE);

			MainApplication.getController().setDownloadsProgress(
					downloadProgress);
			MainApplication.getController().updateProgress(0);
		}

		else if (Controller.currentDownload != null) {
			if (Controller.currentDownload.bookId == currentBookId){
				// Only setSelectedBook depends on the flag; both setVisibility calls below run
				// whenever the active download's bookId matches this tile.
				if(opened_book_offline)
					MainApplication.getController().setSelectedBook(currentBookId, CurrentState.showcasesList.get(position).getTitle());
					progressWheel.setVisibility(VISIBLE);
					downloadProgress.setVisibility(VISIBLE);
			}else {
				progressWheel.setVisibility(GONE);
				downloadProgress.setVisibility(GONE);
				Log.e("TAG", "SET GONE");
			}
		} else {
			progressWheel.setVisibility(GONE);
			downloadProgress.setVisibility(GONE);
			Log.e("TAG", "SET GONE");
		}

		// INVISIBLE rather than GONE, so the marker keeps its space once the book is stored.
		if (DBHelper.getInstance().isBookYetDownloaded("" + currentBookId))
			downloadImg.setVisibility(INVISIBLE);
		else
			downloadImg.setVisibility(VISIBLE);

	}

	public RelativeLayout getRelativeLayout() {
		return layout;
	}

	@Override
	public void onClick(View v) {
		// A click on the tile whose book is downloading right now is ignored.
		if (Controller.currentDownload != null) {
			if (Controller.currentDownload.bookId == currentBookId)
				return;
		}

		String bookTitle = CurrentState.showcasesList.get(position).getTitle();
		int timestamp = (int) System.currentTimeMillis();
		// A stored book opens offline with no network check; otherwise online processing needs a
		// network and receives the handler and timestamp.
		if (DBHelper.getInstance().isBookYetDownloaded("" + currentBookId)) {
			opened_book_offline=true;
			MainApplication.getController().setSelectedBook(currentBookId,
					bookTitle);
			MainApplication.getController().setShowProgressWheel(true);
			MainApplication.getController().startBookPagesElaborationOffline(
					currentBookId);
		} else {
			opened_book_offline=false;
			MainApplication.getController().setSelectedBook(currentBookId,
					bookTitle);
			MainApplication.getController().setShowProgressWheel(true);
			if (Utils.isNetworkAvailable(HomeActivity.getInstance(), null))
				MainApplication.getController().startBookPagesElaboration(
						HomeActivity.getInstance(),
						MainApplication.getController().getHandler(),
						currentBookId, timestamp);
			else {
				SfogliatoreAlertDialog
						.showNoNetworkDialog(HomeActivity.getInstance());
				// Clearing the flag keeps the populate call below from taking its first branch, so
				// the wheel is not left spinning.
				MainApplication.getController().setShowProgressWheel(false);
			}
		}

		// Refreshes the indicators from the controller state set above.
		populate();
	}

}
