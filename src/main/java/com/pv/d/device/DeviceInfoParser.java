/*
 * Parses a device-description XML document through SAX and picks the first device entry whose
 * match criteria agree with the device properties held in a MetadataRecord. startElement sets
 * flags for the root, device, match and info sections. characters compares the text of each
 * criterion with the record through matches(), and copies info values into the record once the
 * device still matches, loading an icon asset on the way. endElement ends the parse early by
 * throwing a SAXException that wraps a CancellationException, so callers must catch it as the
 * normal finish. A device's match block must come before its info block, because info text is
 * copied while matched is still true.
 */
package com.pv.d.device;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pv.bitmap.cache.MetadataRecord;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public final class DeviceInfoParser implements ContentHandler {
    /**
     * Set true when each device element starts, then ANDed with every criterion result, so one
     * failed criterion rejects the rest of that device.
     */
    boolean matched = false;
    boolean inRoot = false;
    /**
     * Compared case-insensitively with start and end tag names; nothing outside this element is
     * considered.
     */
    String rootElement;
    /**
     * Local name of the last started element, cleared at every end tag so whitespace text between
     * tags is not attributed to it.
     */
    String element;
    /**
     * Name of an attribute whose value is "true" on the current criterion element, e.g. regex for
     * <modelName regex="true">; null selects an exact match.
     */
    String matchedAttribute;
    Bitmap icon = null;
    boolean inInfo = false, inMatch = false;
    MetadataRecord properties;
    AssetManager assets;

    public DeviceInfoParser(final MetadataRecord pInChanges, final String pRootElement, final AssetManager pAssets) {
        properties = pInChanges;
        assets = pAssets;
        rootElement = pRootElement;
    }


    public final void ignorableWhitespace(final char[] ch, final int start, final int length) {
    }


    public final void processingInstruction(final String target, final String data) {
    }


    public final void setDocumentLocator(final Locator locator) {
        //Nothing
    }


    public final void skippedEntity(final String name) {
        //Nothing
    }


    public final void startPrefixMapping(final String prefix, final String uri) {
    }


    public final void endDocument() {
    }


    public final void startDocument() {
    }


    public final void endPrefixMapping(final String pPrefix) {
    }


    public final void startElement(final String uri, final String localName, final String qName, final Attributes atts) {
        if (localName.toLowerCase().equals(rootElement.toLowerCase())) inRoot = true;
        else if (inRoot) {
            // Starting a new candidate device resets the match state to true.
            if (localName.toLowerCase().equals("device")) matched = true;
            else if (localName.toLowerCase().equals("match")) inMatch = true;
            else if (localName.toLowerCase().equals("info")) inInfo = true;
            else if (inMatch) {
                // If several attributes are "true", the last one read wins.
                for (int i = 0;i < atts.getLength();i++) {
                    final String lAttribute = atts.getLocalName(i),
                            lValue = atts.getValue(i).toLowerCase();
                    if (lValue.toLowerCase().equals("true")) matchedAttribute = lAttribute;
                }
            }
        }
        element = localName;
    }


    public final void endElement(final String uri, final String localName, final String qName) throws SAXException {
        if (inRoot) {
            // Closing the root ends the parse even when no device matched.
            if (localName.toLowerCase().equals(rootElement.toLowerCase())) {
                // The match is complete!  Stop the parser and stop the call stack.
                throw new SAXException("Parsing complete.", new CancellationException());
            } else if (localName.toLowerCase().equals("match")) inMatch = false;
            else if (localName.toLowerCase().equals("info")) {
                inInfo = false;
                // Stopping here makes the first matching device win, so later devices can't
                // overwrite the copied info.
                if (matched) {
                    // The match is complete!  Stop the parser and stop the call stack.
                    throw new SAXException("Parsing complete.", new CancellationException());
                }
            }
        }
        // Reset at each end tag so a match type applies only to the element that declared it.
        element = null;
        matchedAttribute = null;
    }


    public final void characters(final char[] ch, final int start, final int length) {
        // Text is trimmed, and whitespace-only chunks are skipped by the length check.
        final String content = new String(ch, start, length).trim();
        if ((inRoot) && (null != element) && (content.length() > 0)) {
            final String tag = element.toLowerCase();
            // Each criterion tag is checked against one record key, e.g. <modelName> against
            // "modelName"; unknown tags leave matched unchanged.
            if (inMatch) {
                if (tag.equals("devicename"))
                    matched = matched && matches(matchedAttribute, properties.getString("friendlyName"), content);
                else if (tag.equals("manufacturer"))
                    matched = matched && matches(matchedAttribute, properties.getString("manufacturer"), content);
                else if (tag.equals("modelname"))
                    matched = matched && matches(matchedAttribute, properties.getString("modelName"), content);
                else if (tag.equals("modelnumber"))
                    matched = matched && matches(matchedAttribute, properties.getString("modelNumber"), content);
                else if (tag.equals("modeldescription"))
                    matched = matched && matches(matchedAttribute, properties.getString("modelDescription"), content);
                else if (tag.equals("islocal"))
                    matched = matched && matches(matchedAttribute, properties.getString("isLocalDevice"), content);
                else if (tag.equals("isremotedevice"))
                    matched = matched && matches(matchedAttribute, properties.getString("isRemoteDevice"), content);
            } else if ((matched) && (inInfo)) {
                // Stored under the element name as written, not the lowercased tag.
                properties.setMetadata(element, content);
                if (tag.endsWith("iconname")) {
                    try {
                        // The asset name is the lowercased text plus ".png", e.g. "TV" loads
                        // "tv.png".
                        final InputStream lStream = assets.open(content.toLowerCase() + ".png");
                        final BufferedInputStream lBuffer = new BufferedInputStream(lStream, 1024);
                        icon = BitmapFactory.decodeStream(lBuffer);
                        lBuffer.close();
                        lStream.close();
                    } catch (final Throwable pError) {
                        // assume no icon
                        Log.e("DeviceInfoParser", "Error opening icon file " + content.toLowerCase() + ".png.");
                    }
                    // A missing or undecodable icon rejects this device, so parsing goes on to
                    // later devices.
                    if (null == icon) matched = false;
                }
            }
        }
    }

    /**
     * Both strings are lowercased before comparing, and a null actual or target gives false. For
     * example, type "startsWith" with actual "Living Room TV" and target "living" returns true.
     * With regex the target is the pattern and must match the whole actual value.
     */
    private static boolean matches(final String pMatchtype, final String pActual, final String pTarget) {
        boolean lResult = false;
        if ((null != pActual) && (null != pTarget)) {
            String pTarg = pTarget.toLowerCase();
            String pAct = pActual.toLowerCase();
            String lMatchtype = pMatchtype;
            if (null != lMatchtype) lMatchtype = lMatchtype.toLowerCase();
            if ((null != lMatchtype) && (lMatchtype.equals("regex"))) {
                lResult = pAct.matches(pTarg);
            } else if ((null != lMatchtype) && (lMatchtype.equals("includes") || lMatchtype.equals("contains"))) {
                lResult = pAct.contains(pTarg);
            } else if ((null != lMatchtype) && (lMatchtype.equals("startswith"))) {
                lResult = pAct.startsWith(pTarg);
            } else {
                lResult = pAct.equals(pTarg);
            }
        }
        return lResult;
    }

    /**
     * Null until an icon asset has been decoded.
     */
    public final Bitmap getIcon() {
        return icon;
    }

}
