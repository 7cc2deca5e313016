package com.pv.dmr;

import android.media.MediaPlayer;

/**
 * The Class VideoSizeListener.
 */
final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final MediaRendererPlayer owner;

	/**
	 * Instantiates a new video size listener.
	 *
	 * @param owner the owner
	 */
	VideoSizeListener(MediaRendererPlayer owner) {
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
	 */
	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {	
		this.owner.videoWidth = mp.getVideoWidth();
		this.owner.videoHeight = mp.getVideoHeight();
		// Zero dimensions are skipped so the surface is never fixed at 0 by 0. surfaceView must be
		// set before a non-zero size arrives.
		if (this.owner.videoWidth != 0 && this.owner.videoHeight != 0) {
			this.owner.surfaceView.getHolder().setFixedSize(this.owner.videoWidth, this.owner.videoHeight);
		}
	}
}
