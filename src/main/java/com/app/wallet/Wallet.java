/*
 * Shows the customer's wallet balance and transaction history, and handles a recharge by online
 * payment or by a cash collection request. onCreate reads the stored login record and starts
 * LoadWalletTask. An online recharge runs in order: CreateTransactionTask gets a transaction and
 * stores its txnid, the payment kit runs, and onActivityResult checks its result. Only a
 * successful payment starts RechargeTask, which credits the wallet by that txnid and reloads the
 * balance and history.
 */
package com.app.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.extra.CashCollection;
import com.app.library.Dialog;
import com.app.library.HostUrl;
import com.app.wallethistroy.WalletHistroyAdapter;
import com.app.wallethistroy.WalletHistroyDetails;
import com.mellalix.payment.kit.PWECouponsActivity;
import com.solteza.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer's prepaid wallet: the balance and the transaction history from the server, and the
 * two ways to recharge it, online through the payment kit or by a cash collection request.
 */
public class Wallet extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Filled from the stored user-login JSON in onCreate; each value stays empty if reading stops
     * at or before it.
     */
    String customerId = "", authKey = "", phoneNumber = "", email = "";
    /**
     * The transaction that the payment kit was started for; the recharge call names it once the kit
     * reports the payment.
     */
    String txnId = "";
    /**
     * Request code of the payment kit's entry screen.
     */
    int paymentRequestCode = 100;

    TextView balanceView, noDataView;
    EditText amountEdit;
    ListView historyList;
    /**
     * Replaced, together with a new adapter, on every successful load.
     */
    ArrayList<WalletHistroyDetails> historyDetails;
    WalletHistroyAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Wallet");

        try {
            prefs = getSharedPreferences(HostUrl.prefName, MODE_PRIVATE);
            // The fields are read in order and getString throws on a missing key, so one absent
            // field leaves that field and all later ones empty.
            JSONObject userLogin = new JSONObject(prefs.getString("user-login", ""));
            customerId = userLogin.getString("customer_id");
            authKey = userLogin.getString("auth_key");
            phoneNumber = userLogin.getString("customer_phn_number");
            email = userLogin.getString("customer_email");
        } catch (Exception e) {
            e.printStackTrace();
        }

        balanceView = (TextView) findViewById(R.id.wallet_balance_tv);
        noDataView = (TextView) findViewById(R.id.no_data);
        amountEdit = (EditText) findViewById(R.id.wallet_amount_edt);
        historyList = (ListView) findViewById(R.id.wallet_histroy_lv);

        Button rechargeOnline = (Button) findViewById(R.id.recharge_online_btn);
        rechargeOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the amount text is sent as entered.
                if (amountEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter Amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed amount is captured now, so edits made while the request runs do not
                // change it.
                new CreateTransactionTask(amountEdit.getText().toString().trim()).execute();
            }
        });

        Button rechargeCash = (Button) findViewById(R.id.recharge_cash_btn);
        rechargeCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter Amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cash path makes no server call here; CashCollection receives the email and
                // amount.
                Intent cash = new Intent(Wallet.this, CashCollection.class);
                cash.putExtra("email", email);
                cash.putExtra("amount", amountEdit.getText().toString().trim());
                startActivity(cash);
            }
        });

        // Restores the txnid before any result from the kit is handled, so a recreated screen can
        // still credit the right transaction.
        if (savedInstanceState != null) {
            txnId = savedInstanceState.getString("txnid", "");
        }
        // The wallet loads on every creation, including after recreation.
        new LoadWalletTask().execute();
    }

    /**
     * Keeps the transaction open in the payment kit, should this screen be recreated before the
     * kit's result comes back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("txnid", txnId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The payment kit hands back the result of the payment screen it ran: "payment_successfull" is
     * the only paid one, and only then is the server asked to credit the wallet, which it does when
     * the gateway has marked the transaction paid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to the superclass.
        if (requestCode != paymentRequestCode) {
            return;
        }
        String result = "";
        // Missing data or a missing result extra leaves the result empty, which falls to the last
        // branch as a failed payment.
        if (data != null && data.getStringExtra("result") != null) {
            result = data.getStringExtra("result");
        }
        if (result.equals("payment_successfull")) {
            new RechargeTask().execute();
        } else if (result.equals("user_cancelled") || result.equals("back_pressed") || result.equals("bank_back_pressed")) {
            Dialog.callDialog("Payment Cancelled", "The transaction was cancelled. Your wallet is not charged.", Wallet.this);
        } else if (result.equals("txn_session_timeout")) {
            Dialog.callDialog("Payment Failed", "The transaction session timed out. Your wallet is not recharged.", Wallet.this);
        } else {
            Dialog.callDialog("Payment Failed", "The payment was not completed. Your wallet is not recharged.", Wallet.this);
        }
    }

    /**
     * Shows an amount without trailing zeros: 150.0 as "150", 150.5 as "150.5".
     */
    String formatAmount(double amount) {
        // Rounds to at most two decimals, so 150.456 shows as "150.46".
        return new DecimalFormat("0.##").format(amount);
    }

    /**
     * Reads the balance (customers/get-customer-by-phone, Wallet_amount) and keeps it in user-login
     * as wallet_amount, then reads the history
     * (wallet/get-wallet-history), newest first.
     */
    private class LoadWalletTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Becomes 1 only after both requests succeed and every history entry has parsed.
         */
        int resultCode = 0;
        String resultMessage = "";
        /**
         * Stays 0 when the server sends a null Wallet_amount.
         */
        double walletAmount = 0;
        /**
         * Filled in the background and handed to the list only in onPostExecute, on the UI thread.
         */
        ArrayList<WalletHistroyDetails> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Wallet.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Looks up the customer by the stored phone number to get the balance.
                HttpGet httpGet = new HttpGet(HostUrl.apiUrl3 + "customers/get-customer-by-phone?phone=" + phoneNumber);
                httpGet.setHeader("Auth-Key", authKey);
                httpGet.addHeader("Accept", "application/json");
                httpGet.addHeader("Content-Type", "application/json");
                HttpResponse response = httpclient.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                JSONObject responseData = new JSONObject(EntityUtils.toString(response.getEntity()));
                JSONObject meta = responseData.getJSONObject("meta");
                // A refusal stops here, before the history is read, and the server's message is
                // shown.
                if (responseCode != 200 || meta.getInt("code") != 200) {
                    resultMessage = meta.getString("message");
                    return null;
                }
                JSONObject data = responseData.getJSONObject("data");
                if (!data.isNull("Wallet_amount")) {
                    walletAmount = data.getDouble("Wallet_amount");
                }
                // Writes the balance back into the stored login record. commit writes before
                // returning, and this runs on the background thread.
                JSONObject userLogin = new JSONObject(prefs.getString("user-login", ""));
                userLogin.put("wallet_amount", walletAmount);
                prefs.edit().putString("user-login", userLogin.toString()).commit();

                // The same client serves the history request.
                HttpGet historyGet = new HttpGet(HostUrl.apiUrl3 + "wallet/get-wallet-history?customer_id=" + customerId);
                historyGet.setHeader("Auth-Key", authKey);
                historyGet.addHeader("Accept", "application/json");
                historyGet.addHeader("Content-Type", "application/json");
                HttpResponse historyResponse = httpclient.execute(historyGet);
                int historyCode = historyResponse.getStatusLine().getStatusCode();
                JSONObject historyData = new JSONObject(EntityUtils.toString(historyResponse.getEntity()));
                JSONObject historyMeta = historyData.getJSONObject("meta");
                if (historyCode != 200 || historyMeta.getInt("code") != 200) {
                    resultMessage = historyMeta.getString("message");
                    return null;
                }
                // Each entry must have all eight fields; a single missing field fails the whole
                // load with the generic message.
                JSONArray entries = historyData.getJSONArray("data");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    WalletHistroyDetails details = new WalletHistroyDetails();
                    details.setWallet_transaction_id(entry.getString("wallet_transaction_id"));
                    details.setConsumer_id(entry.getString("consumer_id"));
                    details.setUser_id(entry.getString("user_id"));
                    details.setAmount(entry.getString("amount"));
                    details.setType(entry.getString("type"));
                    details.setReason(entry.getString("reason"));
                    details.setDescription(entry.getString("description"));
                    details.setTimestamp(entry.getString("timestamp"));
                    rows.add(details);
                }
                resultCode = 1;
            } catch (IOException e) {
                resultMessage = "Check Internet Connection and Re-Try";
                e.printStackTrace();
            } catch (Exception e) {
                resultMessage = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultCode == 1) {
                balanceView.setText("\u20B9 " + formatAmount(walletAmount));
                // The adapter copies the list it is built with and appends only through add(), so
                // every row goes to both, as the other lists of the app do.
                historyDetails = new ArrayList<>();
                historyAdapter = new WalletHistroyAdapter(Wallet.this, R.layout.item_wallet_histroy, historyDetails);
                for (WalletHistroyDetails row : rows) {
                    historyDetails.add(row);
                    historyAdapter.add(row);
                }
                historyList.setAdapter(historyAdapter);
                // The empty-state text shows only when the server returned no entries.
                noDataView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                // On failure, the previous balance and list stay on screen.
                Dialog.callDialog("Error", resultMessage, Wallet.this);
            }
        }
    }

    /**
     * Asks the server at HostUrl.paymentUrl for a payment transaction of the amount, then opens the
     * payment kit's entry screen with it.
     */
    private class CreateTransactionTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String amount;
        int resultCode = 0;
        String resultMessage = "";
        JSONObject transaction;

        CreateTransactionTask(String amount) {
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Wallet.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(HostUrl.paymentUrl + "payment/create-transaction");
                JSONObject body = new JSONObject();
                body.put("customer_id", customerId);
                body.put("amount", amount);
                // The body carries the customer, the amount as typed and HostUrl.paykey.
                body.put("paykey", HostUrl.paykey);
                httpPost.setEntity(new StringEntity(body.toString()));
                httpPost.setHeader("Auth-Key", authKey);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                HttpResponse response = httpClient.execute(httpPost);
                int responseCode = response.getStatusLine().getStatusCode();
                JSONObject responseData = new JSONObject(EntityUtils.toString(response.getEntity()));
                JSONObject meta = responseData.getJSONObject("meta");
                if (responseCode == 200 && meta.getInt("code") == 200) {
                    // Holds the transaction fields that onPostExecute passes to the kit.
                    transaction = responseData.getJSONObject("data");
                    resultCode = 1;
                } else {
                    resultMessage = meta.getString("message");
                }
            } catch (IOException e) {
                resultMessage = "Check Internet Connection and Re-Try";
                e.printStackTrace();
            } catch (Exception e) {
                resultMessage = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultCode != 1) {
                Dialog.callDialog("Error", resultMessage, Wallet.this);
                return;
            }
            try {
                // Stored before the kit starts, so that RechargeTask and onSaveInstanceState see
                // this transaction.
                txnId = transaction.getString("txnid");
                Intent payment = new Intent(Wallet.this, PWECouponsActivity.class);
                // Passes the server's transaction fields to the kit as extras, with payment_mode
                // sent as pay_mode. If a field is missing, control lands in the catch and the kit
                // is not opened.
                payment.putExtra("access_key", transaction.getString("access_key"));
                payment.putExtra("txnid", txnId);
                payment.putExtra("amount", transaction.getString("amount"));
                payment.putExtra("pay_mode", transaction.getString("payment_mode"));
                payment.putExtra("customer_phone", transaction.getString("customer_phone"));
                // The kit's result comes back in onActivityResult under paymentRequestCode.
                startActivityForResult(payment, paymentRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
                Dialog.callDialog("Error", "Some Error Occurred", Wallet.this);
            }
        }
    }

    /**
     * Asks the server to credit the paid transaction (wallet/recharge); it refuses one the gateway
     * has not marked paid. On success the balance and history are read again.
     */
    private class RechargeTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        int resultCode = 0;
        String resultMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Wallet.this);
            progressDialog.setMessage("Processing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(HostUrl.apiUrl3 + "wallet/recharge");
                JSONObject body = new JSONObject();
                body.put("customer_id", customerId);
                // Names the transaction by the txnid stored when the kit was opened.
                body.put("txnid", txnId);
                httpPost.setEntity(new StringEntity(body.toString()));
                httpPost.setHeader("Auth-Key", authKey);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                HttpResponse response = httpClient.execute(httpPost);
                int responseCode = response.getStatusLine().getStatusCode();
                JSONObject responseData = new JSONObject(EntityUtils.toString(response.getEntity()));
                JSONObject meta = responseData.getJSONObject("meta");
                // The server's message is kept for both outcomes, since each dialog shows it.
                resultMessage = meta.getString("message");
                if (responseCode == 200 && meta.getInt("code") == 200) {
                    resultCode = 1;
                }
            } catch (IOException e) {
                resultMessage = "Check Internet Connection and Re-Try";
                e.printStackTrace();
            } catch (Exception e) {
                resultMessage = "Some Error Occurred";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultCode == 1) {
                // Clears the amount, then reloads so that the new balance and history appear.
                amountEdit.setText("");
                new LoadWalletTask().execute();
                Dialog.callDialog("Payment Successful", resultMessage, Wallet.this);
            } else {
                Dialog.callDialog("Payment Failed", resultMessage, Wallet.this);
            }
        }
    }
}
