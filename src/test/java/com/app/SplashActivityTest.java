/*
 * Checks where the splash screen routes at start against StubBackend, with READ_SMS granted before
 * each test. A stored customer login goes home and refreshes the stored wallet balance and
 * settings. A login whose key the backend refuses stops on an Access Denied dialog, and a guest
 * login or no login at all goes to the location screen. launch builds SplashActivity and waits for
 * the screen it starts.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.category.CategoryActivity;
import com.app.library.HostUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    StubBackend backend;
    SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return AppStart.nextScreen(splash);
    }

    @Test
    public void storedLoginOpensHomeWithSettingsAndWalletRefreshed() throws Exception {
        JSONObject customer = backend.login("9876500011");
        // a stale balance in the stored login; the backend knows 250
        prefs.edit().putString("user-login", customer.put("wallet_amount", 0).toString()).commit();
        backend.credit(customer.getString("customer_id"), 250, "Recharge");

        // On the way home the stored login is refreshed, so the wallet reads 250 instead of 0.
        assertEquals(CategoryActivity.class.getName(), launch().getComponent().getClassName());

        JSONObject stored = new JSONObject(prefs.getString("user-login", ""));
        assertEquals(250.0, stored.getDouble("wallet_amount"), 0.001);
        // The settings land in preferences: cron_date holds tomorrow's ISO date, next to the
        // category version and the local_url JSON.
        assertEquals(LocalDate.now().plusDays(1).toString(), prefs.getString("cron_date", ""));
        assertEquals("1", prefs.getString("category_version", ""));
        assertEquals("1800120000", new JSONObject(prefs.getString("local_url", "")).getString("CONTACT_US"));
    }

    @Test
    public void aLoginTheBackendRefusesStopsOnAccessDenied() throws Exception {
        JSONObject customer = backend.login("9876500012");
        // The stored login keeps its ids but carries a key that the backend does not accept.
        prefs.edit().putString("user-login", customer.put("auth_key", "not-a-key").toString()).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The dialog appears only after the backend refuses, so the test idles until it exists,
        // and no next screen is started.
        StubBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Access Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void guestIsSentBackToTheLocationScreen() throws Exception {
        // A guest is stored as customer_id "0" with an empty phone number and an empty key.
        prefs.edit().putString("user-login", new JSONObject().put("customer_id", "0").put("customer_phn_number", "")
                .put("auth_key", "").put("location_id", "11").toString()).commit();
        assertEquals(GetLocationActivity.class.getName(), launch().getComponent().getClassName());
        // a second start with the stored category version still routes on
        prefs.edit().remove("user-login").commit();
        // The stored category_version from the first launch stays while the login is removed, so
        // this covers the no-login path.
        assertEquals(GetLocationActivity.class.getName(), launch().getComponent().getClassName());
    }
}
