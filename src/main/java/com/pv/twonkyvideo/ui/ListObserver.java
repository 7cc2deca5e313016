/*
 * Marker interface that adds nothing to java.util.Observer beyond its update method.
 */
package com.pv.twonkyvideo.ui;

import java.util.Observer;

public interface ListObserver extends Observer{

}
