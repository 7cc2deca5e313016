package com.pv.metrics;

/** 
 * Unit that can be used when converting delta of two times to seconds, to milliseconds or to nanoseconds. 
 *
 */
public enum ClockUnit {
    SECONDS, MILLISECONDS, NANOSECONDS
}
