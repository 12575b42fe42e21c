package com.app.extra;

import android.content.Context;

import com.app.StubBackend;
import com.app.library.HostUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Set-up shared by the tests of the profile hub, preference, vendor, bottles, refer and wallet
 * screens: a signed-in customer with a profile, as the login and profile screens leave it.
 */
public class ExtraFixture {

    /** Signs phone in, saves a profile in location 11 (vendor 1) and stores the reply as user-login. */
    public static JSONObject customer(StubBackend backend, String phone, String name) throws Exception {
        JSONObject login = backend.login(phone);
        JSONObject body = new JSONObject().put("customer_id", login.getString("customer_id"))
                .put("customer_name", name).put("region_id", "1").put("location_id", "11")
                .put("customer_address", "4 Hill Street").put("phone", phone)
                .put("user_id", login.getString("user_id")).put("email_id", name.toLowerCase() + "@mail.example");
        JSONObject reply = backend.call("/app-api/users/users-updated", body.toString(), login.getString("auth_key"));
        store("user-login", reply.getJSONObject("data").toString());
        return reply.getJSONObject("data");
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

    /** Writes to the backend's store as the tests may (wallet credits, gateway state), with parameters. */
    public static void sql(StubBackend backend, String statement, String... params) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "-c",
                "import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.execute(sys.argv[2], sys.argv[3:]); c.commit()",
                backend.db.getPath(), statement));
        command.addAll(Arrays.asList(params));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new AssertionError("sql failed: " + out);
        }
    }

    public static void credit(StubBackend backend, JSONObject customer, String amount, String reason) throws Exception {
        sql(backend, "INSERT INTO wallet(customer_id,amount,type,reason,description,timestamp) VALUES(?,?,'Credit',?,'',datetime('now'))",
                customer.getString("customer_id"), amount, reason);
    }
}
