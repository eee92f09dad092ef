/*
 * Background thread that takes packets from the shared download queue one at a time and handles
 * each by type. Files are fetched through CommonUtils, while images are served from the repository
 * cache when present and valid, or else fetched from the server and stored there. Each image
 * failure path shown stores an error placeholder bitmap under the same key and reports isError
 * true to the packet's listener.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader;

import air.it.softecspa.SisaCentroSud.dmengine.R;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public class Downloader extends Thread {

	public static final String NAME = "DownloaderThread";
	
	private Context context = null;
	
	public Downloader(Context context) {
		super();
		setName(NAME);
		this.context = context;
	}

	public void run() {
		while (!isInterrupted()) {
			//try to get a download task from stack, if it is empty, wait for someone to add something
			FileDownloadPacket lastFile = null;
			
			try {
				// Blocks until another thread releases a packet; an interrupt during this wait is
				// how an idle downloader ends.
				lastFile = DmServiceCommons.downloadFifo.acquire();
			} catch (InterruptedException e) {
				return;
			}
			
			try{
				
				switch(lastFile.downloadType){

					case File:
						// When offline the download is not attempted, and the listener gets the
						// original where with isError true.
						if(!CommonUtils.fastNetworkCheck(context)) { 
							lastFile.onDownloadCompleteListener.downloadCompleteEvent(lastFile.where, lastFile.downloadType, true);
						} else {
							File file = CommonUtils.downloadFile(lastFile.where, context);
							if(file != null) {
								lastFile.onDownloadCompleteListener.downloadCompleteEvent(file.getPath(), lastFile.downloadType, false);
							} else {
								lastFile.onDownloadCompleteListener.downloadCompleteEvent(lastFile.where, lastFile.downloadType, true);
							}
						}
						break;
			
					case Image:
						// ImageDownloadPacket's constructor sets the Image type, while
						// FileDownloadPacket defaults to File, and that is what ties this case to
						// the cast.
						ImageDownloadPacket imageDownloadPacket = (ImageDownloadPacket) lastFile;
						//check if we've already downloaded the image
						if(DmServiceCommons.serviceRepositoryManager.getImage(imageDownloadPacket.where) != null) {
							// A cached image that is still valid is reported as success without
							// any network use, while a cached but invalid one falls through and is
							// fetched again.
							if(DmServiceCommons.serviceRepositoryManager.isValid(imageDownloadPacket.where)){
								imageDownloadPacket.onDownloadCompleteListener.downloadCompleteEvent(imageDownloadPacket.where,  imageDownloadPacket.downloadType, false);
								break;
							}
						}
						
						if(!CommonUtils.fastNetworkCheck(context)){
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dm_error_image);
							try{
								// Sizes are strings, so if either fails to parse the exception is
								// swallowed and the unscaled placeholder is stored instead.
								bitmap = Bitmap.createScaledBitmap(bitmap, Integer.parseInt(imageDownloadPacket.width), Integer.parseInt(imageDownloadPacket.height), true);
							}catch(Exception e){
								
							}
							// Placeholders are stored with the extra true argument, unlike a
							// downloaded image, and the listener is told isError true.
							DmServiceCommons.serviceRepositoryManager.insertUpdateImage(imageDownloadPacket.where, bitmap,true);
							imageDownloadPacket.onDownloadCompleteListener.downloadCompleteEvent(imageDownloadPacket.where, imageDownloadPacket.downloadType, true);
							break;
						} 
						
						Bundle result = null;
						
						try {
							//mando in download l'immagine
							result = ServerConnectionInterface.downloadImage(
								imageDownloadPacket.groupCode,
								imageDownloadPacket.instanceCode,
								imageDownloadPacket.technology,
								imageDownloadPacket.clientId,
								imageDownloadPacket.where,
								imageDownloadPacket.width,
								imageDownloadPacket.height,
								"",
								imageDownloadPacket.language,
								imageDownloadPacket.stage);
						} catch (IOException e) {
							// An IOException leaves result null, which leads to the placeholder
							// branch below.
							e.printStackTrace();
						}
						
						// The dm-result string is compared case-insensitively with error and ok. A
						// missing dm-result throws and is handled by the outer catch, and any
						// other value leaves the repository and the listener untouched.
						if(result != null){
							//ok, checkiamo lo stato di dmResult
							String dmResult = (String) result.get("dm-result");
							
							//in caso di errore non riusciamo a scaricare l'immagine, usiamo l'immagine di default
							if(dmResult.compareToIgnoreCase("error") == 0){
								Bitmap error = BitmapFactory.decodeResource(context.getResources(), R.drawable.dm_error_image);
								// Unlike the offline branch, a bad width or height here throws to
								// the outer catch, which stores the placeholder unscaled.
								error = Bitmap.createScaledBitmap(error, Integer.parseInt(imageDownloadPacket.width), Integer.parseInt(imageDownloadPacket.height), true);
								
								//inseriamo/sovraascriviamo l'immagine di default nel repository
								DmServiceCommons.serviceRepositoryManager.insertUpdateImage(imageDownloadPacket.where, error,true);
								
								//lanciamo l'evento errore
								imageDownloadPacket.onDownloadCompleteListener.downloadCompleteEvent(imageDownloadPacket.where, imageDownloadPacket.downloadType, true);
								
							} else if(dmResult.compareToIgnoreCase("ok") == 0) {
								
								//prendiamo l'immagine scaricata
								Bitmap source = (Bitmap)result.get("entity");

								//la inseriamo/sovrascriviamo nel repository
								DmServiceCommons.serviceRepositoryManager.insertUpdateImage(imageDownloadPacket.where, source);					 
							
								//generiamo l'evento di ok
								imageDownloadPacket.onDownloadCompleteListener.downloadCompleteEvent(imageDownloadPacket.where, imageDownloadPacket.downloadType, false);
							
							}
						} else {
							Bitmap error = BitmapFactory.decodeResource(context.getResources(), R.drawable.dm_error_image);
							error = Bitmap.createScaledBitmap(error, Integer.parseInt(imageDownloadPacket.width), Integer.parseInt(imageDownloadPacket.height), true);
							DmServiceCommons.serviceRepositoryManager.insertUpdateImage(imageDownloadPacket.where, error,true);
							imageDownloadPacket.onDownloadCompleteListener.downloadCompleteEvent(imageDownloadPacket.where, imageDownloadPacket.downloadType, true);
						}
						
						break;
					
					
				}
				
			} catch(Exception e){
				// Any exception in the handling above still produces an error callback; for images
				// the placeholder is stored again, with the scaling guarded.
				switch(lastFile.downloadType){
				case File:
					lastFile.onDownloadCompleteListener.downloadCompleteEvent(lastFile.where, lastFile.downloadType, true);
					break;
				case Image:
					ImageDownloadPacket imageDownloadPacket = (ImageDownloadPacket) lastFile;
					Bitmap error = BitmapFactory.decodeResource(context.getResources(), R.drawable.dm_error_image);
					
					try{
						error = Bitmap.createScaledBitmap(error, Integer.parseInt(imageDownloadPacket.width), Integer.parseInt(imageDownloadPacket.height), true);
					} catch(Exception ex){
						
					}
					DmServiceCommons.serviceRepositoryManager.insertUpdateImage(imageDownloadPacket.where, error,true);
					imageDownloadPacket.onDownloadCompleteListener.downloadCompleteEvent(imageDownloadPacket.where, imageDownloadPacket.downloadType, true);
					break;
				}
			}
			
			//try to free some memory
			System.gc();
		}
	}

	/**
	 * Sets the interrupt flag. A thread blocked in acquire returns at once, while a busy one
	 * finishes its current packet and exits at the loop check.
	 */
	public void stopDownloader() {
		interrupt();
	}
}
