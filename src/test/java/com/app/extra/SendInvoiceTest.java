/*
 * Drives the invoice-sending activity under Robolectric against a StubBackend that is started
 * before each test and stopped after it. Each test builds the screen from an intent that holds the
 * order id under "data" and the order JSON under "single_json". It then clicks the send control,
 * waits for the resulting AlertDialog and compares the dialog's message with the mail the backend
 * holds in "/stub/outbox". The first test covers the prefilled fields, the two address errors that
 * send nothing, one successful send and the OK button finishing the screen. The second covers a
 * backend refusal that leaves the screen open.
 */
package com.app.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.StubBackend;
import com.app.ordershistroy.OrderFixtures;
import com.solteza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendInvoiceTest {

    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void invoiceGoesOnlyToAValidAddressAndIsStoredInTheOutbox() throws Exception {
        OrderFixtures fx = new OrderFixtures(backend, "9876500003", "asha@example.com");
        // The fixture customer gets this email, which the screen must prefill. The order is three
        // days ahead with two of package 1001, and the screen shows its id after "#".
        String id = fx.placeOrder(3, "1001", "2");
        Intent intent = new Intent().putExtra("data", id).putExtra("single_json", fx.order(id).toString());
        SendInvoice activity = Robolectric.buildActivity(SendInvoice.class, intent).setup().get();

        EditText email = activity.findViewById(R.id.email_edt);
        assertEquals("asha@example.com", email.getText().toString());
        assertEquals("#" + id, ((TextView) activity.findViewById(R.id.order_id)).getText().toString());
        assertEquals("4 Hill Street, Green Park, Block A", ((TextView) activity.findViewById(R.id.location)).getText().toString());

        email.setText("");
        activity.findViewById(R.id.send_invoice_ll).performClick();
        assertEquals("Email is empty", email.getError().toString());
        email.setText("asha@example");
        activity.findViewById(R.id.send_invoice_ll).performClick();
        assertEquals("Invalid email id", email.getError().toString());
        // Neither rejected click may reach the backend, so the outbox is still empty after both
        // errors.
        assertEquals(0, backend.call("/stub/outbox", null, null).getJSONArray("mail").length());

        email.setText("billing@example.org");
        activity.findViewById(R.id.send_invoice_ll).performClick();
        // Sending completes asynchronously, so the main looper is run until an AlertDialog is the
        // latest dialog and is showing. Reading it straight after the click would find none.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invoice Sent Successfully", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Exactly one mail is expected, addressed to the address typed last rather than the
        // prefilled one.
        JSONArray mail = backend.call("/stub/outbox", null, null).getJSONArray("mail");
        assertEquals(1, mail.length());
        JSONObject sent = mail.getJSONObject(0);
        assertEquals("billing@example.org", sent.getString("to"));
        assertTrue(sent.getString("subject").contains("#" + id));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusalFromTheBackendIsShownAsAnError() throws Exception {
        new OrderFixtures(backend, "9876500004", "");
        // No order is placed, so id 999 is unknown to the backend, and "{}" checks that the screen
        // opens with an empty order object.
        Intent intent = new Intent().putExtra("data", "999").putExtra("single_json", "{}");
        SendInvoice activity = Robolectric.buildActivity(SendInvoice.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.email_edt)).setText("asha@example.com");
        activity.findViewById(R.id.send_invoice_ll).performClick();
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Order not found", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, backend.call("/stub/outbox", null, null).getJSONArray("mail").length());
        // Unlike the success path, OK here only closes the dialog and the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
