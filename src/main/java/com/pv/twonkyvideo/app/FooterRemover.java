package com.pv.twonkyvideo.app;

import android.widget.ImageView;
import android.widget.ListView;

/**
	 * Prompts the list of results to hide the 'Loading...' footer.
	 * 
	 */
	final class FooterRemover implements Runnable {
		
		final BaseVideoListScreen screen;
		/** The image view that contains the animation */
		final ImageView spinner;
		
		/** The ListView that contains the footer */
		final ListView listView;

		FooterRemover(BaseVideoListScreen screen, ImageView spinner, ListView listView) {
			super();
			this.screen=screen;
			this.spinner = spinner;
			this.listView = listView;
		}

		@Override
		public final void run() {
			// The spinner may be null; its animation is cleared before the footer is removed.
			if (this.spinner != null) {
				this.spinner.clearAnimation();
			}
			// Uses the screen's footerView as it is when this runs, not when the runnable was
			// built.
			this.listView.removeFooterView(this.screen.footerView);
		}

	}
