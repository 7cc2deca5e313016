/*
 * Checked exception holding a detail string, returned by getDetail; its one constructor sets code
 * to 0 and protocolVersion to null.
 */
package com.pv.twonkyvideo.api;

import org.apache.http.ProtocolVersion;

public final class ServerErrorException extends Exception {
	
	private int code;
	private String detail;
	private ProtocolVersion protocolVersion;
	
	public final String getDetail() {
		return detail;
	}

	public ServerErrorException(final String detail) {
		super(detail);
		this.detail = detail;
		this.code = 0;
		this.protocolVersion = null;
	}

}
