/*
 * A single-method test that decides whether a given key code is accepted.
 */
package com.pv.twonkyvideo.app;

public interface KeyFilter {
    boolean accept(int keyCode);
}
