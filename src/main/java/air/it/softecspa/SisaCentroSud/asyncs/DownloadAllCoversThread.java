/*
 * Downloads a list of covers one after another on its own thread, each URL paired by index with a
 * destination folder. Each file is written under that folder, named after the last path segment of
 * its URL. Files already present are skipped, so running the thread again fetches only what is
 * missing.
 */
package air.it.softecspa.SisaCentroSud.asyncs;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAllCoversThread extends Thread {
	
/**
 * Parallel to fileUrl: entry i is the folder for URL i, and run() reads it with the same index, so
 * it needs at least as many entries as fileUrl.
 */
String[] destinationFolder = null;
String[] fileUrl = null;
	
	public DownloadAllCoversThread(String[] destinationFolder, String[] fileUrl){

		this.destinationFolder = destinationFolder;
		this.fileUrl = fileUrl;

	}

	@Override
	public void run(){
		
		for (int i = 0; i < fileUrl.length; i++){
			
			String[] splitResult = fileUrl[i].split("/");
			String fileName = splitResult[splitResult.length - 1];
			// The folder is joined by plain concatenation, so it must end with a separator: folder
			// "covers/" and a URL ending in "/c1.jpg" give "covers/c1.jpg".
			String localFileURL = destinationFolder[i] + fileName;
			
			generatePath(destinationFolder[i]);
			
			File localFile = new File(localFileURL);
			
			if (!localFile.exists()){
				boolean reportStatus = downloadFile(fileUrl[i], localFileURL);
			}
		}
		
	}

	public void generatePath(String path){

		File outputDir = new File(path);

		if( !outputDir.exists() ) {
			outputDir.mkdirs();
		}

	}
	public boolean downloadFile(String fileURL, String localFileUrl){

		boolean result = false;
		String fileName = null;

		try{
			URL downloadFile_URL = new URL(fileURL);
			long startTime = System.currentTimeMillis();
			fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());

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
			// a partial cover would be skipped as present on the next run
			new File(localFileUrl).delete();
			result = false;	
		}

		return result;

	}
}
