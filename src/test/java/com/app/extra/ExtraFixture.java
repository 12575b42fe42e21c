package com.app.extra;

import android.content.Context;

import com.app.StubBackend;
import com.app.library.HostUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;


/**
 * Set-up shared by the tests of the profile hub, preference, vendor, bottles, refer and wallet
 * screens: a signed-in customer with a profile, as the login and profile screens leave it.
 */
public class ExtraFixture {

    /** Signs phone in with a profile in location 11 (vendor 1), stored as user-login. */
    public static JSONObject customer(StubBackend backend, String phone, String name) throws Exception {
        return backend.customer(phone, name, name.toLowerCase() + "@mail.example");
    }

    public static void store(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /** Places an order through the backend: one-time bottles of package 1002 and a daily subscription of one. */
    public static JSONObject placeOrder(StubBackend backend, JSONObject customer, int quantity) throws Exception {
        JSONObject entry = new JSONObject().put("package", "1002").put("quantity", String.valueOf(quantity))
                .put("subscription", true).put("weekly", true).put("alternate", false);
        for (String day : new String[]{"sDay", "mDay", "tDay", "wDay", "thDay", "fDay", "satDay"}) {
            entry.put(day, "1");
        }
        JSONObject body = new JSONObject().put("customer_id", customer.getString("customer_id"))
                .put("cart", new JSONArray().put(entry));
        return backend.call("/app-api/orders/place-order", body.toString(), customer.getString("auth_key"));
    }
}
