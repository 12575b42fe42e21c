/*
 * Checks the referral screen against StubBackend using a customer made through ExtraFixture. The
 * first test waits for the customer's code and then checks the bonus texts and the shared referral
 * message. The second test closes one screen while its request hangs, then checks that a new
 * screen whose request fails still shows the code.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.app.extra.ExtraFixture;
import com.app.library.HostUrl;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ReferCustomerActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void showsTheBonusAndTheCustomersCodeAndSharesTheReferralText() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500005", "Kiran");
        ReferCustomerActivity refer = Robolectric.buildActivity(ReferCustomerActivity.class).setup().get();
        TextView code = (TextView) refer.findViewById(R.id.refer_code_tv);
        // The code is filled in after the screen's background request, so the test idles until the
        // view has text.
        StubBackend.idleUntil(() -> code.getText().length() > 0);

        assertEquals(customer.getString("referral_code"), code.getText().toString());
        String offer = ((TextView) refer.findViewById(R.id.refer_offer_tv)).getText().toString();
        // The offer and step texts are matched only by their endings and beginnings, so the
        // surrounding wording can change.
        assertTrue(offer, offer.endsWith("you will get \u20B950 your friend will get \u20B950"));
        String step = ((TextView) refer.findViewById(R.id.step3tv)).getText().toString();
        assertTrue(step, step.startsWith("If they do a recharge of \u20B9500,"));

        // Invite starts an ACTION_SEND intent whose text is the customer's referral_sms, and that
        // text contains the referral code.
        refer.findViewById(R.id.invite_rl).performClick();
        Intent share = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(customer.getString("referral_sms"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(customer.getString("referral_code")));
    }

    @Test
    public void aClosedScreenKeepsNoDialogAndTheCodeShowsWithoutSettings() throws Exception {
        JSONObject customer = ExtraFixture.customer(backend, "9876500006", "Mira");
        // ServerSocket(0) binds a free port that accepts connections but never answers, so
        // requests sent through apiUrl3 hang.
        try (ServerSocket silent = new ServerSocket(0)) {
            HostUrl.apiUrl3 = "http://127.0.0.1:" + silent.getLocalPort() + "/app-api/";
            ActivityController<ReferCustomerActivity> closed = Robolectric.buildActivity(ReferCustomerActivity.class).setup();
            // This is the loading dialog shown during setup, and destroying the activity must
            // leave it hidden.
            Dialog loading = ShadowDialog.getLatestDialog();
            closed.pause().stop().destroy();
            assertFalse(loading.isShowing());

            ReferCustomerActivity refer = Robolectric.buildActivity(ReferCustomerActivity.class).setup().get();
            // Closing the socket makes the second screen's request fail, and the code must still
            // appear.
            silent.close();
            TextView code = (TextView) refer.findViewById(R.id.refer_code_tv);
            StubBackend.idleUntil(() -> code.getText().length() > 0);
            assertEquals(customer.getString("referral_code"), code.getText().toString());
        }
    }
}
