/*
 * Lets a horizontal fling change the weight of the checked tag. A left-to-right fling raises it by
 * minWeight up to 1; a right-to-left fling lowers it by minWeight but not below maxWeight. Any
 * change refreshes the list and marks the screen dirty.
 */
package com.pv.twonkyvideo.app;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pv.twonkyvideo.R;

final class TagCloudGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TagCloudScreen screen;

    TagCloudGestureListener(TagCloudScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int position = screen.listView.getCheckedItemPosition();
        // Nothing changes when no row is checked (-1) or when the fling is mostly vertical.
        if (position != -1) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                float weightChangeValue = screen.tagWeights[position];
                if (e1.getX() < e2.getX()) {
                    weightChangeValue = screen.tagWeights[position] + TagCloudScreen.minWeight;
                    weightChangeValue = Math.min(weightChangeValue, 1);
                } else if (e1.getX() > e2.getX()) {
                    weightChangeValue = screen.tagWeights[position] - TagCloudScreen.minWeight;
                    weightChangeValue = Math.max(weightChangeValue, TagCloudScreen.maxWeight);
                }
                // Float.compare skips the redraw and the dirty flag when clamping left the weight
                // as it was, for example when raising a weight that is already 1.
                if (Float.compare(weightChangeValue, screen.tagWeights[position]) != 0) {
                    screen.tagWeights[position] = weightChangeValue;
                    ListView list = (ListView) screen.findViewById(R.id.list_tag_cloud);
                    list.invalidateViews();
                    screen.dirty = true;
                }
            }
        }
        // Returns false even after a change, so the fling is not reported as consumed.
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
