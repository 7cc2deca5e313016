/*
 * A list adapter that shows each tag of the tag cloud screen as a checkable row. It URL-decodes
 * the tag name and sizes the text from the tag's weight.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.pv.twonkyvideo.R;

import java.net.URLDecoder;

final class TagCloudAdapter extends ArrayAdapter {
    final TagCloudScreen screen;
    private final Context context;


    public TagCloudAdapter(TagCloudScreen screen, Context context, String[] values) {
        super(context, R.layout.item_seed_list, R.id.tx_seed_value, values);
        this.screen = screen;
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // A recycled row is reused when given. Inflating with a null parent means the layout
        // root's parameters are not applied.
        rowView = convertView != null
                  ? convertView
                  : LayoutInflater.from(context).inflate(R.layout.item_seed_list, null);
        CheckedTextView tx = (CheckedTextView) rowView.findViewById(R.id.tx_seed_value);
        // Names and weights are read from the screen's arrays by position, not from the adapter's
        // own values, so both arrays must cover every row the list shows.
        tx.setText(URLDecoder.decode((screen.tagNames[position])));
        tx.setTextSize(
                Math.max(screen.tagWeights[position], TagCloudScreen.maxWeight)
                * TagCloudScreen.maxTextSize);
        return rowView;
    }
}
