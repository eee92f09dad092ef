/*
 * Blocking FIFO queue of download packets shared between threads. acquire waits on this object's
 * monitor until a packet exists, then removes the oldest one, and release appends a packet and
 * wakes one waiter.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader;

import java.util.ArrayList;

public class DownloadFifo {

	public ArrayList<FileDownloadPacket> downloadPackets = new ArrayList<FileDownloadPacket>();
	
	public synchronized FileDownloadPacket acquire() throws InterruptedException {
		// A loop rather than an if re-checks emptiness after each wakeup, since another taker may
		// have emptied the list first.
		while(downloadPackets.size() == 0){
			System.out.println("wait.");
			wait();
		}
		System.out.println("aquiring... ");
		return downloadPackets.remove(0);
	}
	
	public synchronized void release(FileDownloadPacket packet) {
		System.out.println("releasing... ");
		downloadPackets.add(packet);
		notify();
	}
}
