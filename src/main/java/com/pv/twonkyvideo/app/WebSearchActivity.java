/*
 * A search activity adding nothing to BaseSearchActivity's behaviour.
 */
package com.pv.twonkyvideo.app;

public class WebSearchActivity extends BaseSearchActivity {
}
