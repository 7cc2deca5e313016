package com.pv.thumbs;

/**
 * class to keep video info
 */
public final class VideoInfo {
	/** title */
	String title;
	
	/** file path */
	String path;
	
	/** mime type */
	String mimeType;
	
	/** media video id for this video (use to load thumbnails) */
	Integer videoId;
}
