/*
 * Per-query flag that update sets once the source reports completion.
 */
package com.pv.twonkyvideo.managers;

final class QueryState {
    public boolean finished;

    QueryState() {
    }
}
