/*
 * Posts an empty what-22 message, the same code DownloadCancelListener sends, so the handler
 * cannot tell refusing from cancelling.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class ProgressiveDlNoListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	ProgressiveDlNoListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(22);
	}
	
}
