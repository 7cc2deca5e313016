package com.pv.service;

/**
 * Server Monitor Interface
 */
public interface MonitorListener {

}
