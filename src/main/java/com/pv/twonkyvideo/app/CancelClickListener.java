/*
 * Button listener that cancels the owning dialog, rather than only dismissing it, whichever button
 * was pressed.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener() {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
