package com.app.ordershistroy;

import android.content.Context;

import com.app.StubBackend;
import com.app.library.HostUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A signed-in customer with an address, wallet money and orders placed through the backend. */
public class OrderFixtures {

    final StubBackend backend;
    public final JSONObject customer;

    public OrderFixtures(StubBackend backend, String phone, String email) throws Exception {
        this.backend = backend;
        JSONObject login = backend.login(phone);
        JSONObject updated = backend.call("/app-api/users/users-updated", new JSONObject()
                .put("customer_id", login.getString("customer_id")).put("customer_name", "Asha")
                .put("region_id", "1").put("location_id", "11").put("customer_address", "House 7")
                .put("phone", phone).put("user_id", login.getString("user_id")).put("email_id", email).toString(),
                login.getString("auth_key")).getJSONObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).edit()
                .putString("user-login", updated.toString()).commit();
        customer = updated;
        sql("INSERT INTO wallet(customer_id,amount,type,reason,description,timestamp) VALUES(?,5000,'Credit','Recharge','test','2026-01-01 00:00:00')",
                customer.getString("customer_id"));
    }

    /** Places one order delivered daysAhead days from today; lines are {package id, quantity} pairs. */
    public String placeOrder(int daysAhead, String... lines) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        String date = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
        JSONArray cart = new JSONArray();
        for (int i = 0; i < lines.length; i += 2) {
            cart.put(new JSONObject().put("package", lines[i]).put("quantity", lines[i + 1])
                    .put("date", date).put("subscription", false));
        }
        JSONObject reply = backend.call("/app-api/orders/place-order", new JSONObject()
                .put("customer_id", customer.getString("customer_id")).put("cart", cart).toString(),
                customer.getString("auth_key"));
        return reply.getJSONObject("data").getString("order_id");
    }

    /** Moves an order back by whole weeks, as if it was delivered then (the backend takes no past dates). */
    public void moveBackWeeks(String orderId, int weeks) throws Exception {
        String shift = "-" + (7 * weeks) + " days";
        sql("UPDATE orders SET delivery_date=date(delivery_date,?) WHERE order_id=?", shift, orderId);
        sql("UPDATE subscription SET start_date=date(start_date,?), end_date=date(end_date,?) WHERE order_id=?",
                shift, shift, orderId);
    }

    /** The order as the backend lists it. */
    public JSONObject order(String orderId) throws Exception {
        for (int page = 0; ; page++) {
            JSONObject reply = backend.call("/app-api/orders/order-by-customer-id?customer_id="
                    + customer.getString("customer_id") + "&page=" + page, null, customer.getString("auth_key"));
            JSONArray data = reply.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getString("order_id").equals(orderId)) {
                    return data.getJSONObject(i);
                }
            }
            if (data.length() == 0) {
                return null;
            }
        }
    }

    private void sql(String statement, String... args) throws Exception {
        String[] command = new String[5 + args.length];
        command[0] = "python3";
        command[1] = "-c";
        command[2] = "import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.execute(sys.argv[2], sys.argv[3:]); c.commit()";
        command[3] = backend.db.getPath();
        command[4] = statement;
        System.arraycopy(args, 0, command, 5, args.length);
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new AssertionError("sqlite write failed: " + statement);
        }
    }
}
