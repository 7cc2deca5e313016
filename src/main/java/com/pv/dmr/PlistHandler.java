package com.pv.dmr;

import android.text.TextUtils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The PlistHandler will get hold of the values dictionary so that it can stuff xml content into it.
 */
final class PlistHandler extends DefaultHandler {

	/**
	 * Holds "key", "string" or "". It names the entry in values that collects the character data.
	 */
	private String currentTag = "";
	private HashMap values;
	final EventMonitor monitor;
	
	public PlistHandler(EventMonitor monitor, HashMap values) {
		super();
		this.monitor = monitor;
		this.values = values;
	}
	
	/**
	 * Character data is collected for "key" and "string" elements only.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {		
		// A new key clears both scratch entries so that text from the previous pair is not
		// appended.
		if (localName.equalsIgnoreCase("key")) {
			currentTag = "key";
			values.put("key", "");
			values.put("string", "");
		}
		else if (localName.equalsIgnoreCase("string")) {
			currentTag = "string";
		}
		else if (localName.equalsIgnoreCase("dict")) {
			if (!TextUtils.isEmpty((String) values.get("key"))) {
				// A key followed by a dict is stored with the literal value "dict".
				values.put(values.get("key"), "dict");
			}
			currentTag = "";
		}
		else {
			currentTag = "";
		}
	}
	
	/**
	 * When we find a </string>, we make an entry into the values dictionary
	 * and clear the 'currentTag' String
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("string")) {
			// Stores the pair under the key text; for example,
			// <key>state</key><string>playing</string> gives state=playing. The scratch entries
			// stay in the map as "".
			values.put(values.get("key"), values.get("string"));
			values.put("key", "");
			values.put("string", "");
			currentTag = "";
		}
		else if (localName.equalsIgnoreCase("key")) {		
			// The key text is kept until the matching </string> stores the pair.
			currentTag = "";
		}
	}

	/**
	 * Assemble character data - the parser will probably read it in chunks.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside key and string elements is dropped.
		if (!TextUtils.isEmpty(currentTag)) {
			String chunk = new String(ch, start, length);
			String text = (String) values.get(currentTag);
			// Appends chunks that the parser delivered separately.
			if (!TextUtils.isEmpty(text)) {
				text += chunk;
			}
			else {
				text = chunk;
			}
			
			values.put(currentTag, text);
		}
	}
	
}
