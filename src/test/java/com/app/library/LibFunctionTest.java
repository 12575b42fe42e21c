/*
 * Checks two LibFunction helpers, using the application's shared preferences as their storage.
 */
package com.app.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibFunctionTest {

    @Test
    public void addSubscriptionToLocalKeepsOneEntryPerPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LibFunction.addSubscriptionToLocal("1", "11", "2026-12-20", context);
        LibFunction.addSubscriptionToLocal("2", "21", "2026-12-21", context);
        // Adding package 11 again with a later date replaces its entry and moves it to the end.
        // Two entries are stored: 21 first, then 11 with 2026-12-25.
        LibFunction.addSubscriptionToLocal("1", "11", "2026-12-25", context);

        JSONArray stored = new JSONArray(context.getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE)
                .getString("dialog_product_detail_subscription", ""));
        assertEquals(2, stored.length());
        assertEquals("21", stored.getJSONObject(0).getString("product_package_id"));
        assertEquals("11", stored.getJSONObject(1).getString("product_package_id"));
        assertEquals("2026-12-25", stored.getJSONObject(1).getString("start_date"));
    }

    @Test
    public void getDateRangeOfAnEmptyDateIsEmpty() {
        // An empty start date gives an empty range instead of failing.
        assertEquals(0, LibFunction.getDateRange("", "2026-12-25").size());
    }
}
