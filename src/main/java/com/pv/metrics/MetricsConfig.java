package com.pv.metrics;

/** 
 * Global switch for enabling/disabling measuring and reporting of metrics-values.
 * 
 */
public final class MetricsConfig {

	public static boolean enabled = false;
}
