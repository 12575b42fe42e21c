/*
 * Shows a refer-and-earn screen. On creation it posts the stored customer id, phone and app
 * version to the settings endpoint, saves the returned settings JSON under local_url, then builds
 * the offer text, the steps text and the referral code from preferences. SettingsFetchTask shows a
 * blocking spinner; its onPostExecute calls setReferData, which also attaches the click listeners,
 * so dialling and inviting respond only after the fetch ends. setReferData runs whether or not the
 * fetch succeeded, so earlier stored settings are used when it fails.
 */
package com.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.library.HostUrl;
import com.solteza.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferCustomerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in setReferData, which also registers the listener that reads it, so onClick never
     * sees it unset.
     */
    private TextView referralCodeView;
    private String offerText = "";
    private String stepText = "";
    private String referralCode = "";
    private String refereeBonus;
    private String referrerBonus;
    private String referralThreshold;

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reloaded from the stored login on each invite tap; if parsing fails it keeps its previous
     * value, which is null before the first success.
     */
    private String referralSms;

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Reads CONTACT_US from the stored settings. If that fails, contact stays empty and the
        // dialer still opens. ACTION_DIAL only fills the dialer; it places no call.
        if (viewId == R.id.call_for_assist_tv) {
            String settingsData = prefs.getString("local_url", "");
            String contact = "";

            try {
                JSONObject jsonObject = new JSONObject(settingsData);
                contact = jsonObject.getString("CONTACT_US");


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contact));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (viewId == R.id.invite_rl) {

            try {
                String dataLogin = prefs.getString("user-login", "");
                JSONObject jsonObject = new JSONObject(dataLogin);
                referralSms = jsonObject.getString("referral_sms");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sharing is refused while the code view is empty, which happens when the stored login
            // has no referral_code.
            if (referralCodeView.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter valid referral code", Toast.LENGTH_SHORT).show();
                return;
            }
            // ACTION_SEND with plain text lets the user pick any app that can share text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, referralSms);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        }
    }

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_customer);
        // This does nothing unless a view already has focus.
        hideSoftKeyboard();

        try {
            prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Refer & Earn");

        // Kept in a field so onDestroy can reach its progress dialog.
        settingsFetchTask = new SettingsFetchTask();
        settingsFetchTask.execute();


    }

    private SettingsFetchTask settingsFetchTask;

    @Override
    protected void onDestroy() {
        // A fetch still running when the screen goes keeps no dialog on the destroyed window.
        if (settingsFetchTask.progressDialog != null && settingsFetchTask.progressDialog.isShowing()) {
            settingsFetchTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen rather than moving up a parent chain.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Any missing settings key stops parsing the settings at that point, and the bonus values shown
     * in the text remain null; the referral code is read from the stored login either way.
     */
    public void setReferData() {
        try {
            String localUrl = prefs.getString("local_url", "");
            System.out.println("Setting URLLL    " + localUrl);
            JSONObject setting = new JSONObject(localUrl);
            refereeBonus = setting.getString("REFEREE_BONUS");
            referrerBonus = setting.getString("REFERRER_BONUS");
            referralThreshold = setting.getString("REFERRAL_THRESHOLD_VALUE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read separately from the settings, so a bad settings string still leaves the referral
        // code readable.
        try {
            String dataLogin = prefs.getString("user-login", "");
            JSONObject jsonObject = new JSONObject(dataLogin);
            referralCode = jsonObject.getString("referral_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With REFERRER_BONUS "100" and REFEREE_BONUS "50" this reads "…you will get ₹100 your
        // friend will get ₹50". A null value appears as the text "null".
        offerText = "Invite your friends by sharing your referral code to download your app & you will get ₹" + referrerBonus + " your friend will get ₹" + refereeBonus;
        stepText = "If they do a recharge of ₹" + referralThreshold + ", You will get ₹" + referrerBonus + ", & your friend will get ₹" + refereeBonus + ".";

        TextView referOfferTv = (TextView) findViewById(R.id.refer_offer_tv);
        TextView step3tv = (TextView) findViewById(R.id.step3tv);
        referralCodeView = (TextView) findViewById(R.id.refer_code_tv);
        TextView callForAssist = (TextView) findViewById(R.id.call_for_assist_tv);
        // Listeners are attached only here, after the fetch ends, so taps during the fetch do
        // nothing.
        callForAssist.setOnClickListener(this);
        RelativeLayout inviteLayout = (RelativeLayout) findViewById(R.id.invite_rl);
        inviteLayout.setOnClickListener(this);

        step3tv.setText(stepText);
        referOfferTv.setText(offerText);
        referralCodeView.setText(referralCode);
    }

    /**
     * Refreshes the settings stored under local_url. It writes nothing back to the activity except
     * preferences; its onPostExecute then redraws the screen from them.
     */
    private class SettingsFetchTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String dataLogin = prefs.getString("user-login", "");
                PackageManager packageManager = getPackageManager();
                String versionName = "";

                try {
                    versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;

                    System.out.println("Version NAme     + " + versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                }
                String customerId = "";
                String phoneNumber = "";
                // An empty stored login sends empty customer id and phone instead of failing.
                if (!dataLogin.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(dataLogin);
                    customerId = jsonObject.getString("customer_id");
                    phoneNumber = jsonObject.getString("customer_phn_number");
                }
                HttpClient client = new DefaultHttpClient();

                String url = HostUrl.apiUrl3 + "settings/get-setting";
                HttpPost post = new HttpPost(url);
                System.out.println("api_url-->" + url);
                JSONObject json = new JSONObject();
                json.put("customer_id", customerId);

                json.put("device_version", versionName);
                json.put("device_type", "android");
                json.put("phone", phoneNumber);

                System.out.println("json.tostring////-->" + json);

                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);


                post.setHeader("apikey", "");
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");

                HttpResponse httpResponse = client.execute(post);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                String responseBody = EntityUtils.toString(httpResponse.getEntity());

                System.out.println("responseData---->" + responseBody);
                JSONObject object = new JSONObject(responseBody);


                if (statusCode == 200) {

                    JSONObject meta = object.getJSONObject("meta");

                    // Only HTTP 200 with meta.code 200 overwrites local_url; every other reply
                    // leaves the earlier settings in place.
                    if (meta.getInt("code") == 200) {

                        JSONObject data = object.getJSONObject("data");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("local_url", data.toString());
                        // commit writes synchronously on this worker thread, so the new settings
                        // are stored before onPostExecute calls setReferData.
                        editor.commit();


                    } else {
                        meta.getString("messgae");


                    }
                } else {

                    JSONObject meta = object.getJSONObject("meta");

                    meta.getString("message");


                }


            } catch (Exception e) {

                // Any failure, including a non-JSON reply, leaves the stored settings unchanged,
                // and the screen is still filled from them.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ReferCustomerActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // setReferData looks up and fills views, so it is skipped once the activity has been
            // destroyed.
            if (!isDestroyed()) {
                setReferData();
            }

        }
    }


}
