/*
 * Static holders for the repository, download queue and downloader, which DmService.onCreate
 * assigns. Any code can reach them without a service reference, but they are null until onCreate
 * has run.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.repository.ServiceRepositoryManager;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.DownloadFifo;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.Downloader;

public class DmServiceCommons {

	public static ServiceRepositoryManager serviceRepositoryManager;
	public static DownloadFifo downloadFifo;
	public static Downloader downloader;
	
}
