package com.pv.dmr;

/**
 * The Interface VideoSizeCallback.
 */
public interface VideoSizeCallback {

	/**
	 * On size changed.
	 *
	 * @param width the width
	 * @param height the height
	 */
	public void onSizeChanged(int width, int height);

}
