/*
 * Turns incoming Firebase Cloud Messaging messages into a local notification and a stored
 * notification history. onMessageReceived logs a Mixpanel event, then passes the data map as a
 * string to handleNotification. handleNotification parses a JSON "message" object for title, text
 * and code, appends it with a timestamp to a SharedPreferences array through saveData, and picks
 * from the code which screen the notification opens. The preferences field is set in
 * handleNotification and read by saveData and the code-1003 branch, so saveData needs
 * handleNotification to run first. Parsing, saving and analytics each sit in their own try block,
 * so a failure in one leaves the rest running.
 */
package com.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.library.HostUrl;
import com.app.ordershistroy.OrderHistroy;
import com.app.wallet.Wallet;
import com.solteza.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Project token passed to MixpanelAPI.getInstance for both the received and open events.
     */
    public static final String MIXPANEL_TOKEN_Push = "YOUR_MIXPANEL_TOKEN";
    /**
     * Assigned at the start of each handleNotification call; null until the first message has been
     * handled.
     */
    SharedPreferences preferences;


    /**
     * Only logs the new token: once to logcat, once to standard output, and once more through
     * logToken.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        System.out.println("Refreshed Token   " + token);
        logToken(token);
    }

    private void logToken(String token) {
        System.out.println("Token String    " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        try {
            // Errors are swallowed so that analytics can never stop the notification from being
            // built.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN_Push);
            mixpanel.track("$campaign_received", null);
        } catch (Exception e) {
        }

        // A message with an empty data map (notification only) posts nothing here. The string must
        // parse as JSON with a "message" object, or the title, text and code stay empty.
        if (remoteMessage.getData().size() > 0)
            handleNotification(remoteMessage.getData().toString());

        // Repeats the size check only to log the payload; onDataPayloadReceived has an empty body.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            onDataPayloadReceived();
        }


        // Only logs the body of a notification block; no notification is built from it here.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }




    private void onDataPayloadReceived() {
    }




    private void handleNotification( String payload) {

        String title = "", message = "", code = "";
        System.out.println("Received Notification >>>>>>>>>  "+payload);
        // Stays an empty array, stored as "[]", unless the payload has a product object.
        JSONArray pushNotificationArray = new JSONArray();

        try {
            preferences = getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE);

            JSONObject payloadJson = new JSONObject(payload);
            JSONObject messageJson = payloadJson.getJSONObject("message");

            System.out.println("get Push JSOn  "+payloadJson);
            System.out.println("get Push messageJSon  "+messageJson);
            // The delivered-today push (1003) carries its lines in product.order_details.
            if (messageJson.has("product"))
                pushNotificationArray = messageJson.getJSONObject("product").getJSONArray("order_details");

        } catch (Exception e) {
            e.printStackTrace();

        }


        // Runs before the title is read, so the history entry is stored even if title, message or
        // code is missing.
        try{
            saveData(payload);

        }catch (Exception e){
            e.printStackTrace();
        }
        // Reads the keys in order, so a missing key leaves it and every later field empty. For
        // example, a payload with a title but no "message" key keeps its title, while message and
        // code stay "" and the code falls to the default branch.
        try {
            JSONObject payloadJson = new JSONObject(payload);
            JSONObject messageJson = payloadJson.getJSONObject("message");
            title = messageJson.getString("title");
            message = messageJson.getString("message");
            code = messageJson.getString("code");


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Push Exception Founddd >>>>  ");

        }



        try {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN_Push);
            JSONObject props = new JSONObject();
            props.put("message_id", code);

            mixpanel.track("$app_open", props);
        } catch (Exception e) {
        }



        Intent intent;
        NotificationManager appNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Every branch first clears all of the app's notifications, so at most one is shown. Codes
        // 1001 and 1003 go to SplashActivity, 1004 goes to Wallet, and any other code, including
        // an empty one after a parse failure, goes to OrderHistroy.
        if (code.equals("1001")) {
            appNotificationManager.cancelAll();
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("OpenDilverToday", false);
        } else if (code.equals("1004")) {

            appNotificationManager.cancelAll();
            intent = new Intent(this, Wallet.class);
            intent.putExtra("OpenDilverToday", false);
        } else if (code.equals("1003")) {
            appNotificationManager.cancelAll();
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("OpenDilverToday", true);
            // Stores the flag and the order_details array in preferences alongside the intent
            // extra. A reader of preferences gets the data even when the activity is not started
            // from this intent.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("OpenDilverToday", true);
            editor.putString("OpenDilverTodayData", pushNotificationArray.toString());
            editor.commit();
        } else {
            appNotificationManager.cancelAll();
            intent = new Intent(this, OrderHistroy.class);
            intent.putExtra("OpenDilverToday", false);
        }

        System.out.println("title notification  " + title);

        System.out.println("message notification  " + message);

        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces any
        // existing task of the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_notify)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id of 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build());


    }



    /**
     * Appends the payload's "message" object, stamped with a "time" field in yyyy/MM/dd HH:mm:ss
     * format, to the JSON array kept under push_notification_array. An empty or absent stored
     * string starts a new array.
     */
    public void saveData(String messageBody) {
        int headingCount = preferences.getInt("action_bar_heading_notification",0);
        String notification = preferences.getString("push_notification_array","");
        int count =0;
        try {
            // The count is always 1 here, so the heading counter grows by one per saved message.
            // For example, 4 becomes 5.
            count++;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            SharedPreferences.Editor editor = preferences.edit();

            JSONArray pushArray;
            if(!notification.isEmpty()){
                pushArray = new JSONArray(notification);
                // Throws when the body has no "message" object. The catch then skips the commit,
                // so neither the array nor the counters change.
                JSONObject json = new JSONObject(messageBody);
                JSONObject messageJson = json.getJSONObject("message");
                messageJson.put("time", dateFormat.format(date));
                pushArray.put(messageJson);
            }

            else {
                JSONObject json = new JSONObject(messageBody);
                JSONObject messageJson = json.getJSONObject("message");
                messageJson.put("time", dateFormat.format(date));
                pushArray = new JSONArray();
                pushArray.put(messageJson);
            }

            // count_value is a second counter that also goes up by one for each message saved.
            int countValue = preferences.getInt("count_value",0);
            int countVal = countValue +1;
            editor.putString("push_notification_array",pushArray.toString());
            editor.putInt("count_value", countVal);
            editor.putInt("action_bar_heading_notification", count + headingCount);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Save Exception ");
        }

    }
}
