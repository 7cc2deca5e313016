package com.pv.dmr;

import android.text.TextUtils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The DidlHandler will get hold of the values dictionary so that it can stuff xml content into it.
 */
final class DidlHandler extends DefaultHandler {
	private String currentTag = "";
	private HashMap values;
	final MediaItem item;
	
	public DidlHandler(MediaItem item, HashMap values) {
		super();
		this.item = item;
		this.values = values;
	}
	
	/**
	 * Stores the item ids and selects the element whose character data is collected.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (localName.equalsIgnoreCase("item")) {
			// Every item element overwrites id and refID. A missing attribute is stored as null.
			values.put("id", attributes.getValue("id"));
			values.put("refID", attributes.getValue("refID"));
		}
		else if (localName.equalsIgnoreCase("duration")) {
			currentTag = "duration";
		}
		else if (localName.equalsIgnoreCase("title")) {
			currentTag = "title";
		}
		else if (localName.equalsIgnoreCase("date")) {
			currentTag = "date";
		}
		else if (localName.equalsIgnoreCase("genre")) {
			currentTag = "genre";
		}
		else if (localName.equalsIgnoreCase("artist")) {
			currentTag = "artist";	
		}
		else if (localName.equalsIgnoreCase("album")) {
			currentTag = "album";
		}
		else if (localName.equalsIgnoreCase("albumArtURI")) {
			currentTag = "albumArtURI";
		}
		else if (localName.equalsIgnoreCase("class")) {
			currentTag = "class";
		}
		else if (localName.equalsIgnoreCase("res") && attributes.getValue("directURL") != null) {
			currentTag = "directURL";
		}
		else {
			currentTag = "";
		}
	}
	
	/**
	 * Stops collecting character data once the current element ends.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		currentTag = "";
	}
	
	/**
	 * Assemble character data - the parser will probably read it in chunks.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

		// There is no check on currentTag, so text outside tracked elements accumulates under "".
		// currentTag is reset at each end tag, so text that follows a tracked
		// element's end tag is collected under "".
		String chunk = new String(ch, start, length);
		String text = (String) values.get(currentTag);
		// Joins chunks from the parser. Repeated elements with the same name are concatenated into
		// one entry.
		if (!TextUtils.isEmpty(text))  {
			text += chunk;
		}
		else {
			text = chunk;
		}
		
		values.put(currentTag, text);
	
	}
	
}
