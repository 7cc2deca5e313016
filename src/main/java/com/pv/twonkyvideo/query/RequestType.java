/*
 * Lists the four kinds of request that BrowseLoader builds from a query Bundle.
 */
package com.pv.twonkyvideo.query;

enum RequestType {

	GET_SERVERS, GET_VIDEOS, GET_RENDERERS, SEARCH;
}
