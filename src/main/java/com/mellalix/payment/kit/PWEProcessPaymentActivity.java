/*
 * Runs one payment attempt inside a WebView and hands the outcome back to the launching screen as
 * an activity result. onCreate copies the payment details from the launching Intent into string
 * fields, then setupWebView loads an HTML asset and exposes those fields to page JavaScript
 * through the "PwePayStatus" bridge. The page reports the result through onResponse, which ends
 * the activity via finishWithResult or an error path. When an auto-OTP script URL and regex are
 * both configured, a second flow runs alongside: the SMS User Consent API delivers a message to
 * onActivityResult, a one-second poll started after each page load passes it to processOtpMessage,
 * and the bridge callbacks pweApproveOtpStep2 to pweApproveOtpStep5 then fill, count down and
 * submit the OTP by injected JavaScript while a bottom-sheet popup shows progress.
 * smsReceiverRegistered works as the on/off switch for that flow, and once it is false the later
 * callbacks show an error state instead of acting.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import custom_ui_components.loader.PWELoader;
import custom_ui_components.loader.PWELoaderAnimation;
import custom_ui_components.loader.PWELoaderFactory;

import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1><b>PWEProcessPaymentActivity</b></h1>
 * PWEProcessPaymentActivity Launch Bank page for transaction
 */
public class  PWEProcessPaymentActivity extends AppCompatActivity {

    WebView webView;
    TextView statusText;
    private LinearLayout testNotificationHolder;
    public PWELoader pwe_page_loader;
    public MerchentPaymentInfoHandler payinfoHandler;
    private PWEGeneralHelper generalHelper;
    /**
     * Created when the activity object is built on the main thread, so posts through it run on the
     * UI thread; startProgressAnimation uses it to update the progress bar from a worker thread.
     */
    final Handler uiHandler = new Handler();
    public int ismobile=1;
    /**
     * Intent values served to the page by the bridge getters. onCreate turns a missing extra into
     * "" for most of them, but savedCardId can stay null because it gets no null check.
     */
    private String saveCardFlag = "", savedCardId = "", savedCardCvv = "", emiBank = "", emiId = "";
    private String accessKey = "", paymentOption = "", bankName = "", cardNumber = "", nameOnCard = "",cardType = "", expiryDate = "";
    /**
     * debitFlag falls back to "off" rather than "" when the "iscvv" extra is missing. userAgent,
     * device and bankCode get no null check, so they can be null when served to the page.
     */
    private String otherBankName = "", userAgent = "", device = "", debitFlag = "off", cvv = "", discountCode = "", bankCode = "", emiDict = "";
    /**
     * Never null after onCreate. When the extra is missing it holds a single empty string, which
     * getSelectedCouponFromApp turns into "[]" through the list's toString.
     */
    private ArrayList<String> selectedCouponIds;
    private PWEtxnTimoutPreference txnTimeoutPreference;
    /**
     * Static, so the value is shared by every instance of this activity; onCreate resets
     * retry_cancel_count to 0.
     */
    public static int status_cancel,retry_cancel_count;
    /**
     * Set by shouldOverrideUrlLoading and cleared by onPageStarted; onPageFinished hides the
     * loader only while it is false, so the loader stays up across a redirect.
     */
    private boolean urlOverridden;
    /**
     * Stays null until an OTP has been extracted and openApproveOtpPopup has built it; every
     * dismiss call is wrapped against that case.
     */
    public Dialog bottom_sheet_auto_otp;
    /**
     * Latches true on the first accepted consent result, so later SMS broadcasts do not open the
     * consent screen again and cannot overwrite otp_message.
     */
    private boolean otpReceived = false;
    /**
     * Countdown seconds before auto-submit, and the value at which the field check runs; onCreate
     * replaces these starting values with 15 and 8.
     */
    public  int otp_rem_timer_count = 10;
    public  int check_otp_existance_break_count = 5;
    private String pweActionUrl = "";
    /**
     * otpTimer drives the auto-submit countdown, and otpPollTimer checks once a second for an
     * arrived SMS; only the poll timer is replaced on each page load.
     */
    private Timer otpTimer, otpPollTimer;
    /**
     * "NA" marks "nothing yet". The poll waits until otp_message changes, and processOtpMessage
     * acts only when otp_code changes.
     */
    public String otp_message = "NA";
    public String otp_code = "NA";
    /**
     * Set once an OTP has been extracted, so the script is injected and the popup opened at most
     * once per activity.
     */
    public boolean import_script_called=false;
    private String autoOtpJsUrl = "";
    private String otpRegex = "";
    /**
     * Despite the name, it is set true in onCreate before the receiver is registered, and it is
     * cleared by a retriever failure or a script exception; all auto-OTP steps check it.
     */
    private boolean smsReceiverRegistered = false;
    private Handler timerHandler;
    private TimerTask otpTimerTask;
    private TextView remainingSubmitTimeText, bankOtpText;
    private Button closeOtpPopupButton, confirmOtpButton;
    /**
     * Shared by the worker thread and its UI posts. It is not reset in this class, so once it
     * reaches 100 a later startProgressAnimation call skips its loop.
     */
    int progressCount=0;
    ProgressBar progressBar;
    private RelativeLayout progressBarHolder;
    private LinearLayout copyOtpPopupLayout;
    /**
     * Filled by getOptJSString in the background; it stays "" until that download finishes, and it
     * can be partial if the download fails.
     */
    public  String autoOtpScript = "";
    /**
     * Set by runInjectedJavascript; pweSrptLoaded acts only after that, so a load signal arriving
     * before the fallback script ran is ignored.
     */
    private boolean javascriptInjected= false;
    /**
     * Step label passed to pwe_submit_otp. The Java side tests for "first_step_submit",
     * "second_step_submit" and "completed", and pweApproveOtpStep5 overwrites it with whatever
     * step name the page sends.
     */
    private String otpStep = "first_step_submit";
    private  String otpExtraData = "";
    /**
     * <h2>onActivityResult()</h2>
     * onActivityResult() Handle the result of a started activity
     * @param requestCode : requestCode
     * @param resultCode  : resultCode
     * @param data        : Intent data, forwarded to the caller except for the SMS consent result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 forwards its result and finishes; 2 is the SMS consent screen, which
        // returns without finishing; any other code falls through to the forward-and-finish at the
        // bottom.
        switch (requestCode) {
            case 100:
                try {
                    setResult(resultCode, data);
                    finish();
                } catch (Exception e) {
                }
                break;
            case 2: // SMS user consent request code
                try {
                    if (smsReceiverRegistered) {
                        // A declined consent leaves otp_message at "NA", so the poll keeps waiting
                        // and a later SMS can still open the consent screen.
                        if (resultCode == RESULT_OK && !otpReceived) {
                            otpReceived = true;
                            // Only stores the text; scheduleOtpPolling picks it up on its next
                            // one-second tick on the UI thread and calls processOtpMessage.
                            otp_message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                }
                // Returns rather than breaks so the activity stays open after the consent screen
                // closes.
                return;
            default:
        }
        // Any unhandled request code also ends this activity with the child's result.
        setResult(resultCode, data);
        finish();
    }

    /**
     * <h2>onBackPressed()</h2>
     * onBackPressed() Handle device back press
     */
    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must confirm, and that path reports
        // "bank_back_pressed".
        showCancelConfirmDialog();
    }

    /**
     * <h2>OnCreate()</h2>
     * onCreate() Initialize Activity with full consumer detail
     *
     * @param bundle: savedInstanceState
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pweprocess_payment);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        generalHelper = new PWEGeneralHelper(this);
        Intent intent = getIntent();
        generalHelper = new PWEGeneralHelper(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        // Clears the stored session flags for the new attempt; onPause and onResume then toggle
        // the minimize flag as the app leaves and returns to the foreground.
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(), false);
        generalHelper.setPWEActionBarTitle();
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        retry_cancel_count=0;
        javascriptInjected=false;
        // Missing extras are filled with defaults one by one: each read sits in try/catch and is
        // followed by a null check, so a failure or an absent key gives the default.
        selectedCouponIds = intent.getStringArrayListExtra("selectedCouponIdList");
        if(selectedCouponIds == null){
            selectedCouponIds = new ArrayList<>();
            selectedCouponIds.add("");
        }
        try {
            accessKey = intent.getStringExtra("access_key");
        }catch (Exception e){
            accessKey="";
        }
        if(accessKey==null)
            accessKey = "";
        try {
            paymentOption = intent.getStringExtra("paymentoption");
        }catch (Exception e){
            paymentOption = "";
        }
        if(paymentOption==null)
            paymentOption = "";
        try {
            bankName = intent.getStringExtra("bankname");
        }catch (Exception e){
            bankName = "";
        }
        if(bankName==null)
            bankName = "";
        try {
            cardNumber = intent.getStringExtra("card_num");
        }catch (Exception e){
            cardNumber = "";
        }
        if(cardNumber==null)
            cardNumber="";
        try {
            nameOnCard = intent.getStringExtra("name_on_card");
        }catch (Exception e){
            nameOnCard = "";
        }
        if(nameOnCard==null)
            nameOnCard = "";
        try {
            cardType = intent.getStringExtra("cardType");
        }catch (Exception e){
            cardType = "";
        }
        if(cardType==null)
            cardType = "";
        try {
            expiryDate = intent.getStringExtra("exp_date");
        }catch (Exception e){
            expiryDate = "";
        }
        if(expiryDate==null)
            expiryDate = "";
        try {
            debitFlag = intent.getStringExtra("iscvv");
        }catch (Exception e){
            debitFlag = "off";
        }
        if(debitFlag==null)
            debitFlag = "off";
        try {
            saveCardFlag = intent.getStringExtra("flag_save_card");
        }catch (Exception e){
            saveCardFlag = "";
        }
        // Defaults to 0 when the extra is absent; the bridge's getisMobileFromApp returns "1"
        // without reading this field.
        ismobile=intent.getIntExtra("ismobile",0);
        userAgent=intent.getStringExtra("userAgent");
        device=intent.getStringExtra("device");
        if(saveCardFlag==null)
            saveCardFlag = "";
        try {
            savedCardId = intent.getStringExtra("card_id");

        }catch (Exception e){
            savedCardId = "";
        }
        try {
            savedCardCvv = intent.getStringExtra("saved_card_cvv");
        }catch (Exception e){
            savedCardCvv = "";
        }
        if(savedCardCvv==null)
            savedCardCvv = "";
        try {
            emiBank = intent.getStringExtra("emi_bank");
        }catch (Exception e){
            emiBank = "";
        }
        if(emiBank==null)
            emiBank = "";
        try {
            emiId = intent.getStringExtra("emi_id");
        }catch (Exception e){
            emiId = "";
        }
        if(emiId==null)
            emiId = "";
        try {
            otherBankName = intent.getStringExtra("otherbankname");
        }catch (Exception e){
            otherBankName = "";
        }
        if(otherBankName==null)
            otherBankName = "";
        try {
            cvv = intent.getStringExtra("cvv");
        }catch (Exception e){
            cvv = "";
        }
        if(cvv==null)
            cvv = "";
        try {
            emiDict = intent.getStringExtra("emi_dict");
        }catch (Exception e){
            emiDict = "";
        }
        if(emiDict==null)
            emiDict = "";
        try {
            bankCode = intent.getStringExtra("bankCode");
        }catch (Exception e){
            bankCode = "";
        }
        // Both auto-OTP settings come from the stored merchant info; the script URL passes through
        // validateJS before use.
        autoOtpJsUrl = generalHelper.validateJS(payinfoHandler.getAutoOtpJURL());
        otpRegex = payinfoHandler.getAutoOtpRegEx();
        otpExtraData = payinfoHandler.getAutoOtpExtraData();
        discountCode = payinfoHandler.getAppliedDiscountCouponCode();
        // Resets the OTP state and replaces the field initializers (10 and 5) with a 15-second
        // countdown and a field check at 8.
        otpReceived = false;
        otp_rem_timer_count = 15;
        check_otp_existance_break_count = 8;
        // Cookies are cleared before the WebView is set up, so the first page load starts without
        // stored cookies.
        removeCookies();
        setupWebView();
        // The auto-OTP flow is enabled only when both the script URL and the regex are non-empty;
        // otherwise smsReceiverRegistered stays false and every OTP callback shows an error or
        // does nothing.
        if(!autoOtpJsUrl.equals("") && !otpRegex.equals(""))
        {
            smsReceiverRegistered = true;
            otpStep= "first_step_submit";
            // Downloads the script text ahead of time so that runInjectedJavascript has it if the
            // page's script tag later fails to load.
            new getOptJSString().execute();
            startSmsRetriever();
        }
    }

    /**
     * <h2>removeCookies()</h2>
     * removeCookies() Remove all cookies before loading any url
     */
    public void removeCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * <h2>setupWebView()</h2>
     * setupWebView() Launch WebView for get user authentication for banking
     */
    private void setupWebView(){
        // Stops the session timer of PWEStaticDataModel.topActivityCoup, when one is set, before
        // the payment page takes over.
        if(PWEStaticDataModel.topActivityCoup !=null)
            PWEStaticDataModel.topActivityCoup.stopSessionTimer();
        webView = (WebView) findViewById(R.id.webview_process_payment);
        testNotificationHolder = (LinearLayout)findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler merchentPaymentInfoHandler = new MerchentPaymentInfoHandler(this);
        // A test-mode banner is shown above the page only when the stored payment mode is "test".
        if(merchentPaymentInfoHandler.getPaymentMode().equals("test")){
            testNotificationHolder.setVisibility(View.VISIBLE);
        }else{
            testNotificationHolder.setVisibility(View.GONE);
        }
        pwe_page_loader = findViewById(R.id.process_payment_circular_progress_bar);
        PWELoaderAnimation loaderAnimation = PWELoaderFactory.create(PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderAnimation.setColor(getResources().getColor(R.color.pwe_loader_color));
        pwe_page_loader.setIndeterminateDrawable(loaderAnimation);
        pwe_page_loader.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the auto-submit template, the PwePayStatus bridge and every
        // injected OTP call to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP sub-resources inside HTTPS pages on API 21 and above; the same setting
            // is applied again further down.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDomStorageEnabled(true);
        // Pages are always fetched from the network rather than served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else{
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Wires the page-load hooks that hide the loader, restart SMS polling and handle
        // certificate errors.
        webView.setWebViewClient(new PaymentWebViewClient(this));
        PWEPaymentStatus payStatus = new PWEPaymentStatus(this, webView);
        // The name "PwePayStatus" is hard-coded in every injected script string in this class;
        // renaming it here would break all OTP callbacks and onResponse.
        webView.addJavascriptInterface(payStatus, "PwePayStatus");
        if(payinfoHandler.getPaymentMode().equals("test")){
            // The submit endpoint depends on the stored payment mode; getPweAction serves it to
            // the page, so it must be set before the template loads.
            pweActionUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/submitInitiatePayment";
        }else{
            pweActionUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/submitInitiatePayment";
        }
        // Loads the asset content as an HTML string rather than from a URL.
        String autoSubmitData = readAutoSubmitTemplate();
        webView.loadData(autoSubmitData, "text/html", "UTF-8");
    }

    /**
     * <h2>readAutoSubmitTemplate()</h2>
     * readAutoSubmitTemplate() Read the auto-submit html page from the assets
     * @return : content of pwe-auto-submit.html, or what was read before an error
     */
    private String readAutoSubmitTemplate() {
        // Lines are joined with no line breaks, so the asset must not rely on them; for example, a
        // // comment would swallow the next line of script.
        String content = "";
        try {
            InputStream stream = getAssets().open("pwe-auto-submit.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                content = content + line;
            }
            reader.close();
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException it returns whatever was read before the error, possibly "".
        return content;
    }

    /**
     * <h2>scheduleOtpPolling()</h2>
     * scheduleOtpPolling() Handle periodic polling for get SMS-Text during Banking process is running
     */
    private void scheduleOtpPolling() {
        // The Handler is bound to the calling thread's looper; onPageFinished runs on the UI
        // thread, so the check runs there too.
        final Handler handler = new Handler();
        // Keeps a single poll: each finished page load cancels the previous timer before starting
        // a new one.
        if (otpPollTimer != null)
            otpPollTimer.cancel();
        final Timer timer = otpPollTimer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Runs once after a message arrives and then stops. If the regex finds
                        // nothing, the next page load polls again with the same message because
                        // import_script_called is still false.
                        if(!otp_message.equals("NA") && !import_script_called){
                            processOtpMessage();
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);  // every 1000ms
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS poll. A running otpTimer countdown is not cancelled here.
        if (otpPollTimer != null)
            otpPollTimer.cancel();
        try {
            // Unregistering is attempted only while the flow flag is set, inside the try, together
            // with dismissing the popup, which may still be null.
            if(smsReceiverRegistered)
                unregisterReceiver(smsVerificationReceiver);
            bottom_sheet_auto_otp.dismiss();
        }catch (Exception e){
        }
    }

    @Override
    protected void onPause() {
        txnTimeoutPreference.setIsMinimize(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        txnTimeoutPreference.setIsMinimize(false);
        super.onResume();
    }

    private class PaymentWebViewClient extends WebViewClient {

        public PaymentWebViewClient(AppCompatActivity appCompatActivity) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace: page A starts (flag false), a link to B is overridden (true), A finishes
            // (loader kept), B starts (false), B finishes (loader hidden).
            if(!urlOverridden)
                stoploader();
            super.onPageFinished(view, url);
            // Restarts polling after every page, so an SMS that arrives during a bank redirect is
            // still handled once a page finishes loading.
            if(smsReceiverRegistered)
            {
                scheduleOtpPolling();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            boolean wasOverridden = urlOverridden;
            urlOverridden = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(PWEProcessPaymentActivity.this);
                builder.setMessage("Invalid SSL certificate");
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons, and any failure to build the dialog, cancel the request,
                        // so a page with an invalid certificate never loads; the dialog only
                        // informs the user.
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }catch (Exception e){
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself; the override only records that
            // a navigation happened.
            urlOverridden = true;
            return false;
        }
    }

    /**
     * <h2>getOptJSString</h2>
     * getOptJSString() Starting point of javascript injection.
     */
    public class getOptJSString extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the script line by line, adding "\n" after each line, so line comments in the
            // script stay valid; on any error it keeps the lines read so far.
            StringBuilder stringBuilder = new StringBuilder();
            try {
                URL url = new URL(autoOtpJsUrl);
                URLConnection connection = url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result goes into a field rather than through onPostExecute;
            // runInjectedJavascript later reads it on the UI thread.
            autoOtpScript = stringBuilder.toString();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * <h2>injectOtpJs()</h2>
     * injectOtpJs() Inject javascript file in WebView
     */
    private void injectOtpJs(){
        // Adds a script tag for autoOtpJsUrl; on load the page calls OTPPWEJsLoaded, and on
        // failure OTPPWEJsNotLoaded, which falls back to the downloaded text.
        String jsCode = "";
        jsCode += "javascript:var otpjs = document.createElement(\"script\");";
        jsCode += "otpjs.src='" + autoOtpJsUrl + "';";
        jsCode += "otpjs.onload=function(){PwePayStatus.OTPPWEJsLoaded();};";
        jsCode += "otpjs.onerror=function(){PwePayStatus.OTPPWEJsNotLoaded();};";
        jsCode += "document.body.appendChild(otpjs);";
        // evaluateJavascript exists from API 19; below that the "javascript:" prefix makes loadUrl
        // run the code instead of navigating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Use the syntax that is compatible with KitKat and after
            webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            // Use the old syntax
            webView.loadUrl(jsCode);
        }
    }

    /**
     * <h2>runInjectedJavascript()</h2>
     * runInjectedJavascript() running injected javascript in WebView
     */
    private void runInjectedJavascript(){
        // The flag is set before the posted evaluation runs, so a pweSrptLoaded callback triggered
        // by this script already finds it true.
        final String jsCode = "javascript:"+autoOtpScript;
        javascriptInjected=true;
        // Called from OTPPWEJsNotLoaded on the bridge thread, and WebView methods must run on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Use the syntax that is compatible with KitKat and after
                    webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                } else {
                    // Use the old syntax
                    webView.loadUrl(jsCode);
                }
            }
        });
    }

    /**
     * <h2>PWEPaymentStatus</h2>
     * PWEPaymentStatus() Inner class for transaction status
     */
    public class PWEPaymentStatus {

        private AppCompatActivity hostActivity = null;

        public PWEPaymentStatus(AppCompatActivity appCompatActivity) {
            hostActivity = appCompatActivity;
        }

        public PWEPaymentStatus(AppCompatActivity appCompatActivity, WebView view) {
            hostActivity = appCompatActivity;
        }

        /**
         * <h2>getisMobileFromApp()</h2>
         * getisMobileFromApp() Javascript interface. Check identify 1-Mobile, 0-Desktop
         * @return : 1 as ismobile
         */
        @JavascriptInterface
        public String getisMobileFromApp(){
            // Always reports "1"; it does not read the ismobile field.
            return "1";
        }

        /**
         * <h2>getExpDateFromApp()</h2>
         * getExpDateFromApp() Get expiry month year of credit card.
         * @return : expiry-date of card
         */
        @JavascriptInterface
        public String getExpDateFromApp(){
            return expiryDate;
        }

        /**
         * <h2>getDiscountCodeFromApp()</h2>
         * getDiscountCodeFromApp() Consumer add any discount code or not?
         * @return discountCode : If he add then show code or blank
         */
        @JavascriptInterface
        public String getDiscountCodeFromApp(){
            return discountCode;
        }

        /**
         * <h2>getUserAgentFromApp()</h2>
         * getUserAgentFromApp() Getting user agent value
         * @return : userAgent info
         */
        @JavascriptInterface
        public String getUserAgentFromApp(){
            return userAgent;
        }

        /**
         * <h2>getEMIDictFromApp()</h2>
         * getEMIDictFromApp() if consumer select EMI payment then we get some information
         * @return : emiDict
         */
        @JavascriptInterface
        public String getEMIDictFromApp(){
            return emiDict;
        }

        /**
         * <h2>getDeviceFromApp()</h2>
         * getDeviceFromApp() Get device value
         * @return : device
         */
        @JavascriptInterface
        public String getDeviceFromApp(){
            return device;
        }

        /**
         * <h2>getAccessKeyFromApp()</h2>
         * getAccessKeyFromApp() Get access-key(access_key) from app
         * @return : accessKey of Merchant
         */
        @JavascriptInterface
        public String getAccessKeyFromApp(){
            return accessKey;
        }

        /**
         * <h2>getPaymentOptionFromApp()</h2>
         * getPaymentOptionFromApp() Get transaction paymentOption to make payment via
         * @return : paymentOption like- card.
         */
        @JavascriptInterface
        public String getPaymentOptionFromApp(){
            return paymentOption;
        }

        /**
         * <h2>getCVVFromApp()</h2>
         * getCVVFromApp() Get card CVV if transaction paymentOption is card.
         * @return : cvv
         */
        @JavascriptInterface
        public String getCVVFromApp(){
            return cvv;
        }

        /**
         * <h2>getBankCodeFromApp()</h2>
         * getBankCodeFromApp() If payment option is net_banking then bank code required for bank id.
         * @return : bankCode
         */
        @JavascriptInterface
        public String getBankCodeFromApp(){
            return bankCode;
        }

        /**
         * <h2>getBankNameFromApp()</h2>
         * getBankNameFromApp() If payment option is net-banking then bankName get from others bank-list.
         * @return : bankName
         */
        @JavascriptInterface
        public String getBankNameFromApp(){
            return bankName;
        }

        /**
         * <h2>getOtherBankNameFromApp()</h2>
         * getOtherBankNameFromApp() If we use .net-banking for make payment then get otherBankName from others.
         * @return : otherBankName
         */
        @JavascriptInterface
        public String getOtherBankNameFromApp(){
            return otherBankName;
        }

        /**
         * <h2>getCardNumFromApp()</h2>
         * getCardNumFromApp() If we use saved-card, credit-card or debit-card then their card number required.
         * @return : cardNumber
         */
        @JavascriptInterface
        public String getCardNumFromApp(){
            return cardNumber;
        }

        /**
         * <h2>getNameOnCardFromApp()</h2>
         * getNameOnCardFromApp() If we use saved-card, credit-card or debit-card then their name-on-card required.
         * @return : Name-on-card
         */
        @JavascriptInterface
        public String getNameOnCardFromApp(){
            return nameOnCard;
        }

        /**
         * <h2>getCardTypeFromApp()</h2>
         * getCardTypeFromApp() Get payment cardType ex- Debit card, Credit card, name card type.
         * @return : cardType.
         */
        @JavascriptInterface
        public String getCardTypeFromApp(){
            return cardType;
        }

        /**
         * <h2>getCheckBoxCardDetailFromApp()</h2>
         * getCheckBoxCardDetailFromApp() get save card flag.
         * @return : save card flag.
         */
        @JavascriptInterface
        public String getCheckBoxCardDetailFromApp()
        {
            return saveCardFlag;
        }

        /**
         * <h2>getCheckBoxDebitFromAPP()</h2>
         * getCheckBoxDebitFromAPP() get the "iscvv" flag of the card.
         */
        @JavascriptInterface
        public String getCheckBoxDebitFromAPP()
        {
            return debitFlag;
        }

        /**
         * <h2>onResponse()</h2>
         * onResponse() After transaction run finally. If transaction fail or success
         * @param str : transaction detail as a json string
         */
        @JavascriptInterface
        public void onResponse(final String str) {
            // Malformed JSON or a missing "flag" throws JSONException, which is only logged, so
            // the activity stays on the page with no result set.
            final Activity activity = this.hostActivity;
            try {
                final JSONObject json = new JSONObject(str);
                final String flag = json.getString("flag");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // flag "1" is an error. "cardvalidation" returns to the payment options,
                        // and any other error_status shows a dialog that finishes with
                        // "trxn_not_allowed"; a missing error_status is only logged.
                        if (flag.equals("1")) {
                            try {
                                String error_status = json.getString("error_status");
                                String error_msg = json.optString("msg", "Transaction failed");
                                String error_desc = json.optString("msg_desc", PWEStaticDataModel.ERROR_DESC_STR);
                                if (error_status.equals("cardvalidation")) {
                                    backToPaymentOptions();
                                } else {
                                    showErrorDialog(error_msg, error_desc, "trxn_not_allowed");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // Any other flag ends the attempt. {"flag":"0","status":"success"}
                            // finishes with "payment_successfull" and RESULT_OK, while a missing
                            // status stays "" and finishes with "payment_failed" and
                            // RESULT_CANCELED.
                            String status = "";
                            try {
                                status = json.getString("status");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (status.equals("success")){
                                finishWithResult("payment_successfull", str, Activity.RESULT_OK);
                            }else{
                                finishWithResult("payment_failed", str, Activity.RESULT_CANCELED);
                            }
                        }
                    }
                });
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }

        /**
         * <h2>pweApproveOtpStep2()</h2>
         * pweApproveOtpStep2() Getting length for auto-submit.
         */
        @JavascriptInterface
        public void pweApproveOtpStep2(int otpLength){
           if (smsReceiverRegistered){
               // A reported length of 1 accepts any OTP; otherwise the lengths must match, e.g.
               // otp_code "123456" is filled only when the page reports 6.
               if (otpLength == 1 || otpLength == otp_code.length()){
                   startProgressAnimation();
                   updatePopupState("PROCEED");
                   // The popup moves to its progress state before the fill; the page's answer
                   // arrives in pweApproveOtpStep3.
                   fillOtpField(otp_code);
               }else{
                   showOtpError("SECOND");
               }
           }else{
               showOtpError("SECOND");
           }
        }

        /**
         * <h2>pweApproveOtpStep3()</h2>
         * pweApproveOtpStep3() Getting status for fill Otp or starting search for otp field.
         */
        @JavascriptInterface
        public void pweApproveOtpStep3(boolean step_ok){
            try {
                if (smsReceiverRegistered){
                    if (step_ok) {
                        // A successful fill leads to the submit-button search, whose answer comes
                        // back through pweApproveOtpStep4.
                        triggerSubmitFieldSearch();
                    } else {
                        showOtpError("THIRD");
                    }
                }else{
                    showOtpError("THIRD");
                }
            }catch (Exception e){
                showOtpError("THIRD");
            }
        }

        /**
         * <h2>pweApproveOtpStep4()</h2>
         * pweApproveOtpStep4() Getting status for search submit button.
         */
        @JavascriptInterface
        public void pweApproveOtpStep4(boolean found){
            try {
                if (smsReceiverRegistered){
                    if (found) {
                        // On the first step a found button starts the 15-second countdown; on
                        // "second_step_submit" the OTP is submitted at once; any other step name
                        // is an error.
                        if(otpStep.equals("first_step_submit") ){
                            startOtpCountdown();
                        }else  if (otpStep.equals("second_step_submit")){
                            if (smsReceiverRegistered){
                                submitOtp();
                            } else{
                                showOtpError("FOUR");
                            }
                        }else {
                            showOtpError("FOUR");
                        }
                    } else {
                        showOtpError("FOUR");
                    }
                }else{
                    showOtpError("FOUR");
                }
            }catch (Exception e){
                showOtpError("FOUR");
            }
        }

        /**
         * <h2>pweApproveOtpStep5()</h2>
         * pweApproveOtpStep5() Step5 status for OTP
         */
        @JavascriptInterface
        public void pweApproveOtpStep5(boolean step_ok, String step_name){
            // A failure reported while already on "second_step_submit" stops automation with the
            // "submit manually" message, after recording the new step name.
            if (otpStep.equals("second_step_submit") && !step_ok){
                otpStep = step_name;
                showOtpError("SEVENTH");
            }else {
                otpStep = step_name;
                try {
                    if (smsReceiverRegistered) {
                        // Trace: on the first step, step5(false, "second_step_submit") waits 4 s
                        // and searches again, step4(true) then submits at once, and a further
                        // failure lands in the branch above.
                        if (!step_ok && otpStep.equals("second_step_submit")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    triggerSubmitFieldSearch();
                                }
                            }, 4000);
                        } else if (!step_ok && otpStep.equals("completed")) {
                            showOtpError("FIVE");
                        } else {
                            // A success, or a failure with a step name other than
                            // "second_step_submit" or "completed", closes the popup.
                            dismissAutoOtpSheet();
                        }
                    } else {
                        showOtpError("FIVE");
                    }
                } catch (Exception e) {
                    showOtpError("FIVE");
                }
            }
        }

        /**
         * <h2>pweOtpExistsSign()</h2>
         * pweOtpExistsSign() check for otp exists status else show the error state in the auto-fill popup.
         */
        @JavascriptInterface
        public void pweOtpExistsSign(boolean otp_found){
            try {
                // Reached from checkOtpFieldExists during the countdown; a missing OTP shows the
                // error, and showOtpError also cancels the countdown so nothing is auto-submitted.
                if (!otp_found || !smsReceiverRegistered){
                    showOtpError("SIXTH");
                }
            }catch (Exception e){
                showOtpError("SIXTH");
            }
        }

        /**
         * <h2>pweSrptLoaded()</h2>
         * pweSrptLoaded() called when the injected script has loaded.
         */
        @JavascriptInterface
        public void pweSrptLoaded(){
            // Acts only when the fallback script was run by runInjectedJavascript; it then makes
            // the same field-check call as OTPPWEJsLoaded.
            if(smsReceiverRegistered) {
                if(javascriptInjected){
                    loadedPweJsFromFile();
                }
            }else{
                showOtpError("FIRST");
            }
        }

        /**
         * <h2>pweExceptionFound()</h2>
         * pweExceptionFound() Exception handler
         */
        @JavascriptInterface
        public void pweExceptionFound(String exp_msg){
            // Any script error switches the auto-OTP flow off for the rest of this activity; later
            // steps then only show errors, and exp_msg is not read.
            smsReceiverRegistered = false;
            showOtpError("FIRST");
        }

        /**
         * <h2>OTPPWEJsLoaded()</h2>
         * OTPPWEJsLoaded() check for otp successfully loaded.
         */
        @JavascriptInterface
        public void OTPPWEJsLoaded(){
            if(smsReceiverRegistered) {
                // Values are pasted into single-quoted JS arguments; a null bankCode becomes the
                // text 'null', e.g. pwe_check_for_otp_field('card', 'null', '').
                final String jsCode = "try { pwe_check_for_otp_field('" + paymentOption + "', '" + bankCode + "', '"+otpExtraData+"'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
                // webView.post moves the evaluation off the bridge thread onto the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Use the syntax that is compatible with KitKat and after
                                webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            } else {
                                // Use the old syntax
                                webView.loadUrl(jsCode);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }else{
                showOtpError("FIRST");
            }
        }

        /**
         * <h2>OTPPWEJsNotLoaded()</h2>
         * OTPPWEJsNotLoaded() runs the downloaded javascript when the script tag failed to load.
         */
        @JavascriptInterface
        public void OTPPWEJsNotLoaded(){
            if(smsReceiverRegistered) {
                // The tag could not load the URL, so the text downloaded by getOptJSString is
                // evaluated directly instead.
                runInjectedJavascript();
            }else{
                showOtpError("FIRST");
            }
        }

        /**
         * <h2>getSavedCardCVVFromApp()</h2>
         * getSavedCardCVVFromApp() Payment through saved card then store the cvv.
         */
        @JavascriptInterface
        public String getSavedCardCVVFromApp(){
            return savedCardCvv;
        }

        /**
         * <h2>getSavedCardIdFromApp()</h2>
         * getSavedCardIdFromApp() Payment through saved card then store the card id.
         * @return cardID
         */
        @JavascriptInterface
        public String getSavedCardIdFromApp(){
            return savedCardId;
        }

        /**
         * <h2>getSelectedCouponFromApp()</h2>
         * getSelectedCouponFromApp() Applied any coupon for payment.
         */
        @JavascriptInterface
        public String getSelectedCouponFromApp(){
            // String concatenation uses the list's toString, e.g. ["A","B"] gives "[A, B]", and
            // the default list gives "[]".
            return selectedCouponIds +"";
        }

        /**
         * <h2>getPweAction()</h2>
         * getPweAction() getting access url.
         */
        @JavascriptInterface
        public String getPweAction(){
            // Serves the submit endpoint chosen in setupWebView from the payment mode.
            return pweActionUrl;
        }
    }

    /**
     * <h2>processOtpMessage()</h2>
     * processOtpMessage() extract OTP from the received SMS text using "REGEX".
     */
    private void processOtpMessage(){
        try {
            // Replaces each non-overlapping pair of spaces once, so four spaces become two, not
            // one.
            otp_message = otp_message.replace("  "," ");
            final Pattern pattern = Pattern.compile(otpRegex);
            final Matcher matcher = pattern.matcher(otp_message);
            // Keeps the last match of the whole pattern; with regex \d{6}, "OTP 123456 ref 654321"
            // yields "654321". An invalid regex throws and is ignored silently.
            while (matcher.find()) {
                otp_code = matcher.group(0);
            }
            if(!otp_code.equals("NA") && !import_script_called){
                import_script_called = true;
                // The script injection and the popup start together; the popup stays in its READY
                // state until pweApproveOtpStep2 accepts the length.
                injectOtpJs();
                openApproveOtpPopup(otp_code);
            }
        }catch (Exception e){
        }
    }

    /**
     * <h2>startSmsRetriever()</h2>
     * startSmsRetriever() receive MESSAGE
     */
    void startSmsRetriever() {
        try {
            SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);
            // A null sender lets the consent API match an SMS from any sender; the message reaches
            // this class only after the user approves the consent screen.
            Task<Void> task = client.startSmsUserConsent(null);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try {
                        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                        // The receiver is registered only once the consent request has started
                        // successfully.
                        registerReceiver(smsVerificationReceiver, intentFilter);
                    } catch (Exception | Error e) {
                    }
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // If the consent API cannot start, the auto-OTP flow is switched off and the
                    // page works without it.
                    smsReceiverRegistered = false;
                }
            });
        }catch (Exception e){
            smsReceiverRegistered = false;
        }
    }

    /**
     * <h2>smsVerificationReceiver()</h2>
     * smsVerificationReceiver() SMS receiver in Broadcast helper
     */
    public BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored once the flow is switched off.
            if(smsReceiverRegistered) {
                try {
                    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                        switch (smsRetrieverStatus.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                // Get consent intent
                                if (!otpReceived) {
                                    // Only the SUCCESS status is handled; the consent screen uses
                                    // request code 2, which onActivityResult handles, and other
                                    // statuses are ignored.
                                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                                    try {
                                        // Show the consent dialog to the user
                                        startActivityForResult(consentIntent, 2);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                                break;
                        }
                    }
                }catch (Exception ex){
                }
            }
        }
    };

    /**
     * <h2>backToPaymentOptions()</h2>
     * backToPaymentOptions() Force back where we not get any value
     */
    public void backToPaymentOptions(){
        // Ends the attempt with RESULT_CANCELED and result "invalid_input_data", without a
        // payment_response extra.
        Intent intent = new Intent();
        intent.putExtra("result", "invalid_input_data");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * <h2>finishWithError()</h2>
     * finishWithError() finish with an error response
     * @param error_msg : error message
     * @param msg_desc  : show details of an error
     * @param result    : result response
     */
    private void finishWithError(String error_msg, String msg_desc,String result){
        // Builds {"error": title, "error_msg": description} as the payment_response, e.g. for an
        // onResponse failure shown with result "trxn_not_allowed".
        JSONObject response = new JSONObject();
        try {
            response.put("error", error_msg);
            response.put("error_msg", msg_desc);
        }catch (JSONException e){
        }
        finishWithResult(result, response.toString(), Activity.RESULT_CANCELED);
    }

    /**
     * <h2>finishWithBankBackPressed()</h2>
     * finishWithBankBackPressed() finish after the user confirmed stopping the transaction
     */
    private void finishWithBankBackPressed() {
        JSONObject response = new JSONObject();
        try {
            // The payment_response carries only "error", with result "bank_back_pressed" and
            // RESULT_CANCELED.
            response.put("error", PWEStaticDataModel.BANK_BACK_PRESSED_STR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("result", "bank_back_pressed");
        intent.putExtra("payment_response", response.toString());
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    public void stoploader(){
        pwe_page_loader.setVisibility(View.GONE);
    }

    /**
     * <h2>finishWithResult()</h2>
     * finishWithResult() complete result
     * @param result         : receive result as a string format ex- success, failed etc.
     * @param payment_response: transaction response
     * @param trxn_result       : trxn_result success or failed
     */
    private void finishWithResult(String result, String payment_response, int trxn_result) {
        // Shared exit for results: callers read the "result" and "payment_response" extras
        // together with the result code.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", payment_response);
        setResult(trxn_result, intent);
        finish();
    }

    private void showCancelConfirmDialog() {
        // The dialog cannot be dismissed by back or an outside tap; only Ok (which ends the
        // attempt) or Cancel closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(PWEProcessPaymentActivity.this,5);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to stop the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() runs before the dismiss because Ok means the user confirmed stopping
                // the transaction.
                finishWithBankBackPressed();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * <h2>startOtpCountdown()</h2>
     * startOtpCountdown() OTP auto submit timer
     */
    private void startOtpCountdown(){
        try {
            // Each tick is passed through timerHandler and then runOnUiThread, so the popup views
            // are updated only on the UI thread.
            timerHandler = new Handler();
            otpTimer = new Timer();
            otpTimerTask = new TimerTask() {
                @Override
                public void run() {
                    timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With 15 and 8: ticks 1 to 7 show 15 down to 9 and leave the
                                    // count at 8, which runs the field check; tick 16, about 15 s
                                    // in, finds 0 and submits.
                                    if (otp_rem_timer_count > 0) {
                                        String timerText = "OTP will be submitted automatically in <b>" + String.valueOf(otp_rem_timer_count) + "s</b> ";
                                        remainingSubmitTimeText.setText(Html.fromHtml(timerText));
                                        statusText.setText(otp_rem_timer_count + "s\nLeft");
                                        otp_rem_timer_count = otp_rem_timer_count - 1;
                                        if (otp_rem_timer_count == check_otp_existance_break_count)
                                        {
                                            checkOtpFieldExists();
                                        }
                                    } else {
                                        // The timer is cancelled whether or not it submits; if the
                                        // flow was switched off meanwhile, nothing is submitted.
                                        if (smsReceiverRegistered){
                                            submitOtp();
                                        }
                                        otpTimer.cancel();
                                    }
                                }
                            });
                        }
                    });
                }
            };
            otpTimer.scheduleAtFixedRate(otpTimerTask, 0, 1000);
        }catch (Exception e){
            dismissAutoOtpSheet();
        }
    }

    /**
     * <h2>fillOtpField()</h2>
     * fillOtpField() fill the OTP into the bank page's OTP field
     * @param str : OTP to fill
     */
    private void fillOtpField(final String str){
        // The OTP is placed inside single quotes in the script, so its characters go into the page
        // as written; failures come back through pweExceptionFound.
        final String jsCode = "try { pwe_fill_otp('"+str+"'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Use the syntax that is compatible with KitKat and after
                        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        // Use the old syntax
                        webView.loadUrl(jsCode);
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * <h2>submitOtp()</h2>
     * submitOtp() submit OTP using submit button
     */
    private void submitOtp(){
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The script is built inside the runnable, so it uses otpStep as it is when
                    // the post runs, not when submitOtp was called.
                    final String jsCode = "try { pwe_submit_otp('" + otpStep + "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Use the syntax that is compatible with KitKat and after
                            webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        } else {
                            // Use the old syntax
                            webView.loadUrl(jsCode);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * <h2>checkOtpFieldExists()</h2>
     * checkOtpFieldExists() during auto-submit countdown check status if all field are available or not.
     */
    private void checkOtpFieldExists(){
        // Its answer comes back through pweOtpExistsSign, which can stop the countdown before
        // auto-submit.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Use the syntax that is compatible with KitKat and after
                        webView.evaluateJavascript("try { pwe_check_otp_exists_in_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};",  new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        // Use the old syntax
                        webView.loadUrl("try { pwe_check_otp_exists_in_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};");
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * <h2>triggerSubmitFieldSearch()</h2>
     * triggerSubmitFieldSearch() in UI we have submit option for manually and auto-submit option. trigger if any submit button available at UI.
     */
    private void triggerSubmitFieldSearch(){
        try {
            // The page reports the search result through pweApproveOtpStep4.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Use the syntax that is compatible with KitKat and after
                            webView.evaluateJavascript("try{ pwe_find_submit_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        } else {
                            // Use the old syntax
                            webView.loadUrl("try{ pwe_find_submit_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * <h2>showErrorDialog()</h2>
     * showErrorDialog() show error if anything goes wrong with transaction
     * @param title      : detail about context-title
     * @param desc       : description for error
     * @param error_code : result passed back when the dialog is closed
     */
    public void showErrorDialog(final String title, final String desc, final String error_code) {
        // The dialog cannot be cancelled, so OK is the only way out, and it always ends the
        // activity through finishWithError with error_code as the result.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pwe_error_dialog, null);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(false);
        TextView error_title = (TextView) layout.findViewById(R.id.text_error_title);
        TextView error_desc = (TextView) layout.findViewById(R.id.text_error_desc);
        Button btn_ok = (Button) layout.findViewById(R.id.btn_alert_ok);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // The texts are set after show(), which works because the views belong to the dialog's own
        // layout.
        error_title.setText(title);
        error_desc.setText(desc);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithError(title, desc,error_code);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * <h2>dismissAutoOtpSheet()</h2>
     * dismissAutoOtpSheet() dismiss auto-fill suggestion alert box.
     */
    public void dismissAutoOtpSheet(){
        try{
            if(bottom_sheet_auto_otp!=null)
                bottom_sheet_auto_otp.dismiss();
        }catch (Exception e){
        }
    }

    /**
     * <h2>openApproveOtpPopup()</h2>
     * openApproveOtpPopup() open suggestion popup.
     * @param str : show suggested OTP to user
     */
    public void openApproveOtpPopup(String str){
        try {
            // Builds a new dialog on each call and stores its views in fields that
            // updatePopupState, showOtpError and the countdown read later.
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_approve_otp, null);
            bottom_sheet_auto_otp = new Dialog(this, R.style.MaterialDialogSheet);
            bottom_sheet_auto_otp.setContentView(view);
            bottom_sheet_auto_otp.setCancelable(true);
            bottom_sheet_auto_otp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            confirmOtpButton = (Button) view.findViewById(R.id.btn_confirm_otp);
            closeOtpPopupButton = (Button) view.findViewById(R.id.btn_close_otp_popup);
            copyOtpPopupLayout = (LinearLayout) view.findViewById(R.id.copy_otp_close_popup);
            PWELoaderFactory.create(PWEStaticDataModel.PWE_LOADER_STYLE).setColor(getResources().getColor(R.color.pwe_loader_color));
            bankOtpText = (TextView) view.findViewById(R.id.txt_bnk_otp);
            bankOtpText.setText(str);
            remainingSubmitTimeText = (TextView) view.findViewById(R.id.txt_rem_submit_time);
            progressBarHolder = (RelativeLayout) view.findViewById(R.id.progress_bar_holder);
            progressBar = (ProgressBar)view.findViewById(R.id.circularProgressbar);
            statusText=(TextView)view.findViewById(R.id.textPStatus);
            bottom_sheet_auto_otp.getWindow().setGravity(Gravity.BOTTOM);
            // Replaces the earlier setCancelable(true), so only the popup's own buttons close it.
            bottom_sheet_auto_otp.setCancelable(false);
            // Starts in READY, which hides the progress ring and the confirm button until
            // pweApproveOtpStep2 switches to PROCEED.
            updatePopupState("READY");
            confirmOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm submits at once, using the current otpStep, only while the flow is
                    // on; the popup closes either way, but the countdown is not cancelled.
                    if (smsReceiverRegistered){
                        submitOtp();
                    }
                    dismissAutoOtpSheet();
                }
            });
            closeOtpPopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Close stops the countdown before dismissing, so no auto-submit follows.
                        if (otpTimer!=null) {
                            otpTimer.cancel();
                        }
                        dismissAutoOtpSheet();
                    }catch (Exception e){
                    }
                }
            });
            copyOtpPopupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The OTP is copied to the clipboard as plain text for manual entry.
                    ClipData clip = ClipData.newPlainText("Copy", ""+str);
                    clipboard.setPrimaryClip(clip);
                    generalHelper.showPweToast("OTP Copied");
                }
            });
            bottom_sheet_auto_otp.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * <h2>updatePopupState()</h2>
     * updatePopupState() update choice ex- ready or proceed
     * @param str : check status ex- ready, proceed etc.
     */
    private void updatePopupState(String str){
        // READY and PROCEED show the same text and differ only in whether progress and confirm are
        // visible; any other value gives the copy-and-close layout.
        if (str.equals("READY")) {
            // Posted to the UI thread because pweApproveOtpStep2 calls this from the bridge
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remainingSubmitTimeText.setText("Submitting the OTP, Please wait....");
                    progressBarHolder.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    confirmOtpButton.setVisibility(View.GONE);
                    closeOtpPopupButton.setText("Close");
                    closeOtpPopupButton.setVisibility(View.VISIBLE);
                }
            });
        } else if (str.equals("PROCEED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remainingSubmitTimeText.setText("Submitting the OTP, Please wait....");
                    progressBarHolder.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    confirmOtpButton.setVisibility(View.VISIBLE);
                    closeOtpPopupButton.setText("Cancel");
                    closeOtpPopupButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remainingSubmitTimeText.setText("Copy OTP and close the popup.");
                    progressBarHolder.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    confirmOtpButton.setVisibility(View.GONE);
                    closeOtpPopupButton.setText("Close");
                    closeOtpPopupButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * <h2>showOtpError()</h2>
     * showOtpError() show why the OTP could not be auto-submitted
     * @param str:OTP not fill properly.
     */
    private void showOtpError(String str){
        try {
            String otperror = "";
            // Error codes from the bridge map to three messages (fill failed, submit failed,
            // manual submit); an unknown code only offers "Copy OTP".
            if (str.equals("FIRST") || str.equals("SECOND") || str.equals("THIRD")) {
                otperror = "Sorry,  we are unable to fill OTP, Copy OTP and Submit.";
            } else if (str.equals("FOUR") || str.equals("FIVE") || str.equals("SIXTH")) {
                otperror = "Sorry,  we are unable to submit OTP, Copy OTP and Submit.";
            } else if (str.equals("SEVENTH")) {
                otperror = "Sorry,  We are unable to submit OTP, Submit manually";
            } else {
                otperror = "Copy OTP";
            }
            final String userMsg = otperror;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling here means no error state can be followed by an automatic submit;
                    // the popup stays open with only Close.
                    if (otpTimer != null)
                        otpTimer.cancel();
                    remainingSubmitTimeText.setText(userMsg);
                    progressBarHolder.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    confirmOtpButton.setVisibility(View.GONE);
                    closeOtpPopupButton.setText("Close");
                    closeOtpPopupButton.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            dismissAutoOtpSheet();
        }
    }

    /**
     * <h2>loadedPweJsFromFile()</h2>
     * loadedPweJsFromFile() loaded srpt script
     */
    public void loadedPweJsFromFile() {
        // Makes the same field-check call as OTPPWEJsLoaded, used when the downloaded script was
        // run directly instead of loaded through the tag.
        final String script = "try { pwe_check_for_otp_field('" + paymentOption + "', '" + bankCode +"', '"+otpExtraData+"'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(script,  new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        webView.loadUrl(script);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * <h2>startProgressAnimation()</h2>
     * startProgressAnimation() dual progressbar && status text
     */
    void startProgressAnimation(){
        final Drawable draw= getResources().getDrawable(R.drawable.pwe_custom_progressbar);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                // The secondary progress is set to the full 100 so the background ring shows
                // complete while the primary value fills.
                progressBar.setSecondaryProgress(100);
                progressBar.setMax(100);
                progressBar.setProgressDrawable(draw);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 100 steps of 170 ms take about 17 s, slightly longer than the 15-second
                // countdown; each step posts its value to the UI thread.
                while (progressCount < 100){
                    progressCount +=1;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressCount);
                        }
                    });
                    try {
                        Thread.sleep(170);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
