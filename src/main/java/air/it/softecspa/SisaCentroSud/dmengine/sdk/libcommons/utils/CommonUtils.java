/*
 * Static helpers that move image data between URLs, byte arrays and Bitmaps, turn strings and
 * streams into bytes or text, check whether the network and a server can be reached, download a
 * file into app storage, scale bitmaps and find a thread by name. The methods are independent and
 * share no state. The only outside value they use is Constants.CONN_TIMEOUT, which the
 * reachability probe applies. Most methods signal failure by returning null or false instead of
 * throwing, so callers must check what they get back. The byte-array helpers pair up: bytes from
 * getBitmapAsByteArray can be read back with getByteArrayAsBitmap.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class uses the fundamental functions to manage generic application data
 * 
 * 
 */
public class CommonUtils {

	private static final String TAG = CommonUtils.class.getSimpleName();

	/**
	 * Returns an url byte array from input file url
	 * 
	 * @param fileUrl
	 *            file url
	 * @return byte array from url
	 */
	public static byte[] getUrlImageAsByteArray(String fileUrl) {
		URL ImageFileUrl;
		byte[] bytes = null;
		ByteArrayOutputStream outputStream;
		try {
			// A malformed URL returns null before any connection is opened.
			ImageFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			return bytes;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) ImageFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// The stream is decoded and then re-encoded as PNG, so the returned bytes are PNG
			// whatever format the server sent. If decoding yields no bitmap, the method returns
			// null.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			outputStream = new ByteArrayOutputStream();
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, outputStream);
			}
			if (bitmap != null)
				bytes = outputStream.toByteArray();
			return bytes;
		} catch (IOException e) {
			// Any I/O failure while connecting or reading ends in null, the same result as a bad
			// URL.
			return bytes;
		}
	}

	/**
	 * Returns a bitmap from input byte array
	 * 
	 * @param bitmapData
	 *            input byte array
	 * @return bitmap obtained by the data
	 */
	public static Bitmap getByteArrayAsBitmap(byte[] bitmapData) {
		Bitmap bitmap =null;
				if (bitmapData == null) {
					return bitmap;
				}

				// Throwable is caught, so an OutOfMemoryError from a large image also ends in null
				// instead of propagating.
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Gives the decoder a 16384-byte scratch buffer instead of letting it allocate
					// its own.
					options.inTempStorage = new byte[16 * 1024];
					options.inJustDecodeBounds = false;

					// decodeByteArray itself returns null for bytes it cannot decode, so null here
					// means unreadable data as well as a decoding error.
					bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
				} catch (Throwable e) {
					bitmap = null;
				}
				
				return bitmap;
		}

	/**
	 * Returns a compressed byte array from a Bitmap
	 * 
	 * @param bitmap
	 *            bitmap to be compressed
	 * @param compression
	 *            compression format (refers to Bitmap.CompressFormat)
	 * @param quality
	 *            quality of the image (values accepted are in the range 0-100,
	 *            with 100 being the best quality )
	 * @return byte array compressed form Bitmap
	 */
	public static byte[] getBitmapAsCompressedByteArray(Bitmap bitmap, Bitmap.CompressFormat compression, int quality) {

		byte[] dest = null;

		// A null bitmap gives null. Otherwise compress writes into the in-memory stream and all of
		// its contents are returned, with no exception handling around the call.
		if (bitmap == null) {
			return dest;
		} else {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(compression, quality, outputStream);
			dest = outputStream.toByteArray();
		}
		return dest;
	}

	/**
	 * Returns a bitmap decoded from input byte array and subsampled by the given factor
	 * 
	 * @param bitmapData
	 *            input byte array
	 * @param factor
	 *            subsampling factor (inSampleSize)
	 * @return bitmap subsampled by the given factor from data
	 */
	public static Bitmap getByteArrayAsBitmapSubSampled(byte[] bitmapData, int factor) {
		Bitmap bitmap = null;

		if (bitmapData == null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize shrinks each dimension by the factor: with 4, a 1000x800 image decodes to
		// about 250x200, a sixteenth of the pixels. Unlike getByteArrayAsBitmap, decoding errors
		// here are not caught.
		options.inSampleSize = factor;
		bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
		return bitmap;
	}

	/**
	 * Returns a byte array from input bitmap
	 * 
	 * @param bitmap
	 *            input bitmap
	 * @return byte array obtained by the bitmap
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {

		byte[] dest = null;
		if (bitmap == null) {
			return dest;
		}
		// PNG is lossless, so decoding these bytes back gives the same pixels.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, outputStream);
		dest = outputStream.toByteArray();
		return dest;
	}

	/**
	 * Returns a byte array from input string
	 * 
	 * @param img
	 *            string
	 * @return obtained byte array from string
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] getStringAsByteArray(String img) throws UnsupportedEncodingException {
		byte[] encoded = null;

		// getBytes() without a charset uses the platform default encoding, the same one new
		// String(data) in getByteArrayAsString uses. A null argument throws NullPointerException.
		encoded = img.getBytes();

		return encoded;
	}

	/**
	 * Returns a string from a byte array
	 * 
	 * @param data
	 *            byte array
	 * @return string obtained by the byte array
	 */
	public static String getByteArrayAsString(byte[] data) {
		return new String(data);
	}

	/**
	 * Convert an input stream to a string
	 * 
	 * @param is
	 *            input stream to be converted to string
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				// Reads UTF-8 line by line. readLine drops \n, \r or \r\n, and each line is
				// re-added with a single \n, so "a\r\nb" becomes "a\nb\n".
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				// The caller's stream is always closed here, even when reading fails; the
				// exception still propagates.
				is.close();
			}
			return sb.toString();
		} else {
			// A null stream gives an empty string, not null.
			return "";
		}
	}

	/**
	 * This functions checks if the connection is up and, if needed, if the remote server is available
	 * @param host2check the url that points to a remote server, parameter will be ingored if null is passed
	 * @return true if a connection exist and, on input, the remote server is available, otherwise false 
	 */
	public static boolean isNetworkAvailable(Context contesto, String host2check) {
		ConnectivityManager conMan = (ConnectivityManager) contesto.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			boolean onStartup = true;
			boolean networkAvaible = false;
			int  retry = 0;

			// Scans every network up to three times. After each scan that finds nothing CONNECTED
			// it sleeps 10 s, so with no network the call blocks the calling thread about 30 s
			// (three sleeps, retry 0 to 2) before returning false.
			do {
				NetworkInfo[] info = conMan.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
						{
							Log.d("GenericUtils", "isNetworkAvailable: OK - retry " + retry);
							networkAvaible = true;
						}
					}
				} 

				if (onStartup && !networkAvaible)
				{
					Log.d("GenericUtils", "isNetworkAvailable: WAIT - retry " + retry);
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
					}
				}

				retry++;
			} while (onStartup && !networkAvaible && retry < 3);

			// verifica se il server http e' disponibile
			if ((host2check == null) || (!networkAvaible)) {
				return networkAvaible;
			}

			try {
				URL url = new URL(host2check);
				HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
				// Only the connect timeout is set, from Constants.CONN_TIMEOUT (30000 ms). Any
				// MalformedURLException or IOException makes the result false.
				urlc.setRequestProperty("User-Agent", "Android Application DMEngine");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(Constants.CONN_TIMEOUT);
				urlc.connect();
				if (urlc.getResponseCode() == 200) {
					networkAvaible = true;
				} 
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				networkAvaible = false;
			} catch (IOException e) {
				e.printStackTrace();
				networkAvaible = false;      	
			}
			return networkAvaible; 
		}
		else
		{
			return false;
		}
	}

	/**
	 * Verify that internet connection is available without initialization timeout
	 * @param contesto context used to get the connectivity service
	 * @return true if at least one network is connected, otherwise false
	 */
	public static boolean fastNetworkCheck(Context contesto) {
		ConnectivityManager conMan = (ConnectivityManager) contesto.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			boolean networkAvaible = false;
			// Runs the same CONNECTED scan as isNetworkAvailable, but in a single pass with no
			// sleep and no server probe, so it returns at once.
			NetworkInfo[] info = conMan.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						networkAvaible = true;
					}
				}
			} 

			return networkAvaible;
		}
		else
		{
			return false;
		}
	}	

	/**
	 * Downloads the file at the given url into the application's files directory
	 * @return the saved file, or null if the download failed
	 */
	public static File downloadFile(String url, Context contesto) 
	{
		URLConnection conn;
		File file = null;
		try {
			conn = new URL(url).openConnection();
			String filename = url.substring(url.lastIndexOf("/") + 1, url.length()); //<-- cut file name from url
			long startTime = System.currentTimeMillis();
			Log.w("Donload File","Donload START");
			Log.w("Donload File","download url:" + url);
			Log.w("Donload File","downloaded file name:" + filename);
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is,32768);
			// openFileOutput creates or overwrites the named file in the app's private files
			// directory.
			FileOutputStream fos = contesto.openFileOutput(filename, Context.MODE_WORLD_READABLE);
			byte[] baf = new byte[32768];
			int actual;
			actual = 0;
			// Each pass writes the previous chunk and then reads the next. The first pass writes
			// zero bytes, and the loop stops once read returns -1, so every chunk read is written
			// exactly once.
			while (actual != -1)
			{
				fos.write(baf,0,actual);
				actual = bis.read(baf,0,32768);
			}
			fos.close();
			Log.w("Donload File","download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");
			// The returned File is built from the data directory plus /files/ and the name, not
			// taken from the stream. Any FileNotFoundException or IOException above leaves it
			// null.
			file = new File(contesto.getApplicationInfo().dataDir + "/files/"+ filename);
			Log.w("Donload File","FILE SAVED IN "+contesto.getApplicationInfo().dataDir + "/files/");

		} catch (FileNotFoundException e) { 
		}
		catch (IOException e) {
			//The file has not been correctly downloaded because of an I/O error.
		}
		return file;
	}

	/**
	 * Resize an input bitmap to a given dimension
	 * @param bitmap the bitmap to be scaled
	 * @param newWidth width of the resized bitmap
	 * @param newHeight height of the resized bitmap
	 * @return resized bitmap obtained from the input bitmap
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight)
	{
		// A null bitmap or a zero target size gives null.
		if ((bitmap == null) || (newWidth==0) || (newHeight==0))
		{
			return null;
		}
		else
		{
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bitmap
			float scaleWidth = ((float) newWidth) / bitmap.getWidth();
			// The two scales are independent, so the aspect ratio is not kept: 200x100 to 100x100
			// gives 0.5 horizontally and 1.0 vertically. filter=true smooths the result.
			float scaleHeight = ((float) newHeight) / bitmap.getHeight();
			matrix.postScale(scaleWidth, scaleHeight);
			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return resizedBitmap;
		}
	}	

	/**
	 * Finds a live thread by name anywhere in the process. It climbs to the root ThreadGroup,
	 * enumerates all its threads recursively, and returns the first whose name matches ignoring
	 * case, or null if none does.
	 */
	public static Thread getThreadByName(String threadName) {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		
		ThreadGroup topGroup = group;
		
		/* traverse the ThreadGroup tree to the top */
		while (group != null) {
			topGroup = group;
			group = group.getParent();
		}
		/* we now have a handle to the top ThreadGroup */


		
		Thread[] threads = new Thread[topGroup.activeCount()];
		// activeCount is only an estimate, so an enumeration that fills the array may have dropped
		// threads. The array doubles (for example 8 to 16) and is enumerated again until a slot
		// stays free.
		int nt = topGroup.enumerate(threads, true);
		/*
		 * If the array was filled completely some threads may have been left out,
		 * so grow it until the enumeration fits.
		 */
		while(nt == threads.length) {
			/* Double the size of the array to hold possible threads created on the run */
			threads = new Thread[threads.length * 2];
			nt = topGroup.enumerate(threads, true);
		}

	    Thread thread_dead = null;
		for (Thread t : threads) {
			// The null check skips slots past the enumerated count.
			if (t != null && t.getName().compareToIgnoreCase(threadName) == 0) {
				thread_dead = t;
				break;
			}
		}
													
		return thread_dead;
	}
	
	

}
