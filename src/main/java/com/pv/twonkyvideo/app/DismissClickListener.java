/*
 * Button listener that dismisses its dialog whichever button fired; unlike cancel(), dismiss()
 * does not run a cancel listener.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener() {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
