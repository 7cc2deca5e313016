/*
 * Checks the column rules against records built from key and value pairs. ColumnFilter must match
 * each MatchMode without regard to case and let records through when they lack the column or its
 * value. ColumnComparator orders by a "+" or "-" direction, and CompositeComparator breaks ties
 * with a further column.
 */
package com.pv.bitmap.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pv.bitmap.cache.MetadataRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Matching of ColumnFilter and ordering of ColumnComparator and CompositeComparator. */
@RunWith(RobolectricTestRunner.class)
public class ColumnRulesTest {

    /**
     * Pairs alternate key, value; every record gets id 0, since only its values take part.
     */
    private static MetadataRecord record(String... keyValues) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2)
            values.put(keyValues[i], keyValues[i + 1]);
        return new MetadataRecord(0, values);
    }

    @Test
    public void filterMatchesEachModeIgnoringCase() {
        MetadataRecord beach = record("Title", "Beach Walk");
        // EQUALS ignores case but needs the whole value; "beach" is only a prefix and fails.
        assertTrue(new ColumnFilter("Title", MatchMode.EQUALS, "BEACH WALK").matches(beach));
        assertFalse(new ColumnFilter("Title", MatchMode.EQUALS, "beach").matches(beach));
        // CONTAINS matches across the space: "H W" lies inside "Beach Walk".
        assertTrue(new ColumnFilter("Title", MatchMode.CONTAINS, "H W").matches(beach));
        assertTrue(new ColumnFilter("Title", MatchMode.STARTS_WITH, "beach").matches(beach));
        assertFalse(new ColumnFilter("Title", MatchMode.STARTS_WITH, "walk").matches(beach));
        assertTrue(new ColumnFilter("Title", MatchMode.ENDS_WITH, "WALK").matches(beach));
        // A regex must match the whole value.
        assertTrue(new ColumnFilter("Title", MatchMode.REGEX, "b.*k").matches(beach));
        // "beach" matches only the start of the value, so the whole-value rule rejects it.
        assertFalse(new ColumnFilter("Title", MatchMode.REGEX, "beach").matches(beach));
    }

    @Test
    public void filterLetsRecordsWithoutTheColumnOrValuePass() {
        // A missing column and a null value both pass the filter rather than failing it.
        assertTrue(new ColumnFilter("Title", MatchMode.EQUALS, "x").matches(record("Artist", "y")));
        assertTrue(new ColumnFilter("Title", MatchMode.EQUALS, "x").matches(record("Title", null)));
    }

    @Test
    public void comparatorSortsByDirectionWithMissingColumnsLast() {
        MetadataRecord b = record("Title", "b"), a = record("Title", "A"), none = record();
        List<MetadataRecord> list = new ArrayList<MetadataRecord>(Arrays.asList(none, b, a));
        // "+" puts the record without Title after both titled ones; "-" reverses the whole order,
        // so that record comes first.
        Collections.sort(list, new ColumnComparator("Title", "+"));
        assertEquals(Arrays.asList(a, b, none), list);
        Collections.sort(list, new ColumnComparator("Title", "-"));
        assertEquals(Arrays.asList(none, b, a), list);
    }

    @Test
    public void compositeBreaksTiesWithTheNextColumn() {
        MetadataRecord x1 = record("Date", "2020", "Title", "x"), y1 = record("Date", "2020", "Title", "y"),
                z2 = record("Date", "2021", "Title", "z");
        // Date descending puts 2021 first; the two 2020 records tie and are ordered by Title
        // ascending, x before y. toString joins each direction and column with commas.
        CompositeComparator order = new CompositeComparator("Date", "-").thenBy("Title", "+");
        List<MetadataRecord> list = new ArrayList<MetadataRecord>(Arrays.asList(y1, x1, z2));
        Collections.sort(list, order);
        assertEquals(Arrays.asList(z2, x1, y1), list);
        assertEquals("-Date,+Title", order.toString());
    }
}
