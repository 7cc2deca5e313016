/*
 * Carries a service's name and type to the delayed resolve request.
 */
package com.pv.twonkyvideo.managers;

final class PendingService {
	public String name;
	public String type;
	
	public PendingService(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
