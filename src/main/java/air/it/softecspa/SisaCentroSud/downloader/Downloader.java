package air.it.softecspa.SisaCentroSud.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Handles one intent at a time, choosing the action from the OPERATION extra.
 */
public class Downloader extends PriorityIntentService {
	
	private static final String DOWNLOADER_LOG = "LOG_DOWNLOADER";
	private HttpClient client = null;
	
	public static final int ERASE_QUEUE = 100;
	public static final int DOWNLOAD_PAGE = 101;
	public static final int DOWNLOAD_MINIATURE = 102;
	
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_MEDIUM = 5;
	public static final int PRIORITY_LOW = 10;
	
	
	public static final String OPERATION = "air.it.softecspa.SisaCentroSud.OPERATION";
	/**Con questo campo viene notificato il folder dove salvare i files scaricati */
	public static final String EXTRA_FOLDER = "air.it.softecspa.SisaCentroSud.EXTRA_FOLDER";
	/**Con questo campo viene notificato l'index della pagina all'interno del pdf */
	public static final String EXTRA_PAGE_INDEX = "air.it.softecspa.SisaCentroSud.EXTRA_PAGE_INDEX";
	/** Con questo campo viene notificato il timestamp di creazione della coda di download */
	public static final String EXTRA_TIMESTAMP = "air.it.softecspa.SisaCentroSud.EXTRA_TIMESTAMP";
	/**Con questo campo si notifica la priorità del download**/
	public static final String EXTRA_PRIORITY = "air.it.softecspa.SisaCentroSud.PRIORITY";
	/**Con questo campo viene notificato il messenger di ritorno per gli aggiornamenti
	 * sul download**/
	public static final String EXTRA_MESSENGER = "air.it.softecspa.SisaCentroSud.EXTRA_MESSENGER";
	
	public Downloader() {
		super("Downloader");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		client = new DefaultHttpClient();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the connections of the client created in onCreate.
		client.getConnectionManager().shutdown();
	}
	@Override
	public void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// getInt returns 0 when OPERATION is missing, and 0 matches no case, so the intent is
		// ignored.
		int op = extras.getInt(OPERATION);
				
		switch (op) {
			case ERASE_QUEUE:
			{
				// Holds the mQueue lock so these removals do not interleave with other code that
				// locks it.
				synchronized (mQueue)
				{
					//scorro tutta la coda dei download. Se trovo qualcosa che ha un timestamp
					//diverso da quello che ho in ingresso, lo tolgo dalla lista...
					Iterator<QueueItem> iter = mQueue.iterator();
					while (iter.hasNext())
					{
						QueueItem q = iter.next();
						// Keeps only items whose timestamp equals the given one. A missing
						// EXTRA_TIMESTAMP reads as 0.
						if (q.timestamp != extras.getInt(EXTRA_TIMESTAMP))
						{
							iter.remove();
						}
					}
				}
				
			}
				break;
				
			case DOWNLOAD_PAGE:
			{
				this.downloadAndSave(intent.getData(), extras);
			}
				
				break;
				
			case DOWNLOAD_MINIATURE:
			{
				this.downloadAndSave(intent.getData(), extras);
			}
				
				break;
		}
	}
	
	/**
	 * Returns -1 when the file was already there or was saved now. Returns 0 when the name is
	 * rejected or the download fails.
	 */
	private int downloadAndSave(Uri fileUri, Bundle extras)
	{
		int result = 0;
		
		//per prima cosa verifico se il file non sia gia' stato scaricato in precedenza
		//prelevo il codice di questa pagina per costruire il nome del path dell'immagine
		String fileRemotePath = fileUri.toString();
		String fileName = fileUri.getLastPathSegment();
		String fileFolder = extras.getString(EXTRA_FOLDER);
		// The name must be a single path segment so the file stays inside fileFolder.
		if (!isSingleSegment(fileName))
		{
			Log.e(DOWNLOADER_LOG, "Nome file non valido: " + fileName);
			return result;
		}
		// Plain concatenation, so fileFolder must end with a separator: "/data/pages/" + "p1.jpg"
		// gives "/data/pages/p1.jpg".
		File file = new File(fileFolder + fileName);
		if (file.exists())
		{
			//file gia' presente
			result = -1;
		}
		else
		{
			//devo scaricare e salvare il file
			
			//prelevo il codice remoto di questo file;
			try
			{
				URL remoteFileURL = new URL(fileRemotePath);
				//costruisco un buffer per i dati in ingresso
				BufferedInputStream	bis = new BufferedInputStream(remoteFileURL.openStream());
				// The buffer starts at 50 bytes and grows. The whole file is held in memory before
				// anything is written.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				try
				{
					while ((current = bis.read()) != -1)
					{
						baf.append((byte)current);
					}
				}
				finally
				{
					bis.close();
				}
				
				FileOutputStream fos = new FileOutputStream(fileFolder + fileName);
				try
				{
					fos.write(baf.toByteArray());
					fos.flush();
				}
				finally
				{
					fos.close();
				}
				result = -1;
				
			}
			catch (Exception e)
			{
				// a partial file would later count as downloaded
				file.delete();
				Log.e("Downloader", "" + e.getMessage());
			}
			
		}
		
		return result;
	}
	
	/**
	 * Rejects names containing '/' or '\\', and the names "." and "..".
	 */
	private static boolean isSingleSegment(String name)
	{
		if (name == null)
		{
			return true;
		}
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals("..") && !name.equals(".");
	}
	
}
