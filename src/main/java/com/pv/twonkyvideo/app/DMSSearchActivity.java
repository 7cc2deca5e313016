package com.pv.twonkyvideo.app;

/**
 * This implementation is responsible of any DMS specific operations for the folder browser.
 */
public class DMSSearchActivity extends BaseSearchActivity {
}
