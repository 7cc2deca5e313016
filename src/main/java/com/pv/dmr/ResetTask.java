package com.pv.dmr;

/**
 * The Class ResetTask.
 */
final class ResetTask implements Runnable {
	final MediaRendererPlayer owner;

	/**
	 * Instantiates a new reset task.
	 *
	 * @param owner the owner
	 */
	ResetTask(MediaRendererPlayer owner) {
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// owner.mediaPlayer is read when the thread runs, not when the task is created.
		this.owner.mediaPlayer.reset();
	}
}
