package com.pv.metrics;

import java.util.ArrayList;
import java.util.Collections;

/** 
 * Class for recording and calculating average, min, max of data values that are continuously collected for a named metrics variable. 
 * Also stores values internally, in order to be able to calculate median at the end.
 */
public final class RunningStats {

    private String name = null;
    private long min = 0;
    private long max = 0;
    private int count = 0;
    private long average = 0;
    private long total = 0;
    private ArrayList values = new ArrayList();

    RunningStats(String name) {

        this.name = name;
    }

    /**
     * Updates calculations for maximum, minimum, average and count with given value
     * @param newValue value
     */
    public final void addValue(long newValue) {
        if (this.count > 0) {
            min = Math.min(min, newValue);
            max = Math.max(max, newValue);
            average = (total + newValue) / (count + 1);
        } else {
            min = max = average = newValue;
        }
        this.count++;
        this.total += newValue;
        values.add(new Long(newValue));
    }

    /**
     * @return count, minimum, maximum, average and median values as a string
     */
    @Override
    public final String toString() {
        String result;
        if (count > 0) {
            result = this.name + ": count=" + count
                    + ", min=" + this.getMin()
                    + ", max=" + this.getMax()
                    + ", average=" + this.getAverage()
                + ", median=" + this.getMedian()
                + ", total=" + total
                + ".";
        } else {
            result = this.name + ": count=" + count + ".";
        }
        return result;
    }

    private long getMin() {
        long result;
        if (this.count > 0) {
            result = this.min;
        } else {
            throw new IllegalStateException("Can't get minimum value when no values were reported.");
        }
        return result;
    }

    private long getMax() {
        long result;
        if (this.count > 0) {
            result = this.max;
        } else {
            throw new IllegalStateException("Can't get maximum value when no values were reported.");
        }
        return result;
    }

    private long getAverage() {
        long result;
        if (this.count > 0) {
            result = this.average;
        } else {
            throw new IllegalStateException("Can't get average value when no values were reported.");
        }
        return result;
    }

    private long getMedian() {
        long result;
        if (this.count > 1) {
            Collections.sort(values, new LongComparator());
            result = ((Long) values.get(this.count / 2)).longValue();
        } else if (this.count == 1) {
            result = ((Long) values.get(0)).longValue();
        } else {
            throw new IllegalStateException("Can't get average value when no values were reported.");
        }
        return result;
    }
}
