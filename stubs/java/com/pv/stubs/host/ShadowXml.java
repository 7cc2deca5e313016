/*
 * Each Xml.parse overload wraps its input in an InputSource for run, which sends events from a
 * namespace-aware JDK SAX reader to the handler, not from the platform's parser.
 */
package com.pv.stubs.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Stand-in for the platform's native Expat SAX parser behind android.util.Xml.parse, which the
 * host cannot load: the same namespace-aware SAX events from the JDK's parser.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws SAXException {
		try {
			run(new InputSource(new StringReader(xml)), handler);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler handler) throws IOException, SAXException {
		run(new InputSource(in), handler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
			throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		run(source, handler);
	}

	private static void run(InputSource source, ContentHandler handler) throws IOException, SAXException {
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			XMLReader reader = f.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
