/*
 * Navigation bar click handler that checks CredentialStore for a stored user id. Without one it
 * shows dialog 9 from DialogFactory, or nothing if the factory returns null; with one it calls
 * Navigator.signIn with false.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.pv.twonkyvideo.common.CredentialStore;

final class NavigationRefreshClickListener implements View.OnClickListener {

    final NavigationBarWidget widget;

    NavigationRefreshClickListener(NavigationBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        boolean userCheck = CredentialStore.hasUserId(widget.getContext());
		if (!userCheck) {
			// new Handler() binds to the calling thread's looper, which is the UI thread because
			// onClick runs there.
			Dialog dialog = DialogFactory.createDialog2(widget.getContext(),
					9, null, new Handler());
			if (dialog != null) {
				dialog.show();
			}
		} else {
			Navigator.signIn(widget.getContext(), false);
		}
	}
}
