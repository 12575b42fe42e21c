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
        JSONObject login = backend.login(phone);
        JSONObject updated = backend.call("/app-api/users/users-updated", new JSONObject()
                .put("customer_id", login.getString("customer_id")).put("phone", phone)
                .put("customer_name", "Asha").put("customer_address", "1 Lane").put("email_id", "")
                .put("region_id", "1").put("location_id", "11").toString(), login.getString("auth_key")).getJSONObject("data");
        prefs().edit().putString("user-login", updated.toString()).commit();
        return updated;
    }

    /** A wallet credit written into the backend's own store (the app's recharge needs the payment gateway). */
    public static void credit(StubBackend backend, String customerId, int amount) throws Exception {
        Process p = new ProcessBuilder("python3", "-c",
                "import sqlite3,sys; d=sqlite3.connect(sys.argv[1]); d.execute(\"INSERT INTO wallet(customer_id,amount,type,reason,description,timestamp) VALUES(?,?,'Credit','Recharge','test','2026-01-01 00:00:00')\", (int(sys.argv[2]), float(sys.argv[3]))); d.commit()",
                backend.db.getPath(), customerId, "" + amount).redirectErrorStream(true).start();
        if (p.waitFor() != 0) {
            throw new AssertionError(new String(p.getInputStream().readAllBytes()));
        }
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
