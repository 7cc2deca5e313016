/*
 * When the download progress dialog is cancelled, posts what code 22 through the handler of the
 * DownloadConfirmListener that created it.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final DownloadConfirmListener owner;
	
	DownloadCancelListener(DownloadConfirmListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.handler.sendEmptyMessage(22);
		
	}
	
}
