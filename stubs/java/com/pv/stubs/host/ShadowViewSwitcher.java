package com.pv.stubs.host;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host fix for ViewSwitcher.getNextView: Robolectric's ViewAnimator shadow keeps the shown child
 * in its own field, so the platform method, which reads the platform field, always named the
 * second child. The next view is the child not shown, as on a device.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {

	@RealObject
	private ViewSwitcher real;

	@Implementation
	protected View getNextView() {
		return real.getChildAt(real.getDisplayedChild() == 0 ? 1 : 0);
	}
}
