/*
 * Orders two metadata records by one named column, comparing the values as strings and ignoring
 * case; the result is reversed unless the direction is exactly "+".
 */
package com.pv.bitmap.metadata;

import com.pv.bitmap.cache.MetadataRecord;

import java.util.Comparator;

final class ColumnComparator implements Comparator
{
    private String column;
    private String direction;
    
    @Override
    public final int compare(Object item0, Object item1)
    {
        return compareColumn((MetadataRecord)item0, (MetadataRecord)item1); 
    }
    
    ColumnComparator(String column, String direction)
    {
        this.column = column;
        this.direction = direction;
    }
    
    @Override
    public final String toString()
    {
        // Gives, for example, "+title", the form that CompositeComparator joins with commas.
        return direction + column;
    }
    
    public final int compareColumn(MetadataRecord itemA, MetadataRecord itemB)
    {
        int retVal = 0;
            
        // A "+" direction means we sort ascending.
        if ((itemA != null)&&(itemA.hasKey(column)))
        {
            if ((itemB != null)&&(itemB.hasKey(column)))
            {
                String valueA = itemA.getString(column);
                String valueB = itemB.getString(column);
                // When both records have the column, a null value sorts after a non-null one:
                // valueA null and valueB "x" gives 1 - 0 = 1, and two nulls give 0.
                retVal = ((valueA == null) || (valueB == null))
                        ? ((valueA == null) ? 1 : 0) - ((valueB == null) ? 1 : 0)
                        : valueA.compareToIgnoreCase(valueB);
            }
            else
            {
                retVal = -1;
            }
        }
        else
        {
            // A null record, or one without the column, sorts after a record that has it; two such
            // records compare equal.
            if ((itemB != null)&&(itemB.hasKey(column)))
            {
                retVal = 1;
            }
        }
    
        if (!direction.equals("+"))
        {
            retVal = -retVal;
        }
        
        return retVal;
    }
}
