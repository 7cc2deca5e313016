package com.pv.twonkyvideo.app;

/**
 * Available sizes for a spinner.
 */
enum SpinnerSize {
    /**
     * A small spinner.
     */
	SMALL,
    
    /**
     * A medium spinner.
     */
	MEDIUM,
    
    /**
     * A large spinner.
     */
	LARGE,
}
