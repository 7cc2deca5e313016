/*
 * Declares an empty final class with only a public no-argument constructor.
 */
package com.pv.twonkyvideo;

public final class EmptyResources {

    public EmptyResources() {
    }
}
