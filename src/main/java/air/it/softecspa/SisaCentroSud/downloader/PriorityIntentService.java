/*
 * onStartCommand runs on the main thread: it wraps each intent in a QueueItem built from its
 * extras and its start id, then wakes the worker started in onCreate. The worker takes one item
 * under the lock but runs onHandleIntent outside it, so new intents can queue up meanwhile.
 * onDestroy ends the loop through mStopped and an interrupt. START_NOT_STICKY means that intents
 * still queued are lost if the process is killed.
 */
package air.it.softecspa.SisaCentroSud.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.PriorityQueue;

/**
 * Like IntentService, but the intents wait in mQueue ordered by QueueItem.compareTo (lower
 * priority value first), so an erase request (priority 1) goes before the miniatures (priority 5).
 * One worker thread hands each intent to onHandleIntent, and stops the service when the queue is
 * empty. Every access to mQueue holds its lock.
 */
public abstract class PriorityIntentService extends Service {

	protected final PriorityQueue<QueueItem> mQueue = new PriorityQueue<QueueItem>();
	private final String mName;
	private Thread mWorker;
	private int mLastStartId;
	private volatile boolean mStopped = false;

	public PriorityIntentService(String name) {
		super();
		mName = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWorker = new Thread(new Runnable() {
			public void run() {
				while (!mStopped) {
					QueueItem item;
					synchronized (mQueue) {
						item = mQueue.poll();
						if (item == null) {
							// stopSelf(startId) does nothing when a newer start has arrived, and
							// the worker then waits for its item.
							if (mLastStartId > 0)
								stopSelf(mLastStartId);
							try {
								// wait releases the lock so onStartCommand can add an item, and
								// its notify wakes this wait.
								mQueue.wait();
							} catch (InterruptedException e) {
								return;
							}
							// After waking, the loop re-checks mStopped before it polls again.
							continue;
						}
					}
					onHandleIntent(item.intent);
				}
			}
		}, "PriorityIntentService[" + mName + "]");
		mWorker.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		QueueItem item = new QueueItem();
		item.intent = intent;
		// Missing extras default to page 0, timestamp 0 and PRIORITY_LOW.
		item.pageIndex = intent.getIntExtra(Downloader.EXTRA_PAGE_INDEX, 0);
		item.timestamp = intent.getIntExtra(Downloader.EXTRA_TIMESTAMP, 0);
		item.priority = intent.getIntExtra(Downloader.EXTRA_PRIORITY, Downloader.PRIORITY_LOW);
		item.startId = startId;
		synchronized (mQueue) {
			// mLastStartId is written under the same lock that the worker reads it with, so
			// stopSelf always sees the newest id.
			mLastStartId = startId;
			mQueue.add(item);
			mQueue.notify();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mStopped = true;
		// The interrupt ends a pending wait at once. mStopped is checked only between items, so an
		// onHandleIntent call already running isn't stopped by the flag.
		mWorker.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}
