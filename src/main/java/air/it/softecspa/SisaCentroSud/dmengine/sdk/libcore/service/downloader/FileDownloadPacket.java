/*
 * Work item for the download queue: a target string plus a listener that the downloader calls once
 * handling ends, with an isError flag. The type defaults to File.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader;

public class FileDownloadPacket {

	public enum DownloadType {
		Image,
		File
	}
	
	public DownloadType downloadType = DownloadType.File;
	
	public String where;
	public OnDownloadCompleteListener onDownloadCompleteListener;
	
	public FileDownloadPacket(String where, OnDownloadCompleteListener onDownloadCompleteListener) {
		super();
		this.where = where;
		this.onDownloadCompleteListener = onDownloadCompleteListener;
	}

	public interface OnDownloadCompleteListener {
		public void downloadCompleteEvent(String where, DownloadType downloadType, boolean isError);
	}
}
