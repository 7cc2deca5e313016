/*
 * Local search screen; all behavior comes unchanged from BaseSearchActivity.
 */
package com.pv.twonkyvideo.app;

public class LocalSearchActivity extends BaseSearchActivity {
}
