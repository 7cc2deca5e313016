/*
 * Maps an MFServerException to an int code by checking, in order, specific error codes, the error
 * message text, then service and method; the first match wins and 6 is returned when nothing
 * matches.
 */
package com.pv.twonkyvideo.api;

public class ErrorCodeMapper {
	
	private ErrorCodeMapper() {
		//prevents instantiation
	}

	private static final String TAG = ErrorCodeMapper.class.getSimpleName();
	
	public static final int errorCodeFor(final MFServerException e) {
		// generic error unless a more specific case matches
		int errorCode = 6;
		if ("MFAUT0024".equals(e.getErrorCode())) {
			errorCode = 40;
		} else if ("MFAUT0007".equals(e.getErrorCode())
				|| "MFAPI0004".equals(e.getErrorCode())
				|| "MFAPI0002".equals(e.getErrorCode())) {
			errorCode = 41;
		} else if (e.getErrorMessage().contains("UnauthorizedException")) {
			errorCode = 42;
		} else if (e.getService().equals("videohub")
				&& e.getMethod().equals("videoDetails")) {
			errorCode = 30;
		} else if (e.getService().equals("fav")) {
			// Other fav methods keep the default 6.
			if (e.getMethod().equals("create")) {
				errorCode = 34;
			} else if (e.getMethod().equals("delete")) {
				errorCode = 35;
			}
		}
		return errorCode;
	}

}
