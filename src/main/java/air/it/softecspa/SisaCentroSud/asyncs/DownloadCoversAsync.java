/*
 * Downloads one cover per task in the background into a fixed folder. Back on the UI thread, each
 * finished task bumps a counter held by the shared callback. When that counter reaches
 * coversNumber, the callback's runHomeActivity is called. Completion is therefore reported only
 * when coversNumber tasks share one callback and the same expected count.
 */
package air.it.softecspa.SisaCentroSud.asyncs;

import air.it.softecspa.SisaCentroSud.model.ShowCaseCallback;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadCoversAsync extends AsyncTask<String, String, String> {

	private String destinationFolder = null;
	private int coversNumber = 0;
	private ShowCaseCallback downloadCoversCallback;

	public DownloadCoversAsync(int coversNumber, String destinationFolder, ShowCaseCallback downloadCoversCallback){

		this.destinationFolder = destinationFolder;
		this.coversNumber = coversNumber;
		this.downloadCoversCallback = downloadCoversCallback;

	}


	@Override
	protected String doInBackground(String... fileUrl) {
		
		// Only the first URL argument is used, and an existing file with the same name is
		// overwritten rather than skipped.
		String[] splitResult = fileUrl[0].split("/");
		String fileName = splitResult[splitResult.length - 1];
		String localFileURL = destinationFolder + fileName;
		
		generatePath(destinationFolder);
		
		boolean reportStatus = downloadFile(fileUrl[0], localFileURL);
				
		Log.i("DOWNLOADING ", "" + reportStatus);
		
		return fileName;
	}

	public void generatePath(String path){
		File outputDir = new File(path);

		if( !outputDir.exists() ) {
			outputDir.mkdirs();
		}
	}

	public boolean downloadFile(String fileURL, String localFileUrl){
		boolean result = false;

		try{
			URL downloadFile_URL = new URL(fileURL);

			//wget & write to file              
			URLConnection ucon = downloadFile_URL.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is,32768);
			FileOutputStream bos = new FileOutputStream(localFileUrl);

			int current = 0;
			byte[] buffer = new byte[32768];
			while( (current = bis.read(buffer, 0, 32768) ) != -1){
				bos.write(buffer, 0, current);
			}
			bos.close();
			result = true;
		}catch(IOException e){

			Log.e("Donload File", "Error: " + e );
			result = false;	
		}

		return result;
	}

	
	@Override
	protected void onPostExecute(String result) {
		// This runs for failed downloads too, since the download status is only logged, so the
		// count tracks finished tasks rather than successful ones. With coversNumber 5, the fifth
		// completion triggers runHomeActivity.
		if (downloadCoversCallback.addToCounter() == coversNumber){
			downloadCoversCallback.runHomeActivity();
		}
	}
}
