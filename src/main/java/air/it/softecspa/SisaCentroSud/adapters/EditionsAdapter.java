package air.it.softecspa.SisaCentroSud.adapters;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.EditionsActivity;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DBHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.Map;
import java.util.LinkedList;

/**
 * Class EditionsAdapter<BR>
 * Shows books and folders in rows of images.
 */
public class EditionsAdapter extends BaseAdapter {
	
	/** Inflater */
	private static LayoutInflater inflater = null;
	
	/** Activity */
	private Activity activity;
	
	/** Database helper */
	private DBHelper dbFunctions;
	
	/** Clicked book */
	private int clickedBookId;
	
	/** Clicked book title */
	private String clickedBookTitle;
	
	/** Number of images per row */
	private int blockElementsForRow = 4;
	
	/** Book elements in adapter */
	private ArrayList<String> bookItems;
	
	/** Folder elements in adapter */
	private ArrayList<String> folderItems;
	
	/** Number of rows required to show book elements */
	private int bookItemsRequiredRows;
	
	/** Number of rows required to show folder elements */
	private int folderItemsRequiredRows;
	
	/** Hashmap Image */
	// written by the download threads and read on the UI thread
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * Constructor.
	 * 
	 * @param a The activity
	 * @param bookItems The book elements of the list view
	 * @param folderItems The folder elements of the list view
	 */
	public EditionsAdapter(Activity a, ArrayList<String> bookItems, ArrayList<String> folderItems) {
		this.activity = a;
		this.bookItems = bookItems;
		this.folderItems = folderItems;
		dbFunctions = new DBHelper();
		
		// Rows = ceil(size / 4). For example, 9 books need 3 rows, and the last row holds 1; an
		// empty list needs 0 rows.
		bookItemsRequiredRows = (int) Math.ceil((double) bookItems.size() / blockElementsForRow);
		folderItemsRequiredRows = (int) Math.ceil((double) folderItems.size() / blockElementsForRow);
		
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		// Book rows come first, then folder rows. For example, 9 books and 5 folders give 3 + 2 =
		// 5 rows.
		return bookItemsRequiredRows + folderItemsRequiredRows;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getItem(int position) {
		// The item is the row index itself, not a book or folder.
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new row view is inflated on every call and convertView is never reused, so visibility
		// and listeners start from the layout defaults each time.
		View listItem = inflater.inflate(R.layout.editions_list_item, null);
		
		final int _position = position;

		// References: ImageButtons
		LinkedList<ImageButton> buttons = new LinkedList<ImageButton>();
			buttons.add((ImageButton) listItem.findViewById(R.id.button0));
			buttons.add((ImageButton) listItem.findViewById(R.id.button1));
			buttons.add((ImageButton) listItem.findViewById(R.id.button2));
			buttons.add((ImageButton) listItem.findViewById(R.id.button3));
		
		// References: TextViews
		LinkedList<TextView> textViews = new LinkedList<TextView>();
			textViews.add((TextView) listItem.findViewById(R.id.button0_textview));
			textViews.add((TextView) listItem.findViewById(R.id.button1_textview));
			textViews.add((TextView) listItem.findViewById(R.id.button2_textview));
			textViews.add((TextView) listItem.findViewById(R.id.button3_textview));
			
		// References: Book to download's ImageView 
		LinkedList<ImageView> bookToDownloadButtons = new LinkedList<ImageView>();
		bookToDownloadButtons.add((ImageView) listItem.findViewById(R.id.book_to_download_0));
		bookToDownloadButtons.add((ImageView) listItem.findViewById(R.id.book_to_download_1));
		bookToDownloadButtons.add((ImageView) listItem.findViewById(R.id.book_to_download_2));
		bookToDownloadButtons.add((ImageView) listItem.findViewById(R.id.book_to_download_3));
		
		// References: Book progress wheel
		LinkedList<ProgressBar> downloadsProgress = new LinkedList<ProgressBar>();
			downloadsProgress.add((ProgressBar) listItem.findViewById(R.id.downloads_progress_0));
			downloadsProgress.add((ProgressBar) listItem.findViewById(R.id.downloads_progress_1));
			downloadsProgress.add((ProgressBar) listItem.findViewById(R.id.downloads_progress_2));
			downloadsProgress.add((ProgressBar) listItem.findViewById(R.id.downloads_progress_3));
		
		// References: Default progress wheel
		LinkedList<ProgressBar> progressWheels = new LinkedList<ProgressBar>();
			progressWheels.add((ProgressBar) listItem.findViewById(R.id.progressWheel_0));
			progressWheels.add((ProgressBar) listItem.findViewById(R.id.progressWheel_1));
			progressWheels.add((ProgressBar) listItem.findViewById(R.id.progressWheel_2));
			progressWheels.add((ProgressBar) listItem.findViewById(R.id.progressWheel_3));
			
		// DB references: Cursors
		LinkedList<Cursor> cursors = new LinkedList<Cursor>();
		
		// Data: Books
		int[] rowBookIds = new int[4];
		String[] rowBookTitles = new String[blockElementsForRow];
			// Empty slots pass "" rather than null to the click handler.
			rowBookTitles[0] = "";
			rowBookTitles[1] = "";
			rowBookTitles[2] = "";
			rowBookTitles[3] = "";
		
		int i;
		
		// If the required row is for book element or for folder element
		if (_position < bookItemsRequiredRows) {

			// For each element in row
			for(i = 0; i < blockElementsForRow; i++) {
				
				Cursor currentBook = null;
				
				// The item index is 4*row + slot, so row 2, slot 1 is book 9. Slots past the end
				// of bookItems get no cursor and keep id 0 and title "".
				if (blockElementsForRow * _position + i < bookItems.size())
					currentBook = DBHelper.getInstance().getBookData(bookItems.get(blockElementsForRow * _position + i));
				
				// currentBook is non-null exactly when this same condition held above.
				if (blockElementsForRow * _position + i < bookItems.size()) {
					
					String bookTitle = currentBook.getString(currentBook.getColumnIndex("book_title"));
					textViews.get(i).setText(bookTitle);
					rowBookIds[i] = Integer.parseInt(currentBook.getString(currentBook.getColumnIndex("book_id")));
					rowBookTitles[i] = currentBook.getString(currentBook.getColumnIndex("book_title"));
					
					// Only the file name after the last "/" is kept. The cover is read from
					// MAIN_FOLDER/<folder_caption>/<name> and never downloaded here.
					String imageBookUrl[] = currentBook.getString(currentBook.getColumnIndex("book_image_url")).split("/");
					String bi = imageBookUrl[imageBookUrl.length - 1];
					String imageLocaleUrl = Constants.MAIN_FOLDER + currentBook.getString(currentBook.getColumnIndex("folder_caption")) + "/" + bi;
					File f=new File(imageLocaleUrl);
					// This check only logs; the image URI is set either way.
					if(f.exists()){
						Log.i("IMAGE " +f.exists() + " for "+bookTitle , ""+ imageLocaleUrl);	
					}else{
						Log.e("IMAGE " +f.exists() + " for "+bookTitle , ""+ imageLocaleUrl);	
					}
					
					buttons.get(i).setImageURI(Uri.parse(imageLocaleUrl));
					buttons.get(i).setScaleType(ImageView.ScaleType.FIT_CENTER);
			
					if(dbFunctions.isBookYetDownloaded(currentBook.getString(currentBook.getColumnIndex("book_id")))) {
						bookToDownloadButtons.get(i).setVisibility(View.INVISIBLE);
					}
					else
						bookToDownloadButtons.get(i).setVisibility(View.VISIBLE);
					
					// setup progress bar if current book is in downloading
					if(CurrentState.currentBookId == rowBookIds[i] && MainApplication.getController().getShowProgressWheel()) {

						// The controller is given this row's download bar. A rebuilt row hands
						// over its own bar and replaces the earlier reference.
						progressWheels.get(i).setVisibility(View.VISIBLE);
						if(DBHelper.getInstance().isBookYetDownloaded(""+CurrentState.currentBookId))
							downloadsProgress.get(i).setVisibility(View.GONE);
						else
							downloadsProgress.get(i).setVisibility(View.VISIBLE);
						MainApplication.getController().setDownloadsProgress(downloadsProgress.get(i));
						
					} else {
						progressWheels.get(i).setVisibility(View.GONE);
						downloadsProgress.get(i).setVisibility(View.GONE);
					}
					
					
				}
				
				if(currentBook != null)currentBook.close();
				cursors.add(currentBook);
			}
		} else {				
			// For folder rows, subtract the book rows first. With 3 book rows, row 4 is folder row
			// 1 and shows folders 4 to 7.
			for(i = 0; i < blockElementsForRow; i++) {
				// Every slot starts with the default icon, which is replaced only when a stored
				// image exists.
				buttons.get(i).setImageResource(R.drawable.default_folder);
				// Setup image and title
				if (blockElementsForRow * (_position - bookItemsRequiredRows) + i < folderItems.size()) {
					// The caption is the last path segment of the folder entry.
					String[] folderTitleParts = folderItems.get(blockElementsForRow * (_position - bookItemsRequiredRows) + i).split("/");
					String folderTitle = folderTitleParts[folderTitleParts.length - 1];
					textViews.get(i).setText(folderTitle);
					
					// Set folder image
					String path=DBHelper.getInstance().getFolderImageUrl(folderItems.get(blockElementsForRow * (_position - bookItemsRequiredRows) + i));
					if (path != null) {
						String[] folderImageParts = path.split("/");
						String folderImage = folderImageParts [folderImageParts.length - 1];
						// Show the folder image only if it is already stored locally
						 File file = new File(Constants.FOLDERS_IMAGES_FOLDER + "/" + folderImage);
				    	 // Only an image already saved in FOLDERS_IMAGES_FOLDER is shown; nothing
				    	 // is fetched here.
				    	 if (file.exists()){
				    		
				    		 Bitmap bmp = BitmapFactory.decodeFile(Constants.FOLDERS_IMAGES_FOLDER + "/" + folderImage);
				    		 // an empty or broken file keeps the default icon
				    		 if (bmp == null) continue;
				    		 Log.e("TAG", "widht: "+bmp.getWidth() +"height: "+bmp.getHeight());
				    		 // For tablet
				    		 if(Utils.printScreenSize((Activity)activity)>=Utils.LARGE){
				    			 // Large screens show the bitmap at its natural size. Smaller ones
				    			 // scale it to BOOK_WIDTH x BOOK_HEIGHT and also set the height
				    			 // of the button's frame.
				    			 buttons.get(i).getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
				    			 buttons.get(i).getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
				    			 buttons.get(i).setImageBitmap(bmp);
				    		 }else{
				    			 ((View) buttons.get(i).getParent()).getLayoutParams().height = Constants.BOOK_HEIGHT;
					    		 buttons.get(i).setImageBitmap(Utils.fitBitmap(bmp, Constants.BOOK_WIDTH,Constants.BOOK_HEIGHT, false));
				    		 }
				    	 }  
					}
				}
			}			
		}
		
		// Correct last folder-row shift
		if (_position == getCount()-1) {
			
			// On the last row, remaining = size - 4*(rows-1), and the first divisor of 4, 3, 2, 1
			// that divides it fixes how many slots stay visible. For example, 9 folders give 3
			// rows and 9-8=1, so only slot 0 shows; 7 folders leave 3, so slots 0 to 2 show.
			for (i = 0; i < blockElementsForRow; i++) {
				if ((folderItems.size() - blockElementsForRow * (folderItemsRequiredRows - 1)) % blockElementsForRow == 0)
					setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
				else if ((folderItems.size() - blockElementsForRow * (folderItemsRequiredRows - 1)) % (blockElementsForRow - 1) == 0)
					setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
				else if ((folderItems.size() - blockElementsForRow * (folderItemsRequiredRows - 1)) % (blockElementsForRow - 2) == 0)
					setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
				else if ((folderItems.size() - blockElementsForRow * (folderItemsRequiredRows - 1)) % (blockElementsForRow - 3) == 0)
					setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.GONE, View.GONE, View.GONE);
			}
		}
		
		// Correct last book-row shift
		if (_position == getCount()-folderItemsRequiredRows-1) {

			// Last book row is index bookItemsRequiredRows-1. It uses the same remaining-count
			// rule as the folder row: for example, 6 books give 2 rows, and 6-4=2 leaves slots 0
			// and 1 visible. When there are no folders, this block and the folder block hit the
			// same row, and this one runs second, so the book rule wins.
			if ((bookItems.size() - blockElementsForRow * (bookItemsRequiredRows - 1)) % blockElementsForRow == 0)
				setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
			else if ((bookItems.size() - blockElementsForRow * (bookItemsRequiredRows - 1)) % (blockElementsForRow - 1) == 0)
				setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
			else if ((bookItems.size() - blockElementsForRow * (bookItemsRequiredRows - 1)) % (blockElementsForRow - 2) == 0)
				setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
			else if ((bookItems.size() - blockElementsForRow * (bookItemsRequiredRows - 1)) % (blockElementsForRow - 3) == 0)
				setRowElementsVisibility(buttons, textViews, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		}
	
		
		
		// Button 0: onclick's method
		buttons.get(0).setOnClickListener(new View.OnClickListener() {
	
			// Each listener captures this row's ids and titles. onClickButton decides book or
			// folder from the row.
			public void onClick(View v) {
				Log.d("","Clicked item 0 in row = " + _position);
				onClickButton(_position, 0, rowBookIds[0], rowBookTitles[0]);
			}
		});
		
		// Button 1: onclick's method
		buttons.get(1).setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				Log.d("","Clicked item 1 in row = " + _position);
				onClickButton(_position, 1, rowBookIds[1], rowBookTitles[1]);
			}
		});
		
		// Button 2: onclick's method
		buttons.get(2).setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				onClickButton(_position, 2, rowBookIds[2], rowBookTitles[2]);
			}
		});
		
		// Button 3: onclick's method
		buttons.get(3).setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				Log.d("","Clicked item 3 in row = " + _position);
				onClickButton(_position, 3, rowBookIds[3], rowBookTitles[3]);
			}
		});
		
		return listItem;
	}

	/**
	 * Method to manage the onClickButton event.
	 * @param _position Row position.
	 * @param buttonNum Button number.
	 * @param bookId The bookId.
	 * @param bookTitle The book title.
	 */
	private void onClickButton(int _position, int buttonNum, int bookId, String bookTitle) {
		
		if (isElementBook(_position)) {
			
			// Only the low 32 bits of the clock survive the cast, so this value can be negative.
			int timestamp = (int) System.currentTimeMillis(); 
			
			clickedBookId = bookId;
			clickedBookTitle = bookTitle;
			MainApplication.getController().setSelectedBook(clickedBookId, clickedBookTitle);
			
			// A click on the book that is already the current download does nothing. Any other
			// book is opened or started.
			if(Controller.currentDownload==null || Controller.currentDownload.bookId!=clickedBookId ){
				 // Books already downloaded open offline with no network check. The others need
				 // the network, otherwise dialog 1234 is shown.
				 if(DBHelper.getInstance().isBookYetDownloaded(""+clickedBookId)){
					 Log.i("", "book: "+ clickedBookId);
					 MainApplication.getController().setShowProgressWheel(true);
					 MainApplication.getController().startBookPagesElaborationOffline(clickedBookId);
				} else {
					if(Utils.isNetworkAvailable(activity, null)) {		
						Log.d("","Clicked book with bookId = " +clickedBookId);
						MainApplication.getController().setShowProgressWheel(true);
						MainApplication.getController().startBookPagesElaboration(activity, MainApplication.getController().getHandler(), clickedBookId, timestamp);
					} else
						activity.showDialog(1234);
					}
				} 
		} else {
			Intent i = new Intent (activity, EditionsActivity.class);
			// Same index formula as getView, so the slot maps to the folder it displayed. The
			// folder opens in a new EditionsActivity.
			i.putExtra("arriveFolder", folderItems.get(blockElementsForRow * (_position - bookItemsRequiredRows) + buttonNum));
			Log.d("","Intent with arrive folder = " + folderItems.get(blockElementsForRow * (_position - bookItemsRequiredRows) + buttonNum));
			activity.startActivity(i);
		}
	}
	
	/**
	 * Method to manage the visibility of the elements in the rows.
	 * 
	 * @param buttons The buttons of the row
	 * @param textViews The textViews of the row
	 * @param vis0 Visibility of the first element in the row
	 * @param vis1 Visibility of the second element in the row
	 * @param vis2 Visibility of the third element in the row
	 * @param vis3 Visibility of the fourth element in the row
	 */
	private void setRowElementsVisibility(LinkedList<ImageButton> buttons, LinkedList<TextView> textViews, int vis0, int vis1, int vis2, int vis3) {
		
		// Each button shares its visibility with its caption.
		buttons.get(3).setVisibility(vis3);
		textViews.get(3).setVisibility(vis3);
		buttons.get(2).setVisibility(vis2);
		textViews.get(2).setVisibility(vis2);
		buttons.get(1).setVisibility(vis1);
		textViews.get(1).setVisibility(vis1);
		buttons.get(0).setVisibility(vis0);
		textViews.get(0).setVisibility(vis0);
		
	}

	/**
	 * Method to define if the selected item is a book or a folder.
	 * 
	 * @param rowPosition The row position
	 * @return TRUE if the selected item is a book, FALSE otherwise
	 */
	private boolean isElementBook(int rowPosition) {
		
		boolean result = false;
		
		// Rows below bookItemsRequiredRows hold books; all later rows hold folders.
		if (rowPosition < bookItemsRequiredRows) 
			result = true;
		
		return result;
	}
	
	/**
	 * Method used for sequencing the download of the images in a different thread.
	 * @param url The path of the images
	 * @param activity The activity
	 * @param imageButton The ImageButton that will contain the image
	 */
	public void displayImage(final String url, final Activity activity, final ImageButton imageButton) {
		
		// A cached drawable is reused. Otherwise it is fetched on a new thread per call.
		if(imageMap.containsKey(url)) {
			imageButton.setImageDrawable(imageMap.get(url));
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						final Drawable image = Drawable.createFromStream(((InputStream)new URL(url).getContent()), "src");
						// data that decodes to no bitmap keeps the default folder icon
						if (!(image instanceof BitmapDrawable)) return;
						
						// The image is saved under the last URL segment only if that file is
						// absent. This is the file getView looks for.
						String[] folderImageParts = url.split("/");
						String folderImage = folderImageParts [folderImageParts.length - 1];
						 // Store the image locally if it is not saved yet
			    	 if (!new File(Constants.FOLDERS_IMAGES_FOLDER + "/" + folderImage).exists()){
							// create a File object for the local image
							File fol = new File(Constants.FOLDERS_IMAGES_FOLDER + "/" + folderImage);
			    		 FileOutputStream out;
			    		 Bitmap bitmap =((BitmapDrawable)image).getBitmap();
							try {
								out = new FileOutputStream(fol);
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
								out.flush();
				    			 out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
			    	 }
						imageMap.put(url, image);
						// The view may only be changed on the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageButton.setImageDrawable(image);
							}
						});
					} catch (MalformedURLException e) {
						// On failure the button keeps the default folder placeholder.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// This placeholder is set on the UI thread before the posted update can run, so the
			// fetched image replaces it.
			imageButton.setImageResource(R.drawable.default_folder);
		}
	}
}
