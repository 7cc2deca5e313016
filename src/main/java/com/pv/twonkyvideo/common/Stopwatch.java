package com.pv.twonkyvideo.common;

/**
 * Simple stopwatch timer that returns the elapsed time in milliseconds.
 */
public final class Stopwatch {
    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
    }

    // elapsed time in milliseconds
    public long elapsedMillis() {
        if (this.running) {
            return (System.currentTimeMillis() - this.startTime);
        } else {
            return (this.stopTime - this.startTime);
        }
    }
}
