/*
 * Click handler for a negative button that has no listener of its own; it only dismisses the
 * dialog it was created for.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {
	final DialogBuilder builder;
	final SafeDialog dialog;
	DismissClickListener2(DialogBuilder builder, SafeDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
