/*
 * Keeps the app's books, folders, covers and feeds in step with a web service, and downloads and
 * opens single books. updateAppData makes two requests, one for the book list and one for the feed
 * list. Each reply empties database tables, parses the new XML into them, rebuilds the image
 * folders on disk and starts the cover downloads. Opening a book goes through
 * startBookPagesElaboration: it fetches the page list, queues thumbnail requests to the Downloader
 * service and runs DownloadFileAsync for the PDF, and openSelectedBook then hands the file to
 * MuPDFActivity. The static currentDownload and downloadFileAsync track the PDF download in
 * progress. The timestamp each request stamps on its progress messages lets downloadsHandler
 * ignore messages left over from earlier requests.
 */
package air.it.softecspa.SisaCentroSud.controller;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.EditionsActivity;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.asyncs.DownloadAllCoversThread;
import air.it.softecspa.SisaCentroSud.asyncs.DownloadCoversAsync;
import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.commons.Utils;
import air.it.softecspa.SisaCentroSud.connections.CallHelper;
import air.it.softecspa.SisaCentroSud.connections.Operation;
import air.it.softecspa.SisaCentroSud.db.DBHelper;
import air.it.softecspa.SisaCentroSud.downloader.Downloader;
import air.it.softecspa.SisaCentroSud.model.BookPageModel;
import air.it.softecspa.SisaCentroSud.model.DownloadCallback;
import air.it.softecspa.SisaCentroSud.model.ShowCaseCallback;
import air.it.softecspa.SisaCentroSud.parsers.BooklinksParser;
import air.it.softecspa.SisaCentroSud.parsers.BooklistfoldersParser;
import air.it.softecspa.SisaCentroSud.parsers.BookpagesParser;
import air.it.softecspa.SisaCentroSud.parsers.FeedlistParser;
import air.it.softecspa.SisaCentroSud.rssreader.RSSFeed;
import air.it.softecspa.SisaCentroSud.rssreader.RSSReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.ProgressBar;

import com.artifex.mupdf.MuPDFActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Controller
{
	public static final String TAG = Controller.class.getSimpleName();
	/**
	 * Static, so it is shared by every Controller. It is set just before a PDF download starts,
	 * and cleared when the download ends, fails or is cancelled. startBookPagesElaboration reads
	 * it to tell whether a book is already downloading.
	 */
	public static DownloadBean currentDownload;
	/**
	 * The task of the latest PDF download; cancelDownload cancels it through this reference.
	 */
	public static DownloadFileAsync downloadFileAsync;
	private ProgressBar downloadsProgress;
	/**
	 * Holds the entity-data XML of the last book list reply that reported ok.
	 */
	public static String booklistfolderxml = null;
	/**
	 * Stamp of the latest request that started a download. downloadsHandler drops every message
	 * whose arg2 differs from it, and each new DownloadFileAsync copies it in its constructor.
	 */
	private int timestamp;
	public boolean isDownloaded = false;
	/**
	 * Read through getShowProgressWheel; setting it through setShowProgressWheel also refreshes
	 * the cover list on screen.
	 */
	private boolean showProgressWheel = false;
	/**
	 * Set to true by setCurrentActivity and to false by setSelectedBook.
	 */
	private boolean isActivityChanged = true;

	/**
	 * Returns true when the main folder already exists, otherwise the result of mkdir. mkdir
	 * creates only the last directory of the path, so it returns false when a parent is missing.
	 */
	public boolean createMainDirectory()
	{
		boolean result = true;
		File folder = new File(Constants.MAIN_FOLDER);
		if(!folder.exists())
		{
			result = folder.mkdir();
		}
		return result;
	}

	
	/**
	 * funzione che cancella ricorsivamente tutti i file e le cartelle dell'albero in esame
	 * @param path si deve passare il path globale dove si vuole eliminare all'interno della cartella
	 * @return se va tutto a buon fine restituisce TRUE altrimenti restituisce FALSE
	 */
	public boolean deleteDirectory(File path)
    {
    	// Children are removed first because File.delete removes only empty directories. A path
    	// that does not exist skips the loop and returns the false of delete.
    	if(path.exists())
    	{
	    	File[] files = path.listFiles();
	    	for(int i=0; i<files.length; i++)
	    	{
		       	if(files[i].isDirectory())
		       	{
		        	deleteDirectory(files[i]);
		        }
		       	else
		       	{
		       		files[i].delete();
		        }
		   	}
    	}
    	// The result reflects only the top directory, and failures on children are not reported. A
    	// child left behind makes this delete fail too, though.
    	return(path.delete());
    }


	/*
	 * Main Update
	 */
	public void updateAppData(final ShowCaseCallback downloadCoversCallback, final Context context)
	{
		// Two independent requests start here: the book list now and the feed list further down.
		// Each callback runs when its own reply arrives, and this method does not order the two.
		CallHelper helper = new CallHelper();
		helper.setCallBack(new CallHelper.NotifyCompletionCallback()
		{
			@Override
			public void operationCompleted(Operation o)
			{
				// The service reports its status in the results map. Only a penem-result of ok
				// counts as success; a missing key gives null and ends in the error log.
				String responseCode = o.getResults().get("penem-returncode");
				String result = o.getResults().get("penem-result");
				String message = o.getResults().get("penem-returnmessage");

				if(result!=null && result.equals("ok"))
				{
					booklistfolderxml = o.getResults().get("entity-data");

					/*
					 * Elimino e ricreo le cartelle globali..
					 */
					File newsImagesPath = new File(Constants.NEWS_IMAGES_FOLDER);
					// Each image folder is emptied through Utils.deleteDirectory and then
					// recreated, so images of items no longer in the list do not linger. mkdir
					// creates only the last level.
					Utils.deleteDirectory(newsImagesPath);
					newsImagesPath.mkdir();

					File articlesImagesPath = new File(Constants.ARTICLES_IMAGES_FOLDER);
					Utils.deleteDirectory(articlesImagesPath);
					articlesImagesPath.mkdir();

					File foldersImagesPath = new File(Constants.FOLDERS_IMAGES_FOLDER);
					Utils.deleteDirectory(foldersImagesPath);
					foldersImagesPath.mkdir();

					/*
					 * Elimino dalla tabella BOOKS i libri non ancora scaricati
					 */
					Cursor oldBooksCursor = DBHelper.getInstance().getAllBooks();
					// Only rows whose book_is_downloaded is the text false are deleted; downloaded
					// books keep their rows. The cursor stays open, because updateDb receives it
					// further down after this loop has walked it to the end.
					if(oldBooksCursor != null && oldBooksCursor.moveToFirst())
					{
						do
						{
							String bookIsDownloadedInOldCursor = oldBooksCursor.getString(oldBooksCursor.getColumnIndex("book_is_downloaded"));
							if(bookIsDownloadedInOldCursor.equals("false"))
							{
								String bookIdOnOldCursor = oldBooksCursor.getString(oldBooksCursor.getColumnIndex("book_id"));
								MainApplication.getRepository().getWritableDatabase().delete("books", "book_id = ?", new String[]{bookIdOnOldCursor});
							}
						}
						while(oldBooksCursor.moveToNext());
					}

					// The showcase, folders and bookitems tables are emptied before the new list
					// is parsed.
					MainApplication.getRepository().clearOneTables("showcase");
					MainApplication.getRepository().clearOneTables("folders");
					MainApplication.getRepository().clearOneTables("bookitems");

					//Parser
					Log.w(TAG, "----------------------------------");
					Log.i(TAG, "XML = "+booklistfolderxml);
					Log.w(TAG, "----------------------------------");
					// Parse errors are only logged. The steps after this run anyway, on whatever
					// the tables then hold.
					BooklistfoldersParser booklistfoldersParser = new BooklistfoldersParser();
					try
					{
						booklistfoldersParser.doParser(booklistfolderxml, context);
					}
					catch (ParserConfigurationException pce)
					{
						Log.e(TAG, "BooklistfoldersParser " + pce.getMessage());
					}
					catch (SAXException se)
					{
						Log.e(TAG, "BooklistfoldersParser " + se.getMessage());
					}
					catch (IOException ioe)
					{
						Log.e(TAG, "BooklistfoldersParser " + ioe.getMessage());
					}

					//Get Data from DB
					Log.i("GET DATA FROM DB ", "----------------------------------");
					try
					{
						Log.e(TAG, "INIT updateDB");
						DBHelper.getInstance().updateDb(oldBooksCursor);
						Log.e(TAG, "DONE updateDB");
					}
					catch (Exception e)
					{
						Log.e(TAG, "GET INFO FROM DB " + e.getMessage());
					}

					try
					{
						// The caption folders have to exist before the cover downloads below write
						// into them. A failure here is only logged.
						createFoldersStructure();
					}
					catch (Exception e)
					{
						Log.e(TAG, "CREATE FOLDER STRUCTURE " + e.getMessage());
					}

					//1) Carica le copertine dello SHOWCASE
					try
					{
						// For each showcase item, its book row supplies the cover URL. A
						// DownloadCoversAsync then saves the cover under the folder named by the
						// item's folder caption.
						Cursor bookitemsCursor = DBHelper.getInstance().getAllShowcaseBookitems();
						if(bookitemsCursor != null && bookitemsCursor.moveToFirst()) 
						{
							do
							{
								String folderName = bookitemsCursor.getString(bookitemsCursor.getColumnIndex("folder_caption"));
								String bookitemId = bookitemsCursor.getString(bookitemsCursor.getColumnIndex("showcase_bookitem_id"));
								Cursor bookCursor = DBHelper.getInstance().getBook(bookitemId);
								// The result of moveToFirst is not checked. A showcase item with
								// no book row makes getString throw, and the catch below then ends
								// the whole loop with a log.
								bookCursor.moveToFirst();
								String bookImagUrl = bookCursor.getString(bookCursor.getColumnIndex("book_image_url"));
								bookCursor.close();
								String destinationFolder = Constants.MAIN_FOLDER + folderName + "/";
								// isInsideMainFolder rejects captions that resolve outside the
								// main folder, such as ../x, which points at the parent of the
								// main folder. Those covers are skipped with a log.
								if(!isInsideMainFolder(destinationFolder))
								{
									Log.e(TAG, "Invalid folder name: " + folderName);
								}
								else if(Utils.checkExternalMedia())
								{
									DownloadCoversAsync downloadPreviewsAsync = new DownloadCoversAsync(
											1, destinationFolder,
											downloadCoversCallback);
									downloadPreviewsAsync.execute(bookImagUrl);
								}
								else
								{
									Log.e("", "External Media is NOT readable/writable");
								}

							}
							while(bookitemsCursor.moveToNext());
						}
						bookitemsCursor.close();
					}
					catch (Exception e)
					{
						Log.e(TAG, "DOWNLOAD SHOWCASE FOLDER "+e.getMessage());
					}

					//2) Carica tutte le copertine (nelle relative cartelle)
					try
					{
						// downloadCovers only collects the URLs and starts a thread, so this call
						// returns before the covers arrive.
						downloadCovers();
					}
					catch (Exception e)
					{
						Log.e(TAG, "DOWNLOAD ALL BOOK IMAGES" + e.getMessage());
					}

					//3) Carica le relative immagini delle cartelle ("folder_image_url")
					ArrayList<String> folderImgsUrl = DBHelper.getInstance().getAllFoldersImageUrl();
					
					// Each non-null folder image URL is fetched here, one after another, on
					// whatever thread runs this callback.
					for (int folderIndex = 0; folderIndex < folderImgsUrl.size(); folderIndex++)
					{
						String folderImgUrl = folderImgsUrl.get(folderIndex);
						if (folderImgUrl != null) {
							downloadFolderImg(folderImgUrl);
						}
					}

				}
				else
				{
					Log.e("GET BOOK LIST ERROR", responseCode + " - " + result + ": " + message);
				}
			}});
		// The callback is set before the call, so the reply always finds it in place.
		helper.getBookList();

		CallHelper rssHelper = new CallHelper();
		rssHelper.setCallBack(new CallHelper.NotifyCompletionCallback()
		{

			@Override
			public void operationCompleted(Operation o)
			{
				String responseCode = o.getResults().get("penem-returncode");
				String result = o.getResults().get("penem-result");
				String message = o.getResults().get("penem-returnmessage");

				// The feed table is emptied only on success, so a failed call leaves the previous
				// feeds in place.
				if(result!=null && result.equals("ok"))
				{
					/*
					 * Svuota la tabella dei feed prima del nuovo parsing
					 */
					MainApplication.getRepository().clearOneTables("feed");
					String feedlistXmlString = o.getResults().get("entity-data");
					//Parser
					FeedlistParser feedlistParser = new FeedlistParser();
					// Parse errors are only printed, and the feed table has already been emptied
					// above.
					try
					{
						feedlistParser.doParser(feedlistXmlString);
					}
					catch (ParserConfigurationException e)
					{
						e.printStackTrace();
					}
					catch (SAXException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.e("GET FEEDS ERROR", responseCode + " - " + result + ": " + message);
				}
			}});
		rssHelper.getFeedList();
	}


	public void downloadFolderImg(String folderImgUrl)
	{
		try
		{
			InputStream is = (InputStream) new URL(folderImgUrl).getContent();
			Drawable image = Drawable.createFromStream(is, "src");
			String[] splitResult = folderImgUrl.split("/");
			String fileName = splitResult[splitResult.length - 1];
			File checkIfExistImage = new File(Constants.FOLDERS_IMAGES_FOLDER + "/" + fileName);
			// a response that is not an image decodes to no drawable, and nothing is saved
			if (!checkIfExistImage.exists() && image instanceof BitmapDrawable)
			{
				Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
				try
				{
					FileOutputStream out = new FileOutputStream(new File(Constants.FOLDERS_IMAGES_FOLDER + "/" + fileName));
					// PNG is lossless, so Bitmap.compress ignores the quality value 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			is.close();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Crea sul filesystem una cartella per ogni folder presente nel database
	 */
	public void createFoldersStructure()
	{
		// Creates one directory per folder caption directly under the main folder. mkdir makes
		// only the last level, so a caption containing a slash gets its directory only if its
		// parent already exists, which depends on the order of the rows.
		Cursor foldersCursor = DBHelper.getInstance().getAllFolders();
		if(foldersCursor != null && foldersCursor.moveToFirst()) 
		{
			do
			{
				String firstlevelFolderName = foldersCursor.getString(foldersCursor.getColumnIndex("folder_caption"));
				File folder = new File(Constants.MAIN_FOLDER + firstlevelFolderName);
				if(!isInsideMainFolder(folder.getPath()))
				{
					Log.e(TAG, "Invalid folder name: " + firstlevelFolderName);
				}
				else if(!folder.exists())
				{
					folder.mkdir();
				}
			}
			while(foldersCursor.moveToNext());
		}
		foldersCursor.close();
	}

	public void downloadShowcaseCovers(ShowCaseCallback downloadCoversCallback)
	{
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes . and .. and follows links. The
	 * target must then start with the base plus a separator. The separator keeps a sibling such as
	 * /x/main2 from passing for /x/main. The main folder itself fails, since its canonical form
	 * has no trailing separator. An IOException counts as outside.
	 */
	private static boolean isInsideMainFolder(String path)
	{
		try
		{
			String base = new File(Constants.MAIN_FOLDER).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Funzione che scarica tutte le copertine nelle relative cartelle
	 */
	public void downloadCovers()
	{
		// Collects a folder and URL pair for each book image row whose folder lies inside the main
		// folder. Rows with other folders are logged and skipped. The pairs are then split into
		// two parallel arrays, so folders[i] goes with files[i].
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor bookitemsCursor = DBHelper.getInstance().getAllBookImage();
		if(bookitemsCursor != null && bookitemsCursor.moveToFirst()) 
		{
			do
			{
				String folderName = bookitemsCursor.getString(bookitemsCursor.getColumnIndex("folder_caption"));
				String bookImagUrl = bookitemsCursor.getString(bookitemsCursor.getColumnIndex("book_image_url"));
				String destinationFolder = Constants.MAIN_FOLDER + folderName + "/";
				if(isInsideMainFolder(destinationFolder))
				{
					String[] val = {destinationFolder, bookImagUrl};
					list.add(val);
				}
				else
				{
					Log.e(TAG, "Invalid folder name: " + folderName);
				}
			}
			while(bookitemsCursor.moveToNext());
		}
		bookitemsCursor.close();
		String[] folders = new String[list.size()];
		String[] files = new String[list.size()];
		for(int i=0; i<list.size(); i++)
		{
			folders[i] = list.get(i)[0];
			files[i] = list.get(i)[1];
		}
		DownloadAllCoversThread thread = new DownloadAllCoversThread(folders, files);
		// The downloads run on the new thread, so this method returns without waiting for them.
		thread.start();
	}

	/**
	 * Funzione che richiama il WS per il retrieve dei files da scaricare  
	 * @param activity Activity usata per inviare i messaggi al Downloader
	 * @param handler Handler che gestirà il cambiamento dell'indicatore di progress durante il download
	 * @param bookId Id del libro di riferimento
	 * @param timestamp Timestamp di collegamento tra le chiamate fatte a partire dall'ultimo click
	 * inserito dall'utente
	 */
	public void startBookPagesElaboration(final Activity activity,
			final Handler handler, final int bookId, final int timestamp)
	{
		// Only one PDF download is tracked at a time. A request for a different book cancels the
		// running download, while a new request for the same book lets it go on.
		if (currentDownload != null && currentDownload.bookId != bookId) {
			cancelDownload();
		}

		if(CurrentState.currentActivity instanceof HomeActivity) {
			HomeActivity.getInstance().refreshCoverItems();
		}

		String[] params = {bookId+""};
		CallHelper helper = new CallHelper();
		helper.setCallBack(new CallHelper.NotifyCompletionCallback()
		{
			@Override
			public void operationCompleted(Operation o)
			{
				HomeActivity.getInstance().refreshCoverItems();

				String responseCode = o.getResults().get("penem-returncode");
				String result = o.getResults().get("penem-result");
				String message = o.getResults().get("penem-returnmessage");

				if(result!=null && result.equals("ok"))
				{
					String bookpagesXmlString = o.getResults().get("entity-data");
					//Parser
					Log.e(TAG, ""+bookpagesXmlString);
					// Asks the Downloader to empty its queue, stamped with this request's
					// timestamp, before this book's thumbnails are queued below.
					eraseQueue(activity, handler, timestamp);

					// The book folder and its miniatures subfolder must exist before any file is
					// written into them.
					createBookFolderStructure(bookId);

					ArrayList<String> miniaturesArray = new ArrayList<String>();
					ArrayList<BookPageModel> selectedBookPagesArray = new ArrayList<BookPageModel>();
					BookpagesParser bookpagesParser = new BookpagesParser();
					try
					{
						// After a parse error the list stays empty. No thumbnails are then queued
						// and currentBookPagesList becomes empty.
						selectedBookPagesArray = bookpagesParser.doParser(bookId, bookpagesXmlString);
					}
					catch (ParserConfigurationException pce)
					{
						Log.e(TAG, ""+pce.getMessage());
					}
					catch (SAXException se)
					{
						Log.e(TAG, ""+se.getMessage());
					}
					catch (IOException ioe)
					{
						Log.e(TAG, ""+ioe.getMessage());
					}
					//GET BooklinksXml
					try
					{
						// The links XML is fetched and parsed on this thread before the PDF step.
						// Failures are only logged.
						startBookLinksDownload(DBHelper.getInstance().getBookLinksUrl(""+bookId), ""+bookId);
					}
					catch (Exception e)
					{
						Log.e(TAG, ""+e.getMessage());
					}
					//End getBooklinkXml
					for(int i=0; i<selectedBookPagesArray.size(); i++)
					{
						miniaturesArray.add(selectedBookPagesArray.get(i).getThumbUrl());
					}
					CurrentState.currentBookPagesList = selectedBookPagesArray;
					initCounters();

					// For book 42 the file is MAIN_FOLDER + 42/42.pdf, the same path that
					// openSelectedBook and cancelDownload use.
					String folder = Constants.MAIN_FOLDER+bookId+"/";
					String filenName = bookId+".pdf";
					File file = new File(folder+filenName);
					// Three cases follow. A file with no running download opens at once. No file
					// and no download starts the thumbnails and the PDF. A download already
					// running for this book does nothing here.
					boolean exists = file.exists();
					// The file of the book still downloading is partial: the running download
					// opens it when it ends.
					boolean downloading = currentDownload != null && currentDownload.bookId == bookId;
					//Se il pdf esiste già apre il libro, altrimenti avvia il download di miniature e pdf
					if(exists && !downloading) 
					{
						Utils.freeMemory();
						DBHelper.getInstance().setBookDownloaded(bookId);
						// openSelectedBook builds the file path from CurrentState.currentBookId;
						// bookId only selects the stored page XML.
						openSelectedBook(bookId);
					}
					else if(!downloading)
					{
						// Stored before the task is created below, because the constructor of
						// DownloadFileAsync copies this field and downloadsHandler compares
						// incoming stamps with it.
						Controller.this.timestamp = timestamp;
						Log.e(TAG, "Timestamp: "+timestamp);
						startMiniaturesDownload(activity, miniaturesArray, handler, bookId, timestamp);
						try
						{
							String bookUrl = bookpagesParser.fullDocumentUrl;
							Log.e(TAG, "BOOK PDF URL ="+bookUrl);
							if(bookUrl == null)
							{
								Cursor bookitemCursor = DBHelper.getInstance().getBook(""+bookId);
								if(bookitemCursor != null && bookitemCursor.moveToFirst()) 
								{
									do
									{
										String bookImagUrl = bookitemCursor.getString(bookitemCursor.getColumnIndex("book_image_url"));
										int index = bookImagUrl.lastIndexOf("/");

										bookUrl = bookImagUrl.substring(0, index)+"/book.pdf";
										Log.e(TAG, "BOOK PDF URL ="+bookUrl);
									}
									while(bookitemCursor.moveToNext());
								}
								bookitemCursor.close();
								Log.w(TAG, "BOOK PDF URL ="+bookUrl);
							}

							if(Utils.checkExternalMedia()) 
							{
								// currentDownload is set before execute, so the progress and
								// completion handlers of the task find it.
								currentDownload = new DownloadBean(bookId, handler, timestamp, file);
								downloadFileAsync = new DownloadFileAsync();
								// The arguments become values[0], values[1] and values[2] in
								// doInBackground: the URL, the target path and the book id.
								downloadFileAsync.execute(bookUrl, folder+filenName, bookId+"");
							}
							else
							{
								Log.e("", "External Media is NOT readable/writable");
							}
						}
						catch (Exception e)
						{
							// Any failure while starting clears currentDownload, so the book is
							// not treated as still downloading.
							currentDownload = null;
						}

					}			
				}
				else
				{
					Log.e("GET BOOK PAGES ERROR", responseCode + " - " + result + ": " + message);
				}
			}
		});
		helper.getBookPages(params);
	}

	public static void cancelDownload() {
		if (downloadFileAsync != null) {
			// cancel(true) interrupts the task, and its read loop also stops once isCancelled
			// turns true.
			downloadFileAsync.cancel(true);
		}
		if (currentDownload != null) {
			if (currentDownload.pdf.exists()) {
				Log.w("DELETE FILE ", "DELETE FILE "+currentDownload.pdf.getAbsolutePath());
				boolean result = currentDownload.pdf.delete();
				Log.w("RESULT", "result ="+result);
			}
			try {
				Messenger m = new Messenger(currentDownload.handler);
				Message msg = Message.obtain();

				// Progress 0 is sent with the stamp of the cancelled download, so the handler that
				// followed it resets its indicator. Any failure to send is swallowed.
				msg.arg1 = 0;
				msg.arg2 = currentDownload.timestamp;
				m.send(msg);
			} catch (Exception e) {
				e.getMessage();
			}

			// Cleared last, because the steps above still read its file, handler and timestamp.
			currentDownload = null;
		}
	}

	/**
	 * Apre il libro già scaricato
	 * @param bookId
	 */
	public void startBookPagesElaborationOffline(int bookId)
	{
		openSelectedBook(bookId);
	}

		/**
		 * Funzione che invia al Downloader il messaggio dotato di tutti i campi necessari per elaborare la coda
		 */
		public void sendDownloadMessage(Activity activity, Handler handler,
			String url, String folder, int pageIndex, int operation, int priority, int timestamp)
	{
		// Each call starts the Downloader service with one item. The URL travels as the intent
		// data; the folder, page index, operation, priority and timestamp travel as extras.
		Intent i = new Intent(activity, Downloader.class);
		i.setData(Uri.parse(url));
		i.putExtra("air.it.softecspa.SisaCentroSud.EXTRA_FOLDER", folder);
		i.putExtra("air.it.softecspa.SisaCentroSud.EXTRA_PAGE_INDEX", pageIndex);
		i.putExtra("air.it.softecspa.SisaCentroSud.OPERATION", operation);
		i.putExtra("air.it.softecspa.SisaCentroSud.PRIORITY", priority);
		i.putExtra("air.it.softecspa.SisaCentroSud.EXTRA_TIMESTAMP", timestamp);
		// The Messenger wraps handler, so the service can post replies to the handler's thread.
		i.putExtra("air.it.softecspa.SisaCentroSud.EXTRA_MESSENGER", new Messenger(handler));
		activity.startService(i);
	}

	/**
	 * Funzione che invia al Downloader il messaggio di svuotamento della coda
	 * @param activity
	 * @param handler
	 * @param timestamp
	 */
	public void eraseQueue(Activity activity, Handler handler, int timestamp)
	{
		// Unlike sendDownloadMessage, this request carries no data URI. It sends operation 100
		// with priority 1 and the caller's timestamp.
		Intent i = new Intent(activity, Downloader.class);
		i.putExtra("air.it.softecspa.SisaCentroSud.OPERATION", 100);
		i.putExtra("air.it.softecspa.SisaCentroSud.PRIORITY", 1);
		i.putExtra("air.it.softecspa.SisaCentroSud.EXTRA_TIMESTAMP", timestamp);
		i.putExtra("air.it.softecspa.SisaCentroSud.EXTRA_MESSENGER", new Messenger(handler));
		activity.startService(i);
	}

	/**
	 * Queues one Downloader request per thumbnail URL into the book's miniatures folder, with
	 * operation 102 and priority 5. Pages are numbered from 1 in list order, so three URLs become
	 * pages 1, 2 and 3. Nothing is queued when external storage is unavailable.
	 */
	private void startMiniaturesDownload(Activity activity, ArrayList<String> miniaturesArray, Handler handler, int bookId, int timestamp)
	{
		if(Utils.checkExternalMedia())
		{
			int pageIndex=1;
			for(String miniatureURL : miniaturesArray)
			{
				String s = Constants.MAIN_FOLDER+bookId+"/miniatures/";
				sendDownloadMessage(activity, handler, miniatureURL, s, pageIndex++, 102, 5, timestamp);
			}
		}
		else
		{
			Log.e("", "External Media is NOT readable/writable");
		}
	}

	/**
	 * Runs on the caller's thread. If the fetch fails, the empty string still goes to the parser,
	 * and its error is logged as well.
	 */
	public void startBookLinksDownload(String booklinkUrl, String bookId) 
	{
		String booklinksXmlString = "";
		try
		{
			booklinksXmlString = Utils.getXmlStringFromXmlUrl(booklinkUrl);
			Log.d("", "booklinksXmlString: " + booklinksXmlString);
		}
		catch (IOException e)
		{
			Log.e(TAG, ""+e.getMessage());
		}
		BooklinksParser booklinksParser = new BooklinksParser();
		try
		{
			booklinksParser.doParser(booklinksXmlString, bookId);
		}
		catch (ParserConfigurationException pce)
		{
			Log.e(TAG, ""+pce.getMessage());
		}
		catch (SAXException se)
		{
			Log.e(TAG, ""+se.getMessage());
		}
		catch (IOException ioe)
		{
			Log.e(TAG, ""+ioe.getMessage());
		}
	}

	public void initShowcases()
	{
		// onPostExecute reads this list to decide whether a finished book opens on the home
		// screen.
		CurrentState.showcasesList = DBHelper.getInstance().getAllShowcases();
	}

	/**
	 * Reads the feed on a new thread, from stored data when offline and through RSSReader
	 * otherwise. The callback methods are therefore called on that worker thread, not on the UI
	 * thread.
	 */
	public static void loadNews(final String singleFeedURL, final DownloadCallback downloadCallback, final boolean useOfflineMode) 
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				downloadCallback.commitShowDialog();
				Log.w(TAG, "OFFLINE? "+useOfflineMode+" URL: "+singleFeedURL);
				RSSFeed feed;
				if(useOfflineMode) 
				{
					feed = RSSReader.readNewsOffline(singleFeedURL);
				}
				else
				{
					feed = RSSReader.read(singleFeedURL, true, null);
				}
				//				Il feed è nullo se la lettura non è riuscita: nessun articolo da mostrare
				if(feed == null) 
				{
					downloadCallback.commitDismissDialog();
					downloadCallback.hasBeenCanceled();
				}
				else
				{
					// Stored before onComplete runs, so the callback finds the items in
					// CurrentState.
					CurrentState.rssItems = feed.getRssItems();
					downloadCallback.commitDismissDialog();
					downloadCallback.onComplete();
				}		
			}
		}).start();
	}

	/**
	 * Funzione che istanzia la classe che recupera il contenuto della sezione espandibile
	 * 
	 * @param singleFeedURL
	 * @param bookId
	 * @param downloadCallback Callback che serve per gestire i check della procedura asincrona
	 */
	public static void loadArticlesSection(final String singleFeedURL, final String bookId, final DownloadCallback downloadCallback, final boolean isOfflineMode)
	{
		// Same flow as loadNews. The offline read is keyed by bookId alone, and the URL is used
		// only online.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				downloadCallback.commitShowDialog();
				RSSFeed feed;
				if(isOfflineMode) 
				{
					feed = RSSReader.readSectionOffline(bookId);
				}
				else
				{
					feed = RSSReader.read(singleFeedURL, false, bookId);
				}
				if(feed == null)
				{
					downloadCallback.commitDismissDialog();
					downloadCallback.hasBeenCanceled();
				}
				else
				{
					// Stored before onComplete runs, so the callback can read the section items.
					CurrentState.sectionArticlesRssItems = feed.getRssItems();
					downloadCallback.commitDismissDialog();
					downloadCallback.onComplete();
				}
			}
		}).start();
	}

	public static String getLocalUrl(final String remoteURL, final int bookId)
	{
		String[] segments = remoteURL.split("/");
		return Constants.MAIN_FOLDER + bookId + "/" +segments[segments.length -1];
	}

	public static String getMiniatureLocalUrl(final String remoteURL, final int bookId)
	{
		// Same as getLocalUrl, but under miniatures/, the folder into which
		// startMiniaturesDownload queues thumbnails.
		String[] segments = remoteURL.split("/");
		return Constants.MAIN_FOLDER + bookId + "/miniatures/" +segments[segments.length -1];
	}

	/**
	 * Funzione che crea le strutture tramite il metodo .mkdirs
	 * 
	 * @param bookId
	 */
	public static void createBookFolderStructure(int bookId)
	{
		// mkdirs also creates any missing parent directories, unlike the mkdir calls elsewhere in
		// this class.
		File folder = new File(Constants.MAIN_FOLDER + bookId +"/");
		if(!folder.exists())
		{
			folder.mkdirs();
		}

		File miniatures = new File(Constants.MAIN_FOLDER + bookId + "/miniatures/");
		if(!miniatures.exists())
		{
			miniatures.mkdirs();
		}
	}

	/**
	 * Restituisce la barra di progressione
	 * 
	 * @return ProgressBar
	 */
	public ProgressBar getDownloadsProgress()
	{
		return downloadsProgress;
	}

	/**
	 * Imposta la barra di progressione
	 * @param dp
	 */
	public void setDownloadsProgress(ProgressBar dp)
	{
		downloadsProgress = dp;
	}

	/**
	 * Aggiorna la barra di progressione
	 * 
	 * @param val
	 */
	public void updateProgress(int val)
	{
		// setDownloadsProgress must have supplied the bar before this runs, because the bar is
		// used without a check.
		downloadsProgress.setProgress(val);
	}

	/**
	 * Funzione che apre il libro con MuPDF
	 * 
	 * @param bookId
	 */
	public void openSelectedBook(int bookId)
	{
		// The path comes from CurrentState.currentBookId, which setSelectedBook sets, not from
		// bookId.
		String filePath = Constants.MAIN_FOLDER + CurrentState.currentBookId +"/"+ CurrentState.currentBookId +".pdf";
		Uri uri = Uri.parse(filePath);
		Log.w("", "OPEN BOOK : "+filePath);

		File file = new File(filePath);
		// An empty file counts as missing and takes the reset branch below.
		if(file != null && file.exists() && (file.length() != 0)) 
		{
			ArrayList<BookPageModel> selectedBookPagesArray = new ArrayList<BookPageModel>();				
			BookpagesParser bookpagesParser = new BookpagesParser();
			try
			{
				// The page list is parsed again from the XML stored for the book, replacing
				// whatever the list held before.
				selectedBookPagesArray = bookpagesParser.doParser(bookId, DBHelper.getInstance().getBookpagesXml(""+bookId));
			}
			catch (ParserConfigurationException pce)
			{
				Log.e(TAG, ""+pce.getMessage());
			}
			catch (SAXException se)
			{
				Log.e(TAG, ""+se.getMessage());
			}
			catch (IOException ioe)
			{
				Log.e(TAG, ""+ioe.getMessage());
			}
			CurrentState.currentBookPagesList = selectedBookPagesArray;

			Intent intent = new Intent(MainApplication.getInstance(), MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// A start from the application context, rather than from an activity, needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri);
			try
			{
				MainApplication.getInstance().startActivity(intent);
			}
			catch (Exception e)
			{
				// If the viewer cannot start, the book's row is reset and its folder deleted, so
				// the book can be downloaded again.
				Log.e(TAG, ""+e.getMessage());

				Utils.showMessage(getCurrentActivity(), getCurrentActivity().getResources().getString(R.string.file_error), false);
				DBHelper.getInstance().deleteUpdateDB(CurrentState.currentBookId);
				Utils.deleteDirectory(new File(Constants.MAIN_FOLDER + CurrentState.currentBookId));
				MainApplication.getController().setShowProgressWheel(false);
			}
		}
		else
		{
			// The missing-file answer shows a message, so it runs on the UI thread of the current
			// activity.
			CurrentState.currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try 
					{
						Utils.showMessage(getCurrentActivity(), getCurrentActivity().getResources().getString(R.string.file_error), false);
						DBHelper.getInstance().deleteUpdateDB(CurrentState.currentBookId);
						Utils.deleteDirectory(new File(Constants.MAIN_FOLDER + CurrentState.currentBookId));
						MainApplication.getController().setShowProgressWheel(false);
					} catch(Exception e){
						Log.e(TAG, e.getMessage());
						DBHelper.getInstance().deleteUpdateDB(CurrentState.currentBookId);
						Utils.deleteDirectory(new File(Constants.MAIN_FOLDER + CurrentState.currentBookId));
						MainApplication.getController().setShowProgressWheel(false);
					}
				}
			});

		}
	}
	
	/**
	 * Inizializza le variabili utili per i contatori
	 */
	public void initCounters()
	{
		updateProgress(0);
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this
	 * Controller, so handleMessage runs there.
	 */
	private Handler downloadsHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			Log.i(TAG, "msg: " + msg.arg2);
			Log.i(TAG, "tms: " + timestamp);
			// Drops messages stamped by another request, such as progress from a download started
			// by an earlier tap that arrives after a new tap has changed timestamp.
			if (msg.arg2 != timestamp) {
				return;
			}
			// The three Downloader codes are ignored. Any other what moves the bar to arg1.
			switch (msg.what) {
			case Downloader.ERASE_QUEUE:
				break;
			case Downloader.DOWNLOAD_PAGE:
				break;
			case Downloader.DOWNLOAD_MINIATURE:
				break;
			default:
				updateProgress(msg.arg1);
				break;
			}
		}
	};


	public Handler getHandler()
	{
		return downloadsHandler;
	}

	public Activity getCurrentActivity()
	{
		return CurrentState.currentActivity;
	}

	/**
	 * Imposta l'Activity corrente
	 * 
	 * @param currentActivity
	 */
	public void setCurrentActivity(Activity currentActivity)
	{
		CurrentState.currentActivity = currentActivity;
		// Read through isActivityChanged; setSelectedBook sets it back to false.
		isActivityChanged = true;
	}

	/**
	 * Imposta il libro selezionato
	 * @param selectedBookId id del libro selezionato dall'utente
	 */
	public void setSelectedBook(int selectedBookId, String title)
	{
		isActivityChanged = false;
		// openSelectedBook and the failure branch of DownloadFileAsync build their paths from this
		// id.
		CurrentState.currentBookId = selectedBookId;
		CurrentState.currentBookTitle = title;
		boolean isNewsPaper = DBHelper.getInstance().isBookStyleNewspaper(selectedBookId); 
		CurrentState.isNewsPaperMode = isNewsPaper;
	}

	public boolean getShowProgressWheel()
	{
		return showProgressWheel;
	}

	public boolean isActivityChanged()
	{
		return isActivityChanged;
	}

	public void setShowProgressWheel(boolean showProgressWheel)
	{
		// The cover list on screen is refreshed on each change, so the wheel shows or hides at
		// once.
		this.showProgressWheel = showProgressWheel;

		/*
		 * Chiama dall'Activity che sta eseguendo il controllo l'adapter di riferimento, e lo refresha
		 */
		if(CurrentState.currentActivity instanceof HomeActivity)
		{
			HomeActivity.getInstance().refreshCoverItems();
		}
		else if(CurrentState.currentActivity instanceof EditionsActivity)
		{
			((EditionsActivity) CurrentState.currentActivity).edizioniAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * bean dello stato di download di una pagina
	 */
	public class Download
	{
		public int pageIndex;
		public boolean isMiniatureDownloaded;
		public boolean isPageDownloaded;

		public Download(int pageIndex)
		{
			this.pageIndex = pageIndex;
			this.isMiniatureDownloaded = false;
			this.isPageDownloaded = false;
		}
	}

	/*
	 * bean del download corrente
	 */
	public class DownloadBean
	{
		/**
		 * cancelDownload deletes pdf, handler receives progress messages, and timestamp stamps the
		 * final reset message.
		 */
		public File pdf;
		public int bookId;
		public Handler handler;
		public int timestamp;

		/**
		 * Costruttore per la classe interna {@link DownloadBean}
		 * @param bookId Id del libro di riferimento scaricato
		 * @param handler Handler che gestirà il cambiamento dell'indicatore di progress durante il download
		 * @param timestamp Timestamp di collegamento tra le chiamate fatte a partire dall'ultimo click
		 * inserito dall'utente
		 * @param file
		 */
		DownloadBean(int bookId, Handler handler, int timestamp, File file)
		{
			this.bookId = bookId;
			this.pdf = file;
			this.handler = handler;
			this.timestamp = timestamp;
		}
	}

	/**
	 * Task asincrono che scarica il PDF del libro selezionato
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String>
	{
		int download_timestamp;

		public DownloadFileAsync()
		{
			// Copied when the task is built, so its progress messages keep the stamp of the
			// request that started it even after a later request changes the field.
			this.download_timestamp = timestamp;
		}


		/**
		 * Kept as fields so onCancelled can close the streams the background work opened.
		 */
		InputStream input;
		OutputStream output;
		int progressValue = 0;

		/**
		 * Scarica il pdf dall'url values[0] nel file values[1] e restituisce l'id del libro values[2]
		 */
		@Override
		protected String doInBackground(String... values) 
		{
			int count;
			try {
				URL url = new URL(values[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// The first connection supplies only the length; openStream below opens a second
				// one for the data.
				int lenghtOfFile = conexion.getContentLength();
				Log.i("ANDRO_ASYNC","Lenght of file: " + lenghtOfFile);

				input = new BufferedInputStream(url.openStream());

				output = new FileOutputStream(values[1]);

				byte data[] = new byte[5120];
				long total = 0;

				// a cancelled download stops reading, so onCancelled closes the streams at once
				while(!isCancelled() && (count = input.read(data)) != -1)
				{
					total += count;
					// For example, a length of 2,048,000 and 409,600 bytes read gives 20. total is
					// a long, so total*100 cannot overflow an int on files over about 21 MB.
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
				}

				// After a cancel the loop ends and the streams close here. AsyncTask then calls
				// onCancelled instead of onPostExecute, so the book is not marked as downloaded.
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e(TAG, ""+e.getMessage());
				// a broken download is not a downloaded book: its partial file goes
				new File(values[1]).delete();
				// Returning null sends onPostExecute to its failure branch.
				return null;
			}
			return values[2];
		}


		@Override
		protected void onCancelled()
		{
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			super.onCancelled();
		}


		@Override
		protected void onProgressUpdate(String... progress)
		{
			// Runs on the UI thread. If currentDownload has been cleared, the Messenger cannot be
			// built, the catch swallows the failure and the update is dropped.
			progressValue = Integer.parseInt(progress[0]);

			try {
				Messenger m = new Messenger(currentDownload.handler);
				Message msg = Message.obtain();

				msg.arg1 = progressValue;
				msg.arg2 = download_timestamp;
				m.send(msg);
			} catch (Exception e) {
				e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String bookId)
		{
			Utils.freeMemory();
			if (bookId != null) {

				// The book is marked as downloaded first. The tracked download is cleared only if
				// it is still this book.
				DBHelper.getInstance().setBookDownloaded(Integer.parseInt(bookId));
				if(currentDownload.bookId == Integer.parseInt(bookId))
					currentDownload = null;
				// On the home screen the book opens only if it is in the showcase list.
				if(CurrentState.currentActivity instanceof HomeActivity)
				{
					// apre il libro se è presente nello showcase
					for(int i=0; i<CurrentState.showcasesList.size(); i++)
					{
						if(CurrentState.showcasesList.get(i).getId() == Integer.parseInt(bookId))
						{
							openSelectedBook(Integer.parseInt(bookId));
							break;
						}
					}
				}
				else if(CurrentState.currentActivity instanceof EditionsActivity)
				{
					// apre il libro se appartiene alla cartella corrente
					// The folder the screen shows: arriveFolder, else departFolder (as EditionsActivity reads them).
					String currentFolder = CurrentState.currentActivity.getIntent().hasExtra("arriveFolder") ? CurrentState.currentActivity.getIntent().getExtras().getString("arriveFolder") : CurrentState.currentActivity.getIntent().getStringExtra("departFolder");
					if(currentFolder != null)
					{
						// Counts the slashes in the folder path. For example, a/b splits into two
						// parts, giving level 1. The limit -1 keeps trailing empty strings, so
						// a/b/ gives level 2.
						int slashFound = currentFolder.split("/", -1).length - 1;
						ArrayList<String> bookIdArray = DBHelper.getInstance().getBookitemsOfLevel(slashFound, currentFolder);
						if(bookIdArray != null && !bookIdArray.isEmpty())
						{
							for(int i=0; i<bookIdArray.size(); i++)
							{
								if(bookId.equals(bookIdArray.get(i)))
								{
									openSelectedBook(Integer.parseInt(bookId));
									return;
								}
							}
						}
					}
					// Reached when the finished book is not in the folder on screen: the wheel is
					// hidden and the download cleared without opening the book.
					setShowProgressWheel(false);
					currentDownload = null;
				}
				else
				{
					setShowProgressWheel(false);
					currentDownload = null;
				}
			}
			else
			{
				// the download failed: the book gets openSelectedBook's answer to a missing file (the
				// message, the book reset, the wheel hidden), so it can be tapped again. The download
				// is cleared first, since the covers show the wheel while it is set.
				currentDownload = null;
				openSelectedBook(CurrentState.currentBookId);
			}
		}
	}

}
