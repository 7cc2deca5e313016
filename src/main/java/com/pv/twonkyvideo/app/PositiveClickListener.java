/*
 * Calls the builder's positive listener with BUTTON_POSITIVE, then dismisses the dialog when
 * dismissOnClick is set.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
	final DialogBuilder builder;
	final SafeDialog dialog;
	PositiveClickListener(DialogBuilder builder, SafeDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		// create attaches this class only when positiveListener is non-null. The field is read
		// again here at click time, and the given listener runs before the dismissal.
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		if(builder.dismissOnClick) {
			dialog.dismiss();
		}
	}
}
