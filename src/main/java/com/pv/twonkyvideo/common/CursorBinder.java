package com.pv.twonkyvideo.common;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class used to simplify binding a UI element to a row of information in a
 * cursor recordset.
 */
public final class CursorBinder {

	/**
	 * Populates a UI field in the container view with the specified field from a recordset.
	 * 
	 * @param container
	 *        The view item that acts as the container for this field e.g. TextView or 
	 *        RatingBar.
	 * @param field
	 *        The name of the field to bind.
	 * @param recordset
	 *        The cursor positioned on the row that should be bound.
	 * @param suffix
	 *        An optional string to append to the field value.
	 */
    public static void bindCursorField(View container, String field, 
                                       Cursor recordset, String suffix, Context ctx) {
        if (recordset == null || recordset.isClosed() || recordset.isAfterLast()) {
            return;
        }

        final int fieldIndex = recordset.getColumnIndex(field);

        if (fieldIndex == -1) {
            return;
        }

        String value;

        if ((container instanceof TextView) && !recordset.isNull(fieldIndex)) {

            value = recordset.getString(fieldIndex);
            if (suffix == null) {
                ((TextView) container).setText(value);

                container.setVisibility(View.VISIBLE);
            } else {

                // exclude empty values
                if ((value != null) && !value.equals("")) {

                    if (field.equalsIgnoreCase("sourceViewCount")) {
                        // reformat the view count string
                        final NumberFormat formatter = new DecimalFormat("###,###,###,###");
                        final Integer viewCount = Integer.valueOf(value);
                        value = formatter.format(viewCount);

                        // only show view count if >= 1
                        if (viewCount.intValue() >= 1) {
                            container.setVisibility(View.VISIBLE);
                        }

                    } else if (field.equalsIgnoreCase("mediaDate") ||
                               field.equalsIgnoreCase("timeCreated")) {
                        final String formatted = formatTimestamp(value, ctx);
                        if (formatted != null) {
                            value = formatted;
                        }
                    }

                    ((TextView) container).setText(value + " " + suffix);
                } else {
                    container.setVisibility(View.INVISIBLE);
                }
            }

        } else if ((container instanceof RatingBar) && !recordset.isNull(fieldIndex)) {

            try {
                ((RatingBar) container).setRating(recordset.getFloat(fieldIndex));
            } catch (NumberFormatException ex) {
                ((RatingBar) container).setRating(0);
            }

            container.setVisibility(View.VISIBLE);
        }       
    }
    
    public static void bindTextField(View container, String field, String value, 
    		String suffix, Context ctx) {
        if ((value == null) || !(container instanceof TextView) ) {
            return;
        }
        
        if (suffix == null) {
            ((TextView) container).setText(value);
            container.setVisibility(View.VISIBLE);
        } else {
            // exclude empty values
            if ((value != null) && !value.equals("")) {
                if (field.equalsIgnoreCase("sourceViewCount")) {
                    // reformat the view count string
                    final NumberFormat formatter = new DecimalFormat("###,###,###,###");
                    final Integer viewCount = Integer.valueOf(value);
                    value = formatter.format(viewCount);

                    // only show view count if >= 1
                    if (viewCount.intValue() >= 1) {
                        container.setVisibility(View.VISIBLE);
                    }
                } else if (field.equalsIgnoreCase("mediaDate") ||
                           field.equalsIgnoreCase("timeCreated")) {
                    value = formatTimestamp(value, ctx);
                }
                ((TextView) container).setText(value + " " + suffix);
            } else {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    
    /**
     * Reads a single string value from a field in a data cursor.
     * @param recordset
     *        The cursor positioned on the desired row.
     * @param field
     *        The name of the field whose value should be read.
     * @param ctx
     *        Application context
     * @return The field value.
     */
    public static String readCursorString(Cursor recordset, String field, Context ctx) {
        if (recordset == null) {
            return null;
        }

        final int fieldIndex = recordset.getColumnIndex(field);

        if (fieldIndex == -1) {
            return null;
        }

        String value = recordset.getString(fieldIndex);
        
        if (value != null && field.equalsIgnoreCase("mediaDate")) {
            value = formatTimestamp(value, ctx);
        }        
        
        return value;
    }
    
    /**
     * Extracts the millisecond timestamp following "time" and ":" in the given text
     * and formats it as a date.
     */
    public static String formatTimestamp(String time, Context ctx) {
    	
    	final int startIdx = time.indexOf("time", 0);
    	
    	if (startIdx == -1) {
    		return null;
    	}
    	
    	final int delimIdx = time.indexOf(":", startIdx);
    	
    	if (delimIdx == -1) {
    		return null;
    	}
    	
    	final String temp1 = time.substring(delimIdx+1);
    	final String temp2 = temp1.trim();
    	
    	String timeStr = temp2;
    	int intIdx = 0;
    	
    	for (intIdx = 0; intIdx < temp2.length(); intIdx++) {
    		
    		if (!Character.isDigit(temp2.charAt(intIdx))) {
    			if (intIdx == 0) {
    				return null;
    			}
    			
    			timeStr = temp2.substring(0, intIdx);
    			break;
    		}
    	}
    	
    	final Date timestamp = new Date(new Long(timeStr).longValue());
    	
    	SimpleDateFormat sdf = new SimpleDateFormat(
    			ctx.getString(R.string.str_video_details_date_format));
    	
    	return sdf.format(timestamp);
    }
}
