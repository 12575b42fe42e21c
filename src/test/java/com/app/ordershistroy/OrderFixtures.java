package com.app.ordershistroy;

import com.app.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A signed-in customer with an address, wallet money and orders placed through the backend. */
public class OrderFixtures {

    final StubBackend backend;
    public final JSONObject customer;

    public OrderFixtures(StubBackend backend, String phone, String email) throws Exception {
        this.backend = backend;
        customer = backend.customer(phone, "Asha", email);
        backend.credit(customer.getString("customer_id"), 5000, "Recharge");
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
        backend.sql("UPDATE orders SET delivery_date=date(delivery_date,?) WHERE order_id=?", shift, orderId);
        backend.sql("UPDATE subscription SET start_date=date(start_date,?), end_date=date(end_date,?) WHERE order_id=?",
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
}
