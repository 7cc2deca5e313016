package com.pv.twonkyvideo.twonky;

/**
 * Used to pass information in an Observer callback.
 */
public final class TransferNotice {

	final DownloadService service;
	/** message text */
	private CharSequence text = null;
	/** kind of notification */
	private TransferState state = TransferState.TRANSFER_UNKNOWN;

	/**
	 * Convenience constructor for when there is no message text.
	 */
	public TransferNotice(DownloadService service, TransferState type) {
		// In this form the text is empty, never null.
		this.service = service;
		this.text = "";
		this.state = type;
	}
	
	/**
	 * For started and progress notices the text is a decimal byte count. For a download completion
	 * it is the local path.
	 */
	public TransferNotice(DownloadService service, CharSequence text, TransferState type) {
		this.service = service;
		this.text = text;
		this.state = type;
	}
	
	public final CharSequence getText() {
		return text;
	}
	
    public final TransferState getType() {
    	return state;
    }
}
