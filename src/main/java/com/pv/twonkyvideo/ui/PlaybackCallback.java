/*
 * Callbacks for playback changes: progress against duration, status text with a message id,
 * enabled state, errors with code and message, the chosen renderer's state, title, received URLs
 * and messages.
 */
package com.pv.twonkyvideo.ui;

import com.media.renderers.PlayerState;

public interface PlaybackCallback {

	void onProgressChanged(int progress, int duration);

	void onStatusChanged(String status, int playerStatusMsgId);

	void onEnabledChanged(boolean enabled);

	void onErrorReported(int code, String message);

	void onRendererSelected2(PlayerState player);

	void onTitleChanged(String title);

	void onUrlReceived(String url);

	void onMessageReceived(String message);
}
