package com.pv.metrics;

import java.util.Iterator;
import java.util.TreeMap;

/** 
 * Contains the cumulative statistical values for different independent metrics, that can be queried at any time.
 * Statistics are reported only when MetricsConfig.enabled is set.
 */
public final class StatsRegistry {

    private static StatsRegistry instance = null;

    // inner data structure for storing individual sets of values of RunningStats: 
    private TreeMap stats;

    private StatsRegistry() {
        this.stats = new TreeMap(new KeyComparator());
    }

    public static synchronized StatsRegistry getInstance() {
        if (instance == null) {
            instance = new StatsRegistry();
        }
        return instance;
    }

    /** 
     * Gets instance of RunningStats which is related to the given name.
     * If instance is not yet constructed, constructs it. 
     * @return The instance on which methods addValue() and toString() can be called. 
     */
    public final synchronized RunningStats getStat(String name) {
        if (!this.stats.containsKey(name)) {
            this.stats.put(name, new RunningStats(name));
        }
        return (RunningStats) this.stats.get(name);
    }

    /**
     * Creates a StopWatch for measuring elapsed time of the given variable.
     * @param name Name of variable that is measured. 
     * @return Instance of StopWatch, on which methods start(), stop() can be called. 
     */
    public static StopWatch startTimer(String name) {
        return new StopWatch(name);
    }

    /**
     * @return toString() values for all items in this container, separated by line changes.
     */
    @Override
    public final synchronized String toString() {
        String result;
        if (MetricsConfig.enabled) {
            result = new String();
            Iterator it = this.stats.keySet().iterator();
            while (it.hasNext()) {
                result += ((RunningStats) this.stats.get(it.next())).toString() + "\r";
            }
        } else {
            result = "";
        }
        return result;
    }
}
