/*
 * The three requests a share screen can perform; ShareMFActionTask and ShareMFHandler branch on
 * these values.
 */
package com.pv.twonkyvideo.app;

public enum ShareAction {
    ACTION_SHARE,
    ACTION_DELETE,
    ACTION_USER_INFO
}
