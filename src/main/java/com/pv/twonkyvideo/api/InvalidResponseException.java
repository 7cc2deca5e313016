/*
 * Checked exception that carries only a message string to its Exception superclass.
 */
package com.pv.twonkyvideo.api;

public final class InvalidResponseException extends Exception {
	
	public InvalidResponseException(final String message) {
		super(message);
	}

}
