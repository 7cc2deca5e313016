package com.pv.twonkyvideo.api;

/**
 * A reply whose "stat" is "fail": the service and method that answered, with the server's error
 * code and message. ErrorCodeMapper turns it into the app's error code.
 */
public final class MFServerException extends Exception {

	private final String service;
	private final String method;
	private final String errorCode;
	private final String errorMessage;

	public MFServerException(final String service, final String method, final String errorCode,
			final String errorMessage) {
		super(errorCode + ": " + errorMessage);
		this.service = service;
		this.method = method;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public final String getService() {
		return service;
	}

	public final String getMethod() {
		return method;
	}

	public final String getErrorCode() {
		return errorCode;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}
}
