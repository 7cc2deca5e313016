/*
 * The five lifecycle phases, from IDLE through STOPPING.
 */
package com.pv.TMS.service;

enum ServiceState
{
	IDLE,
	RUNNING,
	STARTING,
	RESTARTING,
	STOPPING
}
