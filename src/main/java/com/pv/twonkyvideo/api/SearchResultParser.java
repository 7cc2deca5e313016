/*
 * Adds nothing to VideoListParser, so search replies are parsed exactly as video lists.
 */
package com.pv.twonkyvideo.api;

public final class SearchResultParser extends VideoListParser {

}
