/*
 * Checks the text Query.toString writes from a property, an operator and a value: text operators
 * and "=" get the value in double quotes, "!=" with true and ">" leave it bare, and a missing
 * value or property cuts the text short.
 */
package com.pv.d.context;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The search text that Query, QueryClause and QueryTerm write for the control point. */
public class QueryTest {

    @Test
    public void quotesTextOperatorsAndComparedValues() {
        assertEquals("dc:title contains \"beach\"", new Query("dc:title", "contains", "beach").toString());
        assertEquals("upnp:class derivedfrom \"object.item.videoItem\"",
                new Query("upnp:class", "derivedfrom", "object.item.videoItem").toString());
        assertEquals("x = \"5\"", new Query("x", "=", "5").toString());
    }

    @Test
    public void leavesBooleansAndOtherOperatorsBare() {
        assertEquals("x != true", new Query("x", "!=", "true").toString());
        assertEquals("size > 10", new Query("size", ">", "10").toString());
    }

    @Test
    public void writesOnlyThePropertyWhenOperatorOrValueIsMissing() {
        assertEquals("dc:title", new Query("dc:title", "contains", null).toString());
        // A null property gives an empty string even with operator and value set, while a null
        // value still keeps the property.
        assertEquals("", new Query(null, "contains", "beach").toString());
    }
}
