package com.app.product;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.app.StubBackend;
import com.app.library.HostUrl;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A signed-in customer at a location, and the rows of a list as the screen lays them out. */
public class ProdFixture {

    /** Logs in and sets the profile (location 11, Green Park Block A) through the backend. */
    public static JSONObject customer(StubBackend backend, String phone) throws Exception {
        return backend.customer(phone, "Asha", "");
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
    }

    /** The row at position, after laying the list out at phone size. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
