/*
 * ResultLoader subtype that holds the default parameter templates for smartlist, video, seed and
 * search requests; getCount reports 3. Each array lists alternating key and value strings, so
 * every array has an even length, with a key at index 2k and its value at 2k+1.
 */
package com.pv.twonkyvideo.query;

public final class SmartlistService extends ResultLoader {

    /**
     * Asks for up to 100 items with all data groups; the videoId value is empty in this template.
     */
    public static final String[] defaultVideoParams = {
            "max_items", "100",
            "data_groups", "all",
            "videoId", ""};

    /**
     * Uses the key maxItems with a value of 30, where the other templates use max_items.
     */
    public static final String[] userQueryParams = {
            "maxItems", "30",
            "data_groups", "all"};

    public static final String[] smartlistCreateParams = {
            "name", "",
            "description", "",
            "seeds", "",
            "seedWeights", ""};

    public static final String[] smartlistIdParams = {
            "smartlist_id", ""};

    public static final String[] smartlistItemsParams = {
            "max_items", "",
            "start_item", "",
            "data_groups", "all",
            "smartlist_id", ""};

    public static final String[] smartlistUpdateParams = {
            "name", "",
            "description", "",
            "seeds", "",
            "seedWeights", "",
            "smartlist_id", ""};

    public static final String [] videoNoteParams = {
            "video_id", "",
            "name", "",
            "description", ""};

    public static final String[] searchParams = {
            "name", "",
            "query", ""};

    /**
     * The query value is the literal alias:smartlist followed by a space, with suggest off and a
     * limit of 100 items.
     */
    public static final String[] incrementalParams = {
            "max_items", "100",
            "suggest", "false",
            "query", "alias:smartlist "};

    public static final String [] smartlistDataParams = {
            "data_groups", "all",
            "smartlist_id", ""};

    public static final String [] seedParams = {
            "smartlist_id", "",
            "seed", "",
            "seedWeight", ""};

    public static final String [] seedIdParams = {
            "smartlist_id", "",
            "smartlist_seed_id", ""};

    public static final String [] videoSmartlistParams = {
            "smartlist_id", "",
            "video_id", ""};
    
    @Override
    public final int getCount() {
        return 3;
    }
}
