package com.pv.twonkyvideo.twonky;

/**
 * Used for notifying Observers via a callback that all requested download 
 * transfers have stopped.
 */
final class DownloadCancelListener implements CancelCallback {

	final DownloadTask task;

	DownloadCancelListener(DownloadTask task) {
		this.task = task;
	}
	
	/**
	 * Run by the service once cancelAll has stopped every transfer. setChanged is required because
	 * Observable ignores notifyObservers otherwise.
	 */
	@Override
	public final void onCancelled() {
		// Notify observers that cancelling all transfers has completed.
		task.setChanged();
		task.notifyObservers(new TransferNotice(task.service2, TransferState.TRANSFER_CANCEL_ALL_COMPLETE));
	}

}
