/*
 * Drains the cache's uiRunnables queue on the main thread in order, removing each runnable before
 * running it, all while holding the queue's lock.
 */
package com.pv.bitmap.metadata;

import java.util.Iterator;

final class UiQueueRunner
implements Runnable {

	final MetadataCache cache;
	
	UiQueueRunner(MetadataCache cache) {
		this.cache = cache;
	}
	
	@Override
	public final void run() {

		synchronized (cache.uiRunnables) {
			Runnable r;
			
			for (Iterator iterator = cache.uiRunnables.iterator(); iterator.hasNext(); ) {
				r = (Runnable) iterator.next();

				iterator.remove();

				String message = "Executing Runnable " + r.hashCode() + " on UI thread.";
				r.run();
			}
		}
	}
}
