package com.pv.bitmap.metadata;

/**
 * Specifies how a selection predicate matches a column value to the query
 * target.
 */
public enum MatchMode
{
    /**
     * The column value must equal the match string, ignoring case.
     */
    EQUALS,

    /**
     * The column must contain the match string anywhere.
     */
    CONTAINS,

    /**
     * The column must start with the match string.
     */
    STARTS_WITH,

    /**
     * The column must end with the match string.
     */
    ENDS_WITH,
    
    /**
     * Use RegEx to calculate a match.
     */ 
    REGEX
}
