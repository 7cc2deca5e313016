/*
 * Chains column comparators so each later column only breaks ties left by the earlier ones, in the
 * order given to the constructor and to thenBy. compare walks that list and returns the first
 * non-zero result, and toString joins each column's text with commas.
 */
package com.pv.bitmap.metadata;

import com.pv.bitmap.cache.MetadataRecord;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public final class CompositeComparator implements Comparator
{
    private LinkedList orders;
    
    public CompositeComparator(String column, String sortType)
    {
        orders = new LinkedList();
        orders.add(new ColumnComparator(column, sortType));
    }
    
    public final CompositeComparator thenBy(String column, String sortType)
    {
        orders.add(new ColumnComparator(column, sortType));
        // Returns this so calls can chain: new CompositeComparator("a", "+").thenBy("b", "-")
        // prints as "+a,-b".
        return this;
    }
    
    @Override
    public final int compare(Object item0, Object item1)
    {
        MetadataRecord itemA = (MetadataRecord)item0;
        MetadataRecord itemB = (MetadataRecord)item1;
        int retVal = 0;
     
        for (Iterator i = orders.iterator(); i.hasNext(); )
        {
            ColumnComparator order = (ColumnComparator)i.next();
            retVal = order.compareColumn(itemA, itemB);
            // Zero means the records tie on this column, so the next column decides; if every
            // column ties, 0 is returned.
            if (retVal != 0)
            {
                // This is our best order based on direction.
                return retVal;
            }
        }
        
        // If we get to here then all comparisons yield a zero order.
        return retVal;
    }
    
    @Override
    public final String toString()
    {
        String retVal = new String();
        for (Iterator i = orders.iterator(); i.hasNext(); )
        {
            ColumnComparator order = (ColumnComparator)i.next();
            if (retVal.length() > 0)
            {
                retVal += ",";
            }
            retVal += order.toString();
        }
        
        return retVal;
    }    
}
