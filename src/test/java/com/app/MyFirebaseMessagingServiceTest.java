/*
 * Hands push messages to MyFirebaseMessagingService as the host would, each a JSON string under
 * the data key "message". The tests check the notification posted, the screen its tap opens, and
 * what the service saves to the app's preferences. The push helpers build the message and call
 * onMessageReceived on a newly created service. tapTarget reads back the intent wrapped by the
 * posted notification's content intent.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.library.HostUrl;
import com.app.ordershistroy.OrderHistroy;
import com.app.wallet.Wallet;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * A delivery push with code 1003 whose product.order_details holds one order line; the test
     * expects that array to be saved for the delivered-today view.
     */
    public static final String DELIVERED = "{\"title\":\"Delivered\",\"message\":\"Today's order was delivered\",\"code\":\"1003\","
            + "\"product\":{\"order_details\":[{\"quantity\":\"2\",\"product_data\":{\"product_name\":\"Toned Milk\","
            + "\"brand_name\":\"Fresh Farm\",\"product_thumbs\":\"\"},\"package_data\":{\"product_package_name\":\"500 ml Pouch\"}}]}}";

    /** Hands a push to the service as the host does. */
    public static void push(String json) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The builder's argument is the destination; the only payload is the single data entry
        // "message".
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("message", json).build());
    }

    public static String push(String code, String text) {
        // The text is inserted unescaped, so it must not contain quotes or backslashes if the JSON
        // is to stay valid.
        String json = "{\"title\":\"Solteza\",\"message\":\"" + text + "\",\"code\":\"" + code + "\"}";
        push(json);
        return json;
    }

    static Intent tapTarget() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // After every push the test below finds exactly one notification, so each new push
        // replaces the last one rather than adding another.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getNotification(0);
        // contentIntent is a PendingIntent, and Robolectric's shadow exposes the Intent it wraps.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushIsSavedCountedAndOpensTheScreenForItsCode() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

        push("1001", "Welcome aboard");
        assertEquals(SplashActivity.class.getName(), tapTarget().getComponent().getClassName());
        Notification posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Welcome aboard", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        push(DELIVERED);
        Intent delivered = tapTarget();
        assertEquals(SplashActivity.class.getName(), delivered.getComponent().getClassName());
        // The delivery tap carries FLAG_ACTIVITY_NEW_TASK, and the push sets OpenDilverToday and
        // stores the order lines in preferences.
        assertTrue((delivered.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(prefs.getBoolean("OpenDilverToday", false));
        JSONArray lines = new JSONArray(prefs.getString("OpenDilverTodayData", ""));
        assertEquals("Toned Milk", lines.getJSONObject(0).getJSONObject("product_data").getString("product_name"));

        push("1004", "Wallet recharged");
        // Code 1004 opens Wallet and code 1002 opens OrderHistroy.
        assertEquals(Wallet.class.getName(), tapTarget().getComponent().getClassName());
        push("1002", "Your order is confirmed");
        Intent other = tapTarget();
        assertEquals(OrderHistroy.class.getName(), other.getComponent().getClassName());
        // Because the default given here is true, this passes only if the extra is present and
        // false.
        assertFalse(other.getBooleanExtra("OpenDilverToday", true));

        // Each push is appended in arrival order (1001, 1003, 1004, 1002), so index 3 is the last.
        // Each entry is stamped with a time in yyyy/MM/dd HH:mm:ss form.
        JSONArray saved = new JSONArray(prefs.getString("push_notification_array", ""));
        assertEquals(4, saved.length());
        assertEquals("1001", saved.getJSONObject(0).getString("code"));
        assertEquals("1003", saved.getJSONObject(1).getString("code"));
        assertTrue(saved.getJSONObject(1).has("product"));
        assertEquals("1002", saved.getJSONObject(3).getString("code"));
        assertTrue(saved.getJSONObject(3).getString("time").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Both counters rise by one per push and reach 4 after four pushes.
        assertEquals(4, prefs.getInt("count_value", 0));
        assertEquals(4, prefs.getInt("action_bar_heading_notification", 0));
    }

    @Test
    public void aPushWithoutDataPostsNoBlankNotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with no data entries posts nothing, so the manager still holds zero
        // notifications.
        service.onMessageReceived(new RemoteMessage.Builder("x").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
