/*
 * A single test inflates each layout in the app's R.layout class under the app theme. It collects
 * every failure instead of stopping at the first one.
 */
package com.renretia.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping the application in AppTheme lets theme attributes in the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        // Each public field of R.layout holds one layout's resource id, and getInt(null) reads it
        // as a static field.
        for (Field layout : R.layout.class.getFields()) {
            try {
                // Into a parent, as a <merge> layout (item_residemenu) needs one
                inflater.inflate(layout.getInt(null), new LinearLayout(context), true);
            } catch (Exception e) {
                // Failures are gathered so that one run names every broken layout, each with the
                // exception it raised.
                failures.add(layout.getName() + ": " + e);
            }
        }
        // The assertion message lists the failures one per line, and the test passes only when the
        // list is empty.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
