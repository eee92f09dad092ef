package air.it.softecspa.SisaCentroSud.downloader;

import android.content.Intent;

public class QueueItem implements Comparable<QueueItem> {
	//elemento della coda con priorita'
	Intent intent;
	int pageIndex;
	int timestamp;
	int priority;
	int startId;
	
	/**
	 * Lower priority values sort first, so PRIORITY_HIGH (1) goes ahead of PRIORITY_LOW (10). On
	 * equal priority the smaller startId goes first.
	 */
	@Override
	public int compareTo(QueueItem o) {
		//controllo sulla priorita'
		int result = -1;
		if (priority > o.priority)
		{
			result = 1;
		}
		else
			if (priority == o.priority)
			{
				if (startId < o.startId)
				{
					result = -1;
				}
				else
				{
					result = 1;
				}
			}
		
		return result;
			
	}

}
