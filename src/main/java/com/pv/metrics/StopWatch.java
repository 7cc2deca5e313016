package com.pv.metrics;

/** 
 * Usage: 
 * StopWatch watch = StatsRegistry.startTimer("someMetric").start();
 * ...activity...
 * long time = watch.stop();
 * 
 * This stopwatch does nothing if metrics are disabled in MetricsConfig.
 */
public final class StopWatch {

    @SuppressWarnings("unused")
    private StopWatch() {
        this.name = null;
    }

    StopWatch(String name) {
        this.name = name;
    }

    private long startTime = 0;
    private String name = null;
    private ClockUnit unit = ClockUnit.MILLISECONDS;

    /** 
     * Starts the stopwatch - a timer. Does nothing if metrics printing is off (MetricsConfig.enabled = false)
     */
    public final StopWatch start() {
        if (MetricsConfig.enabled) {
            this.startTime = this.now();
        }
        return this;
    }

    /** 
     * Stops the timer.
     * 
     * @return The elapsed time, or 0 if metrics are off or the timer was not started.
     * */
    public final long stop() {
        long elapsedTime;
        if (MetricsConfig.enabled && (this.startTime > 0)) {
            elapsedTime = this.now() - this.startTime;
            this.startTime = 0;
            if (this.name != null && this.name.length() > 0) {
                StatsRegistry.getInstance().getStat(this.name).addValue(elapsedTime);
            }
        } else {
            elapsedTime = 0;
        }
        return elapsedTime;
    }

    private long now() {
        if (this.unit == ClockUnit.NANOSECONDS) {
            return System.nanoTime();
        } else {
            if (this.unit == ClockUnit.SECONDS) {
                return System.currentTimeMillis()/1000;
            } else {
                return System.currentTimeMillis();
            }
        }
    }
}
