/*
 * Calls the builder's negative listener with BUTTON_NEGATIVE, then dismisses the dialog when
 * dismissOnClick is set.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

	final DialogBuilder builder;
	final SafeDialog dialog;
	
	NegativeClickListener(DialogBuilder builder, SafeDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		// The listener is read from the builder at click time. create attaches this class only
		// when it is non-null, and it runs before the dismissal.
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		if(builder.dismissOnClick) {
			dialog.dismiss();
		}
	}
}
