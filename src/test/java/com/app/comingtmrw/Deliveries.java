package com.app.comingtmrw;

import android.content.Context;

import com.app.StubBackend;
import com.app.library.HostUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

/**
 * Test set-up for the delivery screens: a signed-in customer with a location, wallet credit and
 * orders placed through the backend's own calls, and pref cron_date copied from the settings as
 * SplashActivity does.
 */
public class Deliveries {
    public final StubBackend backend;
    public final String phone;
    public String customerId, authKey;

    public Deliveries(StubBackend backend, String phone) throws Exception {
        this.backend = backend;
        this.phone = phone;
        JSONObject customer = backend.customer(phone, "Asha", "");
        customerId = customer.getString("customer_id");
        authKey = customer.getString("auth_key");
    }

    /** The backend's cron_date (yyyy-MM-dd), stored as pref cron_date. */
    public String storeCronDate() throws Exception {
        String cron = backend.call("/app-api/settings/get-setting", "{}", null).getJSONObject("data").getString("cron_date");
        RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).edit()
                .putString("cron_date", cron).commit();
        return cron;
    }

    /** A wallet credit written to the backend's store, as tests may. */
    public void credit(double amount) throws Exception {
        backend.credit(customerId, amount, "Cash Collection");
    }

    /** Places a one-time line (quantity > 0) or a daily subscription (quantity 0) from date yyyy-MM-dd. */
    public void order(String packageId, String date, int quantity, boolean subscription) throws Exception {
        String shown = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        JSONObject entry = new JSONObject().put("package", packageId).put("date", shown).put("quantity", quantity)
                .put("subscription", subscription).put("weekly", true);
        for (String day : new String[]{"sDay", "mDay", "tDay", "wDay", "thDay", "fDay", "satDay"}) {
            entry.put(day, subscription ? 1 : 0);
        }
        JSONObject reply = backend.call("/app-api/orders/place-order", new JSONObject().put("customer_id", customerId)
                .put("cart", new JSONArray().put(entry)).toString(), authKey);
        if (reply.getJSONObject("meta").getInt("code") != 200) {
            throw new AssertionError(reply.toString());
        }
    }

    /** Signs in again so user-login carries the current wallet balance. */
    public void refreshLogin() throws Exception {
        authKey = backend.login(phone).getString("auth_key");
    }

    /** The backend's rows for one day, as the day list call answers. */
    public JSONArray day(String date) throws Exception {
        return backend.call("/app-api/subscriptions/get-subscriptions-by-customers-id-and-date",
                new JSONObject().put("customer_id", customerId).put("date", date).toString(), authKey)
                .getJSONObject("data").getJSONArray("subscription");
    }

    /** The row of a product in a day's rows, or null. */
    public static JSONObject row(JSONArray rows, String productName) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("product_name").equals(productName)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
