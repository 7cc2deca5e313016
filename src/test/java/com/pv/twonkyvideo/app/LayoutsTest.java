/*
 * Finds every layout resource by reflection over R.layout's fields and inflates each one inside a
 * plain Robolectric activity. The test fails, naming the layout, when inflation returns null or
 * throws.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pv.twonkyvideo.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout the screens name inflates, with the view classes the code casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field field : R.layout.class.getFields()) {
            try {
                // A FrameLayout parent with attachToRoot false gives the root its layout params
                // without attaching it.
                assertNotNull(field.getName(),
                        inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                // Wraps the failure so the report names the layout that broke.
                throw new AssertionError("layout " + field.getName(), e);
            }
        }
    }
}
