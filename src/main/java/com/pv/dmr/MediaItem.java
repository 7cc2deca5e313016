package com.pv.dmr;

import android.util.Xml;

import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * An entity that stores the current media item's metadata and url etc.
 * @see {@link DmrRenderer}.
 */
public final class MediaItem {
	String url;
	String metadata;
	private HashMap properties;
	
	MediaItem() {
		url = "";
		metadata = "";
		properties = new HashMap(); 
	}
	
	MediaItem(String url, String metadata) {
		// Null inputs become "", so url and metadata are never null.
		this.url = url == null ? "" : url;
		this.metadata = metadata == null ? "" : metadata;
		properties = new HashMap(); 
		String xml = this.metadata;
		// If parsing fails, the trace is printed and properties keeps whatever was collected
		// before the failure.
		try {
			// parse the DIDL metadata into the properties
            Xml.parse(xml, new DidlHandler(this, properties));
        } catch (SAXException e) {
        	e.printStackTrace();
        }
	}
	
	public final String getUrl() {
		return url;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public final HashMap getProperties() {
		return properties;
	}
}
