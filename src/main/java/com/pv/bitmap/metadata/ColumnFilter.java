package com.pv.bitmap.metadata;

import com.pv.bitmap.cache.MetadataRecord;

/**
 * Tests a metadata item's column value against a target string, using a
 * given match mode.
 */
public final class ColumnFilter
{
    private String            column;
    private String            value;
    private MatchMode         mode;
    private boolean           matchOutcome;
    private boolean           fallback;

    /**
     * Creates a new column query from the specified column name, match mode
     * and match value.
     * 
     * @param _ColumnName
     * @param _Mode
     * @param _Value
     */
    public ColumnFilter(final String _ColumnName, final MatchMode _Mode,
            final String _Value)
    {
        super();
        column = _ColumnName;
        value = _Value;
        mode = _Mode;
        // With matchOutcome true, each test result is returned as is. False would invert every
        // match.
        matchOutcome = true;
        // With fallback true, records lacking the column pass the filter.
        fallback = true;
    }

    /**
     * Returns an indication of whether a metadata item satisfies this column
     * filter.
     * 
     * @param _Item
     * 
     * @return A Boolean; true if the this filter matches the metadata item for
     *         the given parameters.
     */
    public final boolean matches(final MetadataRecord _Item)
    {
        String n;

        // Comparison is case-insensitive because both the column value and the match string are
        // lower-cased before each test.
        if (_Item.hasKey(column))
        {
            // The column key resolves to a valid metadata property. If that
            // value is not null, compare the value with our reference, using
            // the relevant match type:
            n = _Item.getString(column);
            if (n != null)
            {
                n = n.toLowerCase();
                switch (mode)
                {
                case EQUALS:
                    // For example, "Beach" equals "BEACH".
                    return (n.equals(value.toLowerCase())) ? matchOutcome
                            : !matchOutcome;

                case CONTAINS:
                    return (n.contains(value.toLowerCase())) ? matchOutcome
                            : !matchOutcome;

                case STARTS_WITH:
                    return (n.startsWith(value.toLowerCase())) ? matchOutcome
                            : !matchOutcome;

                case ENDS_WITH:
                    return (n.endsWith(value.toLowerCase())) ? matchOutcome
                            : !matchOutcome;

                case REGEX:
                    // String.matches requires the whole value to match the pattern, not just a
                    // substring of it.
                    return (n.matches(value.toLowerCase())) ? matchOutcome
                            : !matchOutcome;
                }
            }
        }

        // Got to here because there's been no name key found or we haven't
        // been able to perform a match. We return the fallback for
        // "inconclusive" results.
        return fallback;
    }
}
