/*
 * Kinds of TransferNotice; STARTED and PROGRESS notices carry byte counts as their text.
 */
package com.pv.twonkyvideo.twonky;

/**
 * Notification type of a transfer in progress.
 */
public enum TransferState {

	TRANSFER_UNKNOWN,
	TRANSFER_STARTED, 
	TRANSFER_PROGRESS, 
	TRANSFER_CANCELLED, 
	TRANSFER_COMPLETE, 
	TRANSFER_ERROR, 
	TRANSFER_OUT_OF_MEMORY,
	TRANSFER_UPLOAD_NOT_SUPPORTED,
	TRANSFER_CANCEL_ALL_COMPLETE,
	TRANSFER_CANCEL_ALL_START,
	TRANSFER_QUEUE_ADDED,
	TRANSFER_QUEUE_ERROR
	
}
