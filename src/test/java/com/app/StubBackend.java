package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.library.HostUrl;

import datamodels.PWEStaticDataModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/backend/server.py on a free loopback port with a fresh store and points the app's
 * and the payment kit's base URLs at it, as the host's setting does; plus the waits that the app's AsyncTasks need.
 */
public class StubBackend {

    public final String base;
    public final File db;
    private final Process process;

    private StubBackend(Process process, int port, File db) {
        this.process = process;
        this.base = "http://127.0.0.1:" + port;
        this.db = db;
    }

    public static StubBackend start() throws IOException {
        File db = File.createTempFile("backend", ".sqlite");
        db.delete();
        Process process = new ProcessBuilder("python3", "stubs/backend/server.py", "0", "--db", db.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("LISTENING ")) {
            process.destroy();
            throw new IOException("backend did not start: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        StubBackend backend = new StubBackend(process, Integer.parseInt(line.substring(10).trim()), db);
        HostUrl.apiUrl3 = backend.base + "/app-api/";
        HostUrl.hostUrlNew = backend.base + "/app-api/";
        HostUrl.paymentUrl = backend.base + "/site/";
        PWEStaticDataModel.REST_BASE_URL = backend.base + "/pay";
        PWEStaticDataModel.REST_BASE_URL_TEST = backend.base + "/pay";
        return backend;
    }

    public void stop() {
        process.destroy();
        db.delete();
    }

    /** A call to the backend as a test reads it back: GET when body is null, else a JSON POST. */
    public JSONObject call(String path, String body, String authKey) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
        if (authKey != null) {
            connection.setRequestProperty("Auth-Key", authKey);
        }
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (InputStream stream = in) {
            return new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The last OTP the backend "sent" to phone, read from its outbox. */
    public String lastOtp(String phone) throws Exception {
        JSONArray sms = call("/stub/outbox", null, null).getJSONArray("sms");
        for (int i = sms.length() - 1; i >= 0; i--) {
            if (sms.getJSONObject(i).getString("phone").equals(phone)) {
                return sms.getJSONObject(i).getString("otp");
            }
        }
        return null;
    }

    /**
     * Signs a customer in as the login screens do (otp-generate, then otp-verify with the OTP from
     * the outbox), stores the customer as user-login and returns it; for tests of the screens
     * behind the login.
     */
    public JSONObject login(String phone) throws Exception {
        JSONObject customer = call("/app-api/users/otp-generate",
                new JSONObject().put("phone", phone).put("device_type", "android").toString(), null).getJSONObject("data");
        JSONObject verified = call("/app-api/users/otp-verify",
                new JSONObject().put("phone", phone).put("otp", lastOtp(phone)).toString(),
                customer.getString("auth_key")).getJSONObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).edit()
                .putString("user-login", verified.toString()).commit();
        return verified;
    }

    /**
     * A signed-in customer with a profile at location 11 (region 1), saved through users-updated as
     * the profile form saves it, and stored as user-login.
     */
    public JSONObject customer(String phone, String name, String email) throws Exception {
        JSONObject login = login(phone);
        JSONObject body = new JSONObject().put("customer_id", login.getString("customer_id"))
                .put("customer_name", name).put("region_id", "1").put("location_id", "11")
                .put("customer_address", "4 Hill Street").put("phone", phone)
                .put("user_id", login.getString("user_id")).put("email_id", email);
        JSONObject customer = call("/app-api/users/users-updated", body.toString(), login.getString("auth_key")).getJSONObject("data");
        RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).edit()
                .putString("user-login", customer.toString()).commit();
        return customer;
    }

    /**
     * Runs SQL on the backend's store with python3's sqlite3, values as parameters, and returns the
     * rows; tests write the store this way where the app has no call for it (wallet credits made
     * outside the app, the gateway's paid mode, past dates).
     */
    public JSONArray sql(String statement, Object... params) throws Exception {
        String script = "import sqlite3,json,sys\ndb=sqlite3.connect(sys.argv[1])\n"
                + "rows=db.execute(sys.argv[2], json.loads(sys.argv[3])).fetchall()\ndb.commit()\nprint(json.dumps(rows))\n";
        Process p = new ProcessBuilder("python3", "-c", script, db.getPath(), statement, new JSONArray(Arrays.asList(params)).toString())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new AssertionError("sql failed: " + out);
        }
        return new JSONArray(out.trim());
    }

    /** A wallet credit made outside the app (a cash collection, say), written to the store. */
    public void credit(String customerId, double amount, String reason) throws Exception {
        sql("INSERT INTO wallet(customer_id,amount,type,reason,description,timestamp) VALUES(?,?,'Credit',?,'',datetime('now'))",
                customerId, amount, reason);
    }

    /** Runs the main looper until condition holds, letting background tasks reach the backend. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
