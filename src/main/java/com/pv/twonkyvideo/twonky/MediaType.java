/*
 * Media kind of a transfer item; fromCode maps the codes 0 to 3 onto the constants in declaration
 * order.
 */
package com.pv.twonkyvideo.twonky;

public enum MediaType {
	UNKNOWN,
	MUSIC,
	PHOTO,
	VIDEO;
	
	public static MediaType fromCode(int code) {
		
		MediaType retVal = MediaType.UNKNOWN;
		switch(code) {
		
		case 0:
			retVal = UNKNOWN;
			break;
		
		case 1:
			retVal = MUSIC;
			break;
		
		case 2:
			retVal = PHOTO;
			break;
		
		case 3:
			retVal = VIDEO;
			break;
		
		// Any other code, negative ones included, gives UNKNOWN.
		default:
			retVal = UNKNOWN;	
		}
		
		return retVal;
	}

}
