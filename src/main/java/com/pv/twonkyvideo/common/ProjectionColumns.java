package com.pv.twonkyvideo.common;

/**
 * Defines a list of columns from a search recordset that should be used when 
 * populating a cursor adapter or other view.
 */
public final class ProjectionColumns {

    /**
     * List of columns in a standard search recordset.
     */
    public static final String[] searchColumns = {
        "_id",
        "explicit",
        "serviceName",
        "videoName",
        "score",
        "type",
        "itemTypeId",
        "image",
        "sourceRating",
        "sourceViewCount", 
        "duration", 
        "isContainer",
        "totalHits"
    };

    /**
     * Standard set of columns that should be projected from a video recordset.
     */
    public static final String[] videoColumns = {
    	"_id",
        "resourceId",
        "image",
        "videoName",
        "sourceRating",
        "sourceViewCount", 
        "duration", 
        "description",
        "mediaDate",
        "tag",
        "format", 
        "streamUrl",
        "serviceName"
    };

    /**
     * Projection columns from the preferences
     */
    public static final String[] preferenceColumns = {
    	"_id",
    	"appId",
    	"dataType",
    	"defaultValue",
    	"description",
    	"prefId",
    	"prefName",
    	"appName",
    	"prefValue",
    	"userId"
    };
}
