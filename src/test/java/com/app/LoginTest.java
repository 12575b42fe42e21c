/*
 * Drives the phone-and-OTP login end to end against StubBackend, which is started before each test
 * and stopped after it. The helpers walk from the location screen's login link to the phone
 * screen, and then, after a number is submitted, to the OTP screen. Each test reads the issued OTP
 * from the backend. It checks where each screen leads through the intents it starts and inspects
 * the login JSON saved under "user-login" in the app's preferences. The cases are a new number
 * reaching the profile form, a known customer going straight home, a return to the caller when
 * login-flow is set, and refusals of empty input and wrong codes.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.category.CategoryActivity;
import com.app.library.HostUrl;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by phone and OTP, from the location screen's link to the profile form and home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    StubBackend backend;
    /**
     * The app's preference file named by HostUrl.prefName; the stored login is read from it.
     */
    SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a fresh backend, and the OTPs and customer records below come from it.
        backend = StubBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Opens the phone screen the way a person would, from the location screen's login link, and
     * checks that the screen is told it came from "location".
     */
    private PhoneNumber phoneScreen() {
        GetLocationActivity location = Robolectric.buildActivity(GetLocationActivity.class).setup().get();
        location.findViewById(R.id.tv_login).performClick();
        Intent next = shadowOf(location).getNextStartedActivity();
        assertEquals("location", next.getStringExtra("navigate_from"));
        PhoneNumber login = Robolectric.buildActivity(PhoneNumber.class, next).setup().get();
        // the phone number hint picker of Play services, which the person leaves unanswered
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(login).getNextStartedActivity().getAction());
        return login;
    }

    /**
     * Types the number and submits it, then waits through AppStart.nextScreen because sending the
     * OTP runs as background work; the OTP screen must echo the number in its info line.
     */
    private OtpActivity otpScreen(String phone) {
        PhoneNumber login = phoneScreen();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.button2).performClick();
        Intent next = AppStart.nextScreen(login);
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, next).setup().get();
        assertEquals("Enter the OTP sent to " + phone, ((TextView) otp.findViewById(R.id.otp_info)).getText().toString());
        return otp;
    }

    @Test
    public void newNumberGoesThroughOtpAndProfileToHome() throws Exception {
        // The code comes from the backend's record of the last OTP for this number, so no fixed
        // value is needed.
        OtpActivity otp = otpScreen("9876500001");
        ((EditText) otp.findViewById(R.id.otp)).setText(backend.lastOtp("9876500001"));
        otp.findViewById(R.id.btn_verify).performClick();
        Intent next = AppStart.nextScreen(otp);
        // An unknown number has no profile yet, so verification leads to the profile form with the
        // user JSON in the data-user extra.
        assertEquals(UserDetailCopy.class.getName(), next.getComponent().getClassName());
        assertEquals("9876500001", new JSONObject(next.getStringExtra("data-user")).getString("customer_phn_number"));

        // left with the up arrow: not stored as a login, so the next start asks for the location
        UserDetailCopy left = Robolectric.buildActivity(UserDetailCopy.class, next).setup().get();
        // The up arrow finishes the form before anything is saved, so user-login stays empty.
        shadowOf(left).clickMenuItem(android.R.id.home);
        assertTrue(left.isFinishing());
        assertEquals("", prefs.getString("user-login", ""));
        // With READ_SMS granted and no stored login, the splash screen sends the person to the
        // location screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_SMS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GetLocationActivity.class.getName(), AppStart.nextScreen(splash).getComponent().getClassName());

        // A second form is built from the same intent so that the profile can be finished this
        // time.
        UserDetailCopy form = Robolectric.buildActivity(UserDetailCopy.class, next).setup().get();
        Spinner location = form.findViewById(R.id.location);
        // The location spinner fills from the backend asynchronously, so the form is submitted
        // only once it has entries.
        StubBackend.idleUntil(() -> location.getAdapter() != null && location.getAdapter().getCount() > 0);
        ((EditText) form.findViewById(R.id.name)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.locality)).setText("12 Lake Road");
        form.findViewById(R.id.button2).performClick();
        next = AppStart.nextScreen(form);
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());

        JSONObject customer = new JSONObject(prefs.getString("user-login", ""));
        assertEquals("Asha Rao", customer.getString("customer_name"));
        assertEquals("11", customer.getString("location_id"));
        // The server's copy is fetched with the stored auth_key, which shows the address reached
        // the backend and not only the local preferences.
        JSONObject onServer = backend.call("/app-api/customers/get-customer-by-phone?phone=9876500001", null,
                customer.getString("auth_key")).getJSONObject("data");
        assertEquals("12 Lake Road", onServer.getString("customer_address"));
    }

    @Test
    public void knownCustomerGoesHomeAndReturnsWhenLoginFlowIsSet() throws Exception {
        // The customer is logged in and given a full profile directly through the backend. The
        // app's preferences are then wiped so that the app itself holds no login.
        JSONObject known = backend.login("9876500002");
        backend.call("/app-api/users/users-updated", new JSONObject().put("customer_id", known.getString("customer_id"))
                .put("customer_name", "Ravi").put("customer_address", "3 Hill St").put("region_id", "1")
                .put("location_id", "11").put("phone", "9876500002").toString(), null);
        // commit() writes synchronously, so the cleared state is in place before any screen reads
        // it.
        prefs.edit().clear().commit();

        OtpActivity otp = otpScreen("9876500002");
        ((EditText) otp.findViewById(R.id.otp)).setText(backend.lastOtp("9876500002"));
        otp.findViewById(R.id.btn_verify).performClick();
        Intent next = AppStart.nextScreen(otp);
        // A known profile lets verification skip the form and land on home, storing the customer
        // record.
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ravi", new JSONObject(prefs.getString("user-login", "")).getString("customer_name"));

        // a login asked for by another screen (login-flow) returns there
        String data = backend.call("/app-api/users/otp-generate", new JSONObject().put("phone", "9876500002").toString(), null)
                .getJSONObject("data").toString();
        // The OTP screen is built directly with the extras a calling screen would pass: the
        // otp-generate response as dataCustomer, its auth_key, and login-flow set. That
        // otp-generate call also issued the new OTP that lastOtp reads.
        Intent intent = new Intent().putExtra("dataCustomer", data)
                .putExtra("auth_key", new JSONObject(data).getString("auth_key")).putExtra("login-flow", true);
        OtpActivity again = Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.otp)).setText(backend.lastOtp("9876500002"));
        again.findViewById(R.id.btn_verify).performClick();
        // With login-flow the screen finishes back to its caller, so the test waits on isFinishing
        // and expects no started screen.
        StubBackend.idleUntil(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void profileFormWithoutRegionsStillChecksItsFields() throws Exception {
        // Logs in through the backend and opens the form as though it came from the OTP screen.
        JSONObject customer = backend.login("9876500005");
        Intent intent = new Intent().putExtra("data-user", customer.toString()).putExtra("screen", "OtpActivity");
        // apiUrl3 is redirected to an /offline/ path of the backend before the form is built, so
        // the form's requests through it go there.
        HostUrl.apiUrl3 = backend.base + "/offline/";
        UserDetailCopy form = Robolectric.buildActivity(UserDetailCopy.class, intent).setup().get();
        // The form shows a loading dialog while it loads, and submit is pressed only after that
        // dialog closes.
        StubBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.button2).performClick();
        // Even in that state, submitting with an empty name is refused with a field error.
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.name)).getError().toString());
    }

    @Test
    public void emptyNumberAndWrongOtpAreRefused() throws Exception {
        PhoneNumber login = phoneScreen();
        // Submitting with no number sets an error and starts nothing.
        login.findViewById(R.id.button2).performClick();
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.phone_number)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        OtpActivity otp = otpScreen("9876500003");
        String right = backend.lastOtp("9876500003");
        ((EditText) otp.findViewById(R.id.otp)).setText(right.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.btn_verify).performClick();
        // The refusal comes only after the backend answers, as an AlertDialog whose message view
        // is read below.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid OTP", message.getText().toString());
        assertNull(shadowOf(otp).getNextStartedActivity());
        // A refused OTP stores no login.
        assertEquals("", prefs.getString("user-login", ""));

        // resending gives a new OTP that then passes
        otp.findViewById(R.id.tv_resend).performClick();
        // The toast marks the resend as done, after which lastOtp returns the newly issued code.
        StubBackend.idleUntil(() -> "OTP sent again".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.otp)).setText(backend.lastOtp("9876500003"));
        otp.findViewById(R.id.btn_verify).performClick();
        Intent next = AppStart.nextScreen(otp);
        assertEquals(UserDetailCopy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("data-user").contains("9876500003"));

        // changing the number goes back to the phone screen with the number filled in
        OtpActivity change = otpScreen("9876500004");
        // Change number reopens the phone screen with the number prefilled and closes the OTP
        // screen, as shown by navigate_from "otp" and isFinishing.
        change.findViewById(R.id.tv_change_number).performClick();
        next = shadowOf(change).getNextStartedActivity();
        assertEquals(PhoneNumber.class.getName(), next.getComponent().getClassName());
        assertEquals("otp", next.getStringExtra("navigate_from"));
        assertEquals("9876500004", next.getStringExtra("customer_phn_number"));
        assertTrue(change.isFinishing());
    }

}
