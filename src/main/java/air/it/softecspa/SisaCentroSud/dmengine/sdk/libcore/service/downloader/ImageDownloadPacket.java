/*
 * Image work item that adds the server request parameters passed to the image download, and sets
 * the type to Image so the downloader casts it and takes the image path.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader;

import android.graphics.Bitmap;

public class ImageDownloadPacket extends FileDownloadPacket {
	
	public String groupCode;
	public String instanceCode;
	public String technology;
	public String clientId;
	/**
	 * Width and height stay strings and are parsed to int only when scaling the error placeholder,
	 * so values that are not numeric leave it unscaled.
	 */
	public String width;
	public String height;
	public Bitmap.CompressFormat ext;
	public String language; 
	public String stage;
	
	public ImageDownloadPacket(String groupCode, String instanceCode, String technology, String clientId, String imageId, String width, String height, Bitmap.CompressFormat ext, String language, String stage, OnDownloadCompleteListener onDownloadCompleteListener) {
		super(imageId, onDownloadCompleteListener);
		this.groupCode = groupCode;
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.width = width;
		this.height = height;
		this.ext = ext;
		this.downloadType = DownloadType.Image;
		this.language = language;
		this.stage = stage;
	}
	
}
