/*
 * Handles Yes on the download prompt: it closes the prompt, shows a cancelable horizontal progress
 * dialog starting at 0, and hands that dialog to the handler as the obj of a what-21 message so
 * the receiver can drive it.
 */
package com.pv.twonkyvideo.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.pv.twonkyvideo.R;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final Context context;
	final Handler handler;
	
	DownloadConfirmListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle(R.string.str_dlg_title_downloading);
		progress.setCancelable(true);
		progress.setProgress(0);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.show();
		// Cancelling the progress dialog posts what code 22 through the owner's handler.
		progress.setOnCancelListener(new DownloadCancelListener(this));
		final Message downloadMessage = new Message();
		downloadMessage.what = 21;
		downloadMessage.obj = progress;
		// Removes any queued what-21 message first, so two quick Yes taps leave one pending
		// message, not two.
		handler.removeMessages(21);
		handler.sendMessage(downloadMessage);
	}
	
}
