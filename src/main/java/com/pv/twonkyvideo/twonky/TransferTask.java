package com.pv.twonkyvideo.twonky;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * Base class of queued transfers; observers are notified of progress and errors.
 */
public abstract class TransferTask extends Observable {
	final DownloadService service;

	/** number of bytes transferred */
	long bytesDone;
	/** total number of bytes to transfer */
	long totalBytes;

	/** Display title of the item. */
	String title = null;
	String fileName = null;
	String protocolInfo = null;
	String extension = null;
	String artUrl = null;
	Bitmap thumbnail = null;
	MediaType mediaType = MediaType.UNKNOWN;

	/** full local file path */
	String localPath = null;


	/**
	 * A no-op in the base. true asks the service to continue with the next queued transfer.
	 */
	public void cancel(boolean continueQueue) {
		
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * The base reports false, meaning not ready to transfer.
	 */
	public boolean start() {
		return false;
	}

	/**
	 * All fields start empty or zero.
	 */
	public TransferTask(DownloadService service) {
		this.service = service;

		this.bytesDone = 0;
		this.totalBytes = 0;
		this.title = null;
		this.fileName = null;
		this.protocolInfo = null;
		this.extension = null;
		this.artUrl = null;
		this.thumbnail =  null;
		this.mediaType = MediaType.UNKNOWN;
		this.localPath = null;
	}
}
