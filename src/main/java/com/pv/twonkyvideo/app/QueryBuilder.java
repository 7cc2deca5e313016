/*
 * Each public builder fills a new Bundle with string keys. The queryType picks how the request is
 * handled, service and method name a REST path and call, and the parameters array alternates names
 * and values. Most builders put values into an inline array, or into a clone of a template from
 * BrowseParams, BrowseParams2, ClientInfoParams, QueryParams, SearchParams or SmartlistService at
 * fixed odd slots. The DLNA, server, content and generic builders set no service key. The finished
 * Bundle goes to a query manager, as ArtistSource does with SearchManager2.doQuery.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;

import com.pv.twonkyvideo.query.BrowseParams;
import com.pv.twonkyvideo.query.BrowseParams2;
import com.pv.twonkyvideo.query.ClientInfoParams;
import com.pv.twonkyvideo.query.QueryParams;
import com.pv.twonkyvideo.query.SearchParams;
import com.pv.twonkyvideo.query.SmartlistService;

/**
 * Static factory for query Bundles. Each sets a queryType, most also set a service path and
 * method, and many add a flat parameters array. Every builder returns a new Bundle, with its own
 * copy of the shared parameter array it fills in.
 */
public final class QueryBuilder {

	private static final String TAG = QueryBuilder.class.getSimpleName();

	/**
	 * The private constructor keeps the class static-only.
	 */
	private QueryBuilder() {

	}

	/** Builds a termSearch query with specified startItem and maxResult keys */
	public static Bundle buildTermSearch(int startItem, int maxResult, String searchKey) {

		Bundle res = null;

		// The search text is sent under the searchKey entry. The query parameter inside the array
		// is left blank.
		res = termSearchBase();
		res.putString("com.pv.twonkyvideo.searchKey", searchKey);
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
			"start_item", String.valueOf(startItem),
			"max_items", String.valueOf(maxResult),
			"item_types", "1",
			"suggest", "false",
			"record", "true",
			"query",	"" } );

		return res;
	}

	/**
	 * This shared header sets the queryType, service path and termSearch method for the term,
	 * sorted and view-count searches. Each caller then adds its own parameters array, which
	 * replaces nothing here because the header sets none.
	 */
	private static Bundle termSearchBase() {

		Bundle res = new Bundle();

		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.termSearchQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/search/");
		res.putString("com.pv.twonkyvideo.method", "termSearch");

		return res;
	}

	/** Creates termSearch query ordered by sourceRating */
	public static Bundle buildSortedSearch(int startItem, int maxResult, String query) {

		Bundle res = null;

		res = termSearchBase();
		// Here the query text goes into the parameters rather than searchKey. Results are ordered
		// by sourceRating in reverse, with no record flag sent.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
			"start_item", String.valueOf(startItem),
			"max_items", String.valueOf(maxResult),
			"item_types", "1",
			"suggest", "false",
			"query", query,
			"orderBy", "sourceRating",
			"orderDirection", "reverse" } );

		return res;
	}

	/** Creates user smartlists browse query, or a smartlist term search when a search key is given */
	public static Bundle buildSmartlistSearch(int startItem, int maxResult, String searchKey) {

		Bundle res = null;

		// A null searchKey selects the userSmartlists browse on the videohub service. Any other
		// value, even an empty string, selects a termSearch typed as createSmartlistSearchQuery,
		// with the key stored under searchKey and a blank query parameter.
		if (searchKey == null) {
			res = new Bundle();
			res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.smartlistQuery");
			res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
			res.putString("com.pv.twonkyvideo.method", "userSmartlists");
			res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
					"start_item", String.valueOf(startItem),
					"max_items", String.valueOf(maxResult),
					"item_types", "35",
					"suggest", "false",
					"data_groups", "all" } );
		} else {

			res = new Bundle();
			res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.createSmartlistSearchQuery");
			res.putString("com.pv.twonkyvideo.service", "/rest/search/");
			res.putString("com.pv.twonkyvideo.method", "termSearch");
			res.putString("com.pv.twonkyvideo.searchKey", searchKey);
			res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
				"start_item", String.valueOf(startItem),
				"max_items", String.valueOf(maxResult),
				"item_types", "35",
				"suggest", "false",
				"query", ""  } );
		}

		return res;
	}

	/** Query for smartlist/channel browse */
	public static Bundle buildSmartlists(int startItem, int maxResult) {

		// This differs from the null-key branch of buildSmartlistSearch only in method and
		// parameters: smartlists instead of userSmartlists, adding privacyMask and item_type_id,
		// and dropping suggest and data_groups.
		final Bundle res = new Bundle();

		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.smartlistQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "smartlists");
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
				"start_item", String.valueOf(startItem),
				"max_items", String.valueOf(maxResult),
				"item_types", "35",
				"privacyMask", "4",
				"item_type_id", "1" } );

		return res;
	}

	/** Creates term search sorted by descending view count */
	public static Bundle buildViewCountSearch(String query, int startItem, int maxResult) {

		Bundle res = null;

		res = termSearchBase();
		// The parameters are the same as buildSortedSearch except that the order key is
		// sourceViewCount. Note that the query argument comes first here.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
		"start_item", String.valueOf(startItem),
		"max_items", String.valueOf(maxResult),
		"item_types", "1",
		"suggest", "false",
		"query", query,
		"orderBy", "sourceViewCount",
		"orderDirection", "reverse" } );

		return res;
	}

	/**
	 * Creates popular videos query
	 */
	public static Bundle buildPopularVideos() {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.popularVideosQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "popularVideos");

		// No start_item or max_items is sent, so the caller cannot page this query.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
				"item_types", "1",
				"suggest", "false",
				} );

		return res;
	}

    /**
	 * Creates Related videos query
	 */
	public static Bundle buildRelatedVideos(String videoID, int strartItem, int maxResult) {

		Bundle res = null;
		res = new Bundle();
		// The video id travels under searchKey, while the videoId entry in the parameters stays
		// blank. For example, ("abc", 10, 5) sends start_item "10" and max_items "5".
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.relatedVideosQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "relatedVideos");
		res.putString("com.pv.twonkyvideo.searchKey", videoID);
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
				"start_item", String.valueOf(strartItem),
				"max_items", String.valueOf(maxResult),
				"data_groups", "all",
				"item_types", "1",
				"videoId", "" } );
		return res;
	}

    /**
	 * Creates RemoteUsage query
	 */
	public static Bundle buildUsage(String action, String itemID) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.usageQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/usage/");
		res.putString("com.pv.twonkyvideo.method", "addUsage");
		// The values are placed as given, so a null action or itemID becomes a null element in the
		// array.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] {
				"action", action,
				"item_id", itemID } );
		return res;
	}

    /**
	 * Creates videoDetails query
	 */
	public static Bundle buildVideoDetails(String videoID) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.detailQuery");
		res.putString("com.pv.twonkyvideo.searchKey", videoID);
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "videoDetails");
		// The dataGroupsParams array is put in as is, with no slot changed here. The video id is
		// carried only by searchKey.
		res.putStringArray("com.pv.twonkyvideo.parameters", SearchParams.dataGroupsParams);
		return res;
	}

    /**
	 * Creates remove smartlist query
	 */
	public static Bundle buildSmartlistRemove(String videoID) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.smartlistRemoveQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "removeSmartlist");
		res.putString("com.pv.twonkyvideo.searchKey", videoID);
		// As with buildVideoDetails, the template array is used unchanged and the id goes under
		// searchKey.
		res.putStringArray("com.pv.twonkyvideo.parameters", SmartlistService.smartlistIdParams);
		return res;
	}


    /**
	 * Creates smartlistItems query
	 */
	public static Bundle buildSmartlistItems(String videoID, int strartItem, int maxResult) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.smartlistItemsQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "smartlistItems");
		res.putString("com.pv.twonkyvideo.searchKey", videoID);

		// Cloning lets the slot writes below leave the static template untouched for later calls.
		String[] params = SmartlistService.smartlistItemsParams.clone();

		// maxResult goes into slot 1 and strartItem into slot 3. This is the reverse of
		// buildFeaturedVideos, where slot 1 holds the start.
		params[1] = String.valueOf(maxResult);
		params[3] = String.valueOf(strartItem);

		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

    /**
	 * Creates first smartlistItems query page
	 */
	public static Bundle buildSmartlistItemsFirstPage(String videoID) {

		// The first page is start 0 with 25 items, so params[1] is "25" and params[3] is "0".
		return buildSmartlistItems(videoID, 0, 25);
	}

	/**
	 * Creates update smartlist query
	 */
	public static Bundle buildSmartlistUpdate(String smartListID, String startItem, String  maxResult,
			String[] attributes, String[] privacies) {

		Bundle res = null;
		res = new Bundle();
		// This uses the same queryType as buildSmartlistDetails; only the method differs.
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.smartlistDetailsQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "updateSmartlist");

		// startItem and maxResult are already strings here and are stored without conversion.
		String[] params = SmartlistService.smartlistUpdateParams.clone();
		params[1] = startItem;
		params[3] = maxResult;

        final StringBuffer attrsString = new StringBuffer();
        final StringBuffer privString = new StringBuffer();

        // privacies must have at least as many entries as attributes, or an
        // ArrayIndexOutOfBoundsException is thrown. A null attributes array throws
        // NullPointerException. A null element is appended as "null".
        for (int i = 0; i < attributes.length; i++) {
            attrsString.append(attributes[i] + ",");
            privString.append(privacies[i] + ",");
        }

        // drop the trailing separators
        if (attrsString.length() > 0 && privString.length() > 0) {
            attrsString.deleteCharAt(attrsString.length() - 1);
            params[5] = attrsString.toString();
            privString.deleteCharAt(privString.length() - 1);
            params[7] = privString.toString();
        } else {
            params[5] = attrsString.toString();
            params[7] = privString.toString();
        }

		// Slot 9 carries the smartlist id, after the paging values at 1 and 3 and the joined lists
		// at 5 and 7.
		params[9] = smartListID;
		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Creates new smartlist from video query
	 */
	public static Bundle buildSmartlistFromVideo(String videoID, String title, String privacy) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.createSmartlistQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "createSmartlistFromVideo");
		// The clone keeps the shared videoNoteParams template unchanged. Slots 1, 3 and 5 take the
		// video id, title and privacy.
		String[] params = SmartlistService.videoNoteParams.clone();

		params[1] = videoID;
		params[3] = title;
		params[5] = privacy;

		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}


    /**
	 * Creates new smartlist from search query
	 */
	public static Bundle buildSmartlistFromTermSearch(String query, String title) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.createSmartlistQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "createSmartlistFromTermSearch");
		// Only slots 1 and 3 are filled with query and title; the other slots keep the template
		// values.
		String[] params = SmartlistService.searchParams.clone();

		params[1] = query;
		params[3] = title;

		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

    /**
	 * Creates flagItem query
	 */
	public static Bundle buildFlagItem(String itemTags, boolean[] flags, String txt) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.reportExplicitContentQuery");
		// sourceId is stored as an int, unlike the string entries set elsewhere in this class.
		res.putInt("com.pv.twonkyvideo.sourceId", 0);
		res.putString("com.pv.twonkyvideo.service", "/rest/flaggedcontent/");
		res.putString("com.pv.twonkyvideo.method", "flagItem");

		String[] params = SearchParams.itemParams.clone();
		int flag = 0;

		// one bit per selected flag
		for (int i = 0; i < flags.length; i++) {

			if (flags[i]) {

				flag |= 1 << i;
			}
		}

		params[1] = itemTags;
		// The mask is shifted left by two before sending, so 5 becomes "20". Slot 3 keeps its
		// template value.
		params[5] = String.valueOf( flag << 2);
		params[7] = txt;

		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}


    /**
	 * Creates query to retrieve active user
	 */
	public static Bundle buildActiveUser(String userName, String passwordHash) {

		Bundle res = null;
		res = new Bundle();
		// The credentials are stored as their own Bundle keys, and no parameters array is built.
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.userInfoQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/user/");
		res.putString("com.pv.twonkyvideo.method", "activeUser");
		res.putString("com.pv.twonkyvideo.username", userName);
		res.putString("com.pv.twonkyvideo.password", passwordHash);
		return res;
	}

	/**
	 * Creates DLNA getRenderers query
	 */
	public static Bundle buildGetRenderers() {

		Bundle res = null;
		res = new Bundle();
		// DLNA queries carry no service key, so the method alone separates getRenderers,
		// getServers and getVideos.
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.dlnaQuery");
		res.putString("com.pv.twonkyvideo.method", "getRenderers");
		return res;
	}

	/**
	 * Creates DLNA getServers query
	 */
	public static Bundle buildGetServers() {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.dlnaQuery");
		res.putString("com.pv.twonkyvideo.method", "getServers");
		return res;
	}

	/**
	 * Creates DLNA getVideos query
	 */
	public static Bundle buildGetVideos(String server, String itemID) {

		String msgServer = "server: " + server;
		String msgItemID = "bookmark: " + itemID;

		Bundle res = null;
		res = new Bundle();
		// server and itemID go into their own keys rather than a parameters array.
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.dlnaQuery");
		res.putString("com.pv.twonkyvideo.method", "getVideos");
		res.putString("com.pv.twonkyvideo.server", server);
		res.putString("com.pv.twonkyvideo.itemId", itemID);
		return res;
	}

	/**
	 * Creates term search query on a server
	 */
	public static Bundle buildServerTermSearch(String server, String serverID) {

		Bundle res = new Bundle();

		String  msgServer = "server: " + server;
		String  msgServerID = "searchKey: " + serverID;

		// Only queryType, server and searchKey are set, with no service or method. This differs
		// from the termSearch builders that use termSearchBase.
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.termSearchQuery");
		res.putString("com.pv.twonkyvideo.server", server);
		res.putString("com.pv.twonkyvideo.searchKey", serverID);

		return res;
	}

	/**
	 * Creates SmartlistDetails
	 */
	public static Bundle buildSmartlistDetails(String videoID) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.smartlistDetailsQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "smartlistDetails");
		String[] params = SmartlistService.smartlistDataParams.clone();

		// Only the last slot is written, so the id lands at the end whatever length the template
		// has.
		params[params.length - 1] = videoID;
		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Creates Incremental search query
	 */
	public static Bundle buildPopularPhraseSearch(String query) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.incrementalSearchQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/search/");
		res.putString("com.pv.twonkyvideo.method", "popularPhraseSearch");

		// The clone keeps QueryParams.queryParams unchanged. Slot 1 receives the typed phrase.
		String[] params = QueryParams.queryParams.clone();

		params[1] = query;

		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Creates Content Search query
	 */
	public static Bundle buildContentSearch(int firstVideo, int amount) {

		// This reuses the getVideos base and only adds a queryType, so it has no service or
		// searchKey.
		Bundle res = buildVideosPage(firstVideo, amount);

		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.contentSearchQuery");

		return res;
	}

	/**
	 * Creates generic search query
	 */
	public static Bundle buildGenericSearch(String query, int firstVideo, int amount) {

		// This is the same as buildContentSearch plus the search text under searchKey.
		Bundle res = buildVideosPage(firstVideo, amount);

		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.genericSearchQuery");
		res.putString("com.pv.twonkyvideo.searchKey", query);

		return res;
	}

	/**
	 * Creates getVideos query base, paged only when both values are valid
	 */
	private static Bundle buildVideosPage(int firstVideo, int amount) {

		// The shared base for content and generic searches sets the method and, when valid, the
		// paging keys. Callers add the queryType.
		Bundle res = new Bundle();

		res.putString("com.pv.twonkyvideo.method", "getVideos");

		// Paging keys are added only for a non-negative start and a positive amount. (0, 20)
		// stores "0" and "20", while (-1, 20) or (5, 0) stores neither, leaving the request
		// unpaged.
		if (firstVideo >= 0 && amount > 0) {

			res.putString("com.pv.twonkyvideo.firstItem", String.valueOf(firstVideo));
			res.putString("com.pv.twonkyvideo.amount", String.valueOf(amount));
		}

		return res;
	}

	/**
	 * Creates Featured Videos browse query
	 */
	public static Bundle buildFeaturedVideos(int startItem, int maxResult) {

		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.featuredQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/videohub/");
		res.putString("com.pv.twonkyvideo.method", "featuredVideos");

		// Slot 1 takes the start and slot 3 the count, both converted to strings.
		String[] params = BrowseParams2.pageParams.clone();

		params[1] = String.valueOf(startItem);
		params[3] = String.valueOf(maxResult);

		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Builds query for getApplicationID Service method
	 */
	public static Bundle buildApplicationId(String appName) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.preferenceQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/userPref/");
		res.putString("com.pv.twonkyvideo.method", "getApplicationID");
		// The preference builders use inline name/value arrays and share one queryType, so the
		// method is what tells them apart.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] { "app_name", appName });

		return res;
	}

	/**
	 * Builds query for getPrefDefinitions Service method
	 */
	public static Bundle buildPrefDefinitions(String prefNames) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.preferenceQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/userPref/");
		res.putString("com.pv.twonkyvideo.method", "getPrefDefinitions");
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] { "pref_names", prefNames });

		return res;
	}

	/**
	 * Builds query for getPrefValues Service method
	 */
	public static Bundle buildPrefValues(String appId, String prefId, String userName) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.preferenceQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/userPref/");
		res.putString("com.pv.twonkyvideo.method", "getPrefValues");
		// A null argument here becomes a null value element beside its name.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] { "app_id", appId, "pref_ids", prefId, "user_name", userName });

		return res;
	}

	/**
	 * Builds query for createPrefValue Service method
	 */
	public static Bundle buildCreatePrefValue(String prefId, String prefValue, String userName) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.preferenceQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/userPref/");
		res.putString("com.pv.twonkyvideo.method", "createPrefValue");
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] { "pref_id", prefId, "pref_value", prefValue, "user_name", userName });

		return res;
	}

	/**
	 * Builds query for updatePrefValue Service method
	 */
	public static Bundle buildUpdatePrefValue(String appId, String prefId, String prefValue, String userName) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.preferenceQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/userPref/");
		res.putString("com.pv.twonkyvideo.method", "updatePrefValue");
		// The order is pref_id, pref_value, app_id, user_name, which differs from the argument
		// order of the method.
		res.putStringArray("com.pv.twonkyvideo.parameters", new String[] { "pref_id", prefId, "pref_value",
		        prefValue, "app_id", appId, "user_name", userName });

		return res;
	}

	/**
	 * Builds query for bookmark create Service method
	 */
	public static Bundle buildBookmarkCreate(String msgItemID, String msgBookmarkTitle, String msgBookmarkType) {

		Bundle res = null;
		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.bookmarkCreateQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/fav/");
		res.putString("com.pv.twonkyvideo.method", "create");

		// Slots 1, 5 and 7 get the item id, title and type, while slot 3 keeps the template value
		// from ITEM_DETAILS_PARAMS.
		String[] params = BrowseParams.ITEM_DETAILS_PARAMS.clone();

		params[1] = msgItemID;
		params[5] = msgBookmarkTitle;
		params[7] = msgBookmarkType;
		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Builds query for bookmark delete Service method
	 */
	public static Bundle buildBookmarkDelete(String msgItemID) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.bookmarkDeleteQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/fav/");
		res.putString("com.pv.twonkyvideo.method", "delete");

		// Only slot 1 changes; the clone keeps IDS_PARAMS intact for later deletes.
		String[] params = BrowseParams.IDS_PARAMS.clone();

		params[1] = msgItemID;
		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Builds query for bookmark find Service method
	 */
	public static Bundle buildBookmarkFind(String msgItemID) {
		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.bookmarkFindQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/fav/");
		res.putString("com.pv.twonkyvideo.method", "find");

		// Both the find and the paged find use method find. This one fills only slot 1 of
		// ITEM_TYPE_PARAMS with the id.
		String[] params = BrowseParams.ITEM_TYPE_PARAMS.clone();

		params[1] = msgItemID;
		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Builds paged query for bookmark find Service method
	 */
	public static Bundle buildBookmarkFindPage(int msgStartItem, int msgMaxItem, String msgBookMarkType,
	        String msgBookMarkId) {

		Bundle res = null;

		res = new Bundle();
		res.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.bookmarkFindQuery");
		res.putString("com.pv.twonkyvideo.service", "/rest/fav/");
		res.putString("com.pv.twonkyvideo.method", "find");

		// Slots 5, 7, 9 and 11 take start, count, type and id, while slots 1 and 3 keep the
		// BROWSE_PARAMS values. For example, (0, 20, ...) writes "0" and "20".
		String[] params = BrowseParams.BROWSE_PARAMS.clone();

		params[5] = String.valueOf(msgStartItem);
		params[7] = String.valueOf(msgMaxItem);
		params[9] = msgBookMarkType;
		params[11] = msgBookMarkId;
		res.putStringArray("com.pv.twonkyvideo.parameters", params);

		return res;
	}

	/**
	 * Builds compatibility / checkForUpdates query
	 */
	public static Bundle buildCheckForUpdates(String release) {

		Bundle result = new Bundle();

		result.putString("com.pv.twonkyvideo.queryType", "com.pv.twonkyvideo.compatibilityQuery");
		result.putString("com.pv.twonkyvideo.service", "/rest/app/");
		result.putString("com.pv.twonkyvideo.method", "checkForUpdates");

        // The clone protects the shared CLIENT_PARAMS; only slot 1 is replaced.
        String[] params = ClientInfoParams.CLIENT_PARAMS.clone();

        String clientId = "TwonkyVideo+Android$%s";
        // release replaces the %s after the dollar sign, so "1.0" is appended to the fixed prefix
        // and a null release appends the text "null".
        params[1] = String.format(clientId, release);
        result.putStringArray("com.pv.twonkyvideo.parameters", params);

        return result;
	}
}
