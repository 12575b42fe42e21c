/*
 * Tests the notification list screen, fed through MyFirebaseMessagingServiceTest.push, which
 * stores each notification in the shared-preferences array "push_notification_array". The helper
 * open builds the activity and waits for the adapter to reach the expected row count. The helper
 * messages renders every row through the adapter and joins the message texts with ';', and
 * storedCodes joins the stored "code" values in array order. One test checks newest-first listing
 * and what clicking each kind of row does; the other checks delete, the order after a later push,
 * and clear all.
 */
package com.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.MyFirebaseMessagingServiceTest;
import com.app.StubBackend;
import com.app.library.HostUrl;
import com.app.wallet.Wallet;
import com.solteza.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

    NotificationActivity open(int rows) {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Rows arrive asynchronously, and open(0) is used to wait on an empty list.
        StubBackend.idleUntil(() -> activity.adapter.getCount() == rows);
        return activity;
    }

    String messages(NotificationActivity activity) {
        ListView list = activity.findViewById(R.id.notification_lv);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            // getView with no recycled view renders each row whether or not the list has laid it
            // out, so three rows give text such as "C;B;A;".
            View row = activity.adapter.getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.notification_msg)).getText()).append(';');
        }
        return text.toString();
    }

    /**
     * The stored array is oldest first while the screen is newest first. After the delete below,
     * the array holds "1001;1004;" while the list reads "Third;First;".
     */
    String storedCodes() throws Exception {
        JSONArray saved = new JSONArray(prefs.getString("push_notification_array", ""));
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < saved.length(); i++) {
            codes.append(saved.getJSONObject(i).getString("code")).append(';');
        }
        return codes.toString();
    }

    @Test
    public void pushedNotificationsAreListedNewestFirstAndOpenTheirScreens() {
        MyFirebaseMessagingServiceTest.push("1001", "Welcome aboard");
        MyFirebaseMessagingServiceTest.push(MyFirebaseMessagingServiceTest.DELIVERED);
        MyFirebaseMessagingServiceTest.push("1004", "Wallet recharged");

        NotificationActivity activity = open(3);
        assertEquals("Wallet recharged;Today's order was delivered;Welcome aboard;", messages(activity));
        ListView list = activity.findViewById(R.id.notification_lv);

        list.performItemClick(list, 0, 0);
        // Row 0 is the code 1004 push, which opens the Wallet screen.
        assertEquals(Wallet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("OpenDilverToday", true).commit();
        // With "OpenDilverToday" set, the delivered row opens a dialog listing today's delivered
        // line, and the flag is reset to false.
        list.performItemClick(list, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lines = dialog.findViewById(R.id.del_today_lv);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Fresh Farm Toned Milk", ((TextView) line.findViewById(R.id.product_name)).getText().toString());
        assertEquals("500 ml Pouch", ((TextView) line.findViewById(R.id.product_package)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.our_price)).getText().toString());
        assertFalse(prefs.getBoolean("OpenDilverToday", true));
        dialog.findViewById(R.id.dismis_tv).performClick();
        assertFalse(dialog.isShowing());

        list.performItemClick(list, 2, 2);
        // The code 1001 row starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDeleteKeepsTheOrderAndClearAllEmptiesTheList() throws Exception {
        MyFirebaseMessagingServiceTest.push("1001", "First");
        MyFirebaseMessagingServiceTest.push("1002", "Second");
        MyFirebaseMessagingServiceTest.push("1004", "Third");

        NotificationActivity activity = open(3);
        ListView list = activity.findViewById(R.id.notification_lv);
        // Clicking the cross on the middle row deletes "Second", code 1002.
        activity.adapter.getView(1, null, list).findViewById(R.id.cross_iv).performClick();
        // Two stored entries each contain "code" once, so splitting the stored string on it yields
        // 3 pieces.
        StubBackend.idleUntil(() -> prefs.getString("push_notification_array", "").split("code").length == 3);
        assertEquals("Third;First;", messages(activity));
        assertEquals("1001;1004;", storedCodes());

        // A later push still lands on top, and reopening shows the same order.
        MyFirebaseMessagingServiceTest.push("1001", "Fourth");
        assertEquals("Fourth;Third;First;", messages(open(3)));

        NotificationActivity reopened = open(3);
        shadowOf(reopened).clickMenuItem(R.id.clear_all);
        // Clear all leaves an empty string stored rather than removing the key, empties the list
        // and shows the no-data view. A newly opened screen also has 0 rows.
        assertEquals("", prefs.getString("push_notification_array", null));
        assertEquals(0, ((ListView) reopened.findViewById(R.id.notification_lv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.VISIBLE, open(0).findViewById(R.id.no_data).getVisibility());
    }
}
