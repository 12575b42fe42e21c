/*
 * Runs one payment screen that asks the server whether the customer can use this wallet-style
 * option and, when eligible, hands the payment off to PWEProcessPaymentActivity. onCreate builds
 * the helpers, picks the test or live base URL and the discount list, then calls findViews,
 * checkOlaEligibility and initCancellationReasons in that order, because each later step writes
 * into views or adapters made by the one before. Retrofit callbacks, dialog buttons and onClick
 * share state in fields: the access key, the chosen cancel reason and the static retry and
 * continue counters. The screen always ends through setResult plus finish, with a "result" extra
 * of back_pressed, user_cancelled, txn_session_timeout, or whatever the payment activity returned.
 * A broadcast receiver keeps the session timer in the options menu current and ends the screen
 * when the session expires.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.DiscountCodeDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWECustomComponentHelper;
import helper.PWEDiscountCodeHelper;
import helper.PWEGeneralHelper;
import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.util.ArrayList;
import java.util.List;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every clickable view registered in findViews uses this instance as its listener, so all taps
 * arrive in onClick, which branches on the view id.
 */
public class PWEOlaActivity extends AppCompatActivity implements View.OnClickListener {


    private PWECustomComponentHelper componentHelper;
    private Dialog loaderDialog;
    /**
     * Static, so it is shared by every instance of this class. It is set to 1 when the payment
     * activity returns "invalid_input_data", reset to 0 in onCreate, and sent back to the caller
     * as the continue_same_txn extra on back press.
     */
    public static int do_continue_same_trxn = 0;
    /**
     * Counts failed cancel requests in requestUserCancel's onFailure. A value of 1 shows the retry
     * dialog and 2 shows the final failure dialog, which resets it to 0. onCreate also resets it.
     */
    public static int retry_cancel_count = 0;

    Button proceedButton;
    public Button buttonUserCancell;
    private TextView payableAmountView;
    private TextView convFeeView;
    LinearLayout rootDebitCardLayout;
    private TextView totalAmountView;
    private LinearLayout testNotificationLayout;
    public TextView tv_internet_label;
    private PWEGeneralHelper generalHelper;
    PWEtxnTimoutPreference txnTimeoutPreference;
    private BroadcastReceiver sessionReceiver;
    private ArrayList<String> selectedCouponIds;
    private Menu optionsMenu;
    private RecyclerView reasonsRecyclerView;
    private LinearLayoutManager reasonsLayoutManager;
    private CancellationReasonAdapter reasonAdapter;
    private Button abortButton;
    private Button continueButton;
    private Button failButton;
    LinearLayout cancellationReasonLayout;
    LinearLayout dcViewLayout;
    LinearLayout otherReasonLayout;
    private EditText otherReasonEdit;
    /**
     * The reason text sent with the cancel request. It is written by the reason list listener
     * through setCancelReason, or from the free-text field in validateCancellation, and cleared in
     * onCreate. Being static, it outlives a single instance until the next onCreate.
     */
    private static String cancelReason = "";
    /**
     * Sent as the cancel type in requestUserCancel. confirmCancelTransaction sets it to 1 before
     * the first request, and the retry dialog reuses whatever value it already holds.
     */
    private static int userCancelType;
    /**
     * 1 when the merchant config enables cancellation reasons, otherwise 0; onClick uses it to
     * decide whether the cancel button opens the reason panel or the confirmation dialog.
     */
    private int cancelReasonMode;
    boolean isUserCancelled;
    private boolean isOtherReasonSelected;
    public LinearLayout linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder, linearDiscountCodeHolder, linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder;
    public PayAmountHelper pamtHelper;
    private PWEDiscountCodeHelper discountCodeHelper;
    public ImageView ivShowDiscountCodePopup;
    public ImageView buttonResetAppliedDiscount, imageDiscountIcon, imageDiscountIcon2;
    public TextView tvAvailableCodesCount, tvAppliedDiscountCode, tvAppliedDiscountType, tvDiscountAmount, tvDiscountedAmount, tvConvFeeWithDiscount, tvAmtPayablelabel;
    public View viewDiscountDivider;
    public MerchentPaymentInfoHandler payinfoHandler;
    public String access_key = null;
    public String paymentoption = "olaview";
    public String selected_coupon = "";
    public String userAgent = "";
    public String device = "";
    public int ismobile = 1;
    /**
     * Stays 0 until onCreateOptionsMenu or onPrepareOptionsMenu stores the menu.
     * updateSessionTimer reads optionsMenu only when this is 1, because timer broadcasts can
     * arrive before the menu exists.
     */
    private int menuReady = 0;
    private List<CancellationReasonModel> cancellationReasons = new ArrayList<CancellationReasonModel>();
    public String discount_code = "";
    public String txn_id = "";
    /**
     * The mode key used for plain amount and fee lookups in PayAmountHelper;
     * mode_selected_for_discount below is the key used for discount codes and discounted amounts.
     */
    public String mode_selected = "ola";
    public String mode_selected_for_discount = "olaview";
    public String bin_number = "";
    public String bank_wallet_name = "";
    /**
     * onCreate sets this to false; refreshAmountDisplay reads it to choose between the
     * discount-hidden layout and the two discount layouts.
     */
    public boolean is_discount_enabled = false;
    private ArrayList<DiscountCodeDataModel> discountCodeList = new ArrayList<>();
    private ImageView refreshImage;
    private TextView olaMessageView,olaErrorDetailsView,olaMobileNumberView;
    String baseUrl = "";
    /**
     * Guards the pay button so that repeated taps start the payment activity only once. The first
     * tap clears it and onResume sets it back to true, so the button works again after returning
     * from that activity.
     */
    public boolean open_payment_option = true;

    /**
     * Shows the loader, then sends the access key to the eligibility endpoint asynchronously. The
     * ToStringConverterFactory makes the body arrive as a raw String that is parsed here with
     * org.json. baseUrl must already be set and the message views must already be found, which
     * onCreate ensures by calling this after findViews.
     */
    public void checkOlaEligibility(){
        // show loader
        loaderDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI api = retrofit.create(RetroAPI.class);
        Call<String> call = api.checkOlaEligibilty(access_key);
        // enqueue keeps the request off the main thread; on Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so the callbacks can change views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (loaderDialog != null)
                    loaderDialog.dismiss();
                try {
                    // Retrofit's body() is null for a non-2xx response. The toString call then
                    // throws, and the outer catch shows the generic error with the refresh icon.
                    String strRes = response.body().toString();
                    try {
                        JSONObject respObj = new JSONObject(strRes);
                        // The reply is expected as {"status": bool, "message": text}. getBoolean
                        // and getString throw JSONException when a key is missing, which lands in
                        // the outer catch.
                        boolean status = respObj.getBoolean("status");
                        // This eligible branch is the only place that makes proceedButton visible,
                        // since findViews starts it hidden. It also shows the customer phone line
                        // and hides the details text and the refresh icon.
                        if (status == true) {
                            String errorDetails = respObj.getString("message");
                            olaMessageView.setTextColor(Color.parseColor("#006400"));
                            olaErrorDetailsView.setTextColor(Color.parseColor("#006400"));
                            olaMobileNumberView.setText("We will proceed with the Mobile Number +91 "+PWEStaticDataModel.CUSTOMER_PHONE);
                            olaMessageView.setText(errorDetails);
                            // The variable is reused to clear the details view, so no stale error
                            // text from an earlier failed check stays on screen.
                            errorDetails = "";
                            olaErrorDetailsView.setText(errorDetails);
                            olaErrorDetailsView.setVisibility(View.GONE);
                            refreshImage.setVisibility(View.GONE);
                            olaMobileNumberView.setVisibility(View.VISIBLE);
                            proceedButton.setVisibility(View.VISIBLE);
                        } else {
                            String errorDetails = respObj.getString("message");
                            olaMessageView.setTextColor(Color.parseColor("#B71C1C"));
                            olaErrorDetailsView.setTextColor(Color.parseColor("#B71C1C"));
                            olaMessageView.setText(errorDetails);
                            errorDetails = "";
                            olaErrorDetailsView.setText(errorDetails);
                            refreshImage.setVisibility(View.VISIBLE);
                            proceedButton.setVisibility(View.GONE);
                            olaMobileNumberView.setVisibility(View.GONE);
                        }
                    } catch (JSONException jsonEx) {
                        // A reply without status or message gets the outer catch's error and refresh icon.
                        throw jsonEx;
                    }

                } catch (Exception e) {
                    // This catch handles a null body, text that is not JSON, and missing keys. All
                    // of them get the same fixed message, the SERVER_ERROR_STR details and the
                    // refresh icon.
                    e.printStackTrace();
                    String errorDetails = "Unable to check eligibilty.";
                    olaMessageView.setText(errorDetails);
                    errorDetails = PWEStaticDataModel.SERVER_ERROR_STR;
                    olaErrorDetailsView.setText(errorDetails);
                    refreshImage.setVisibility(View.VISIBLE);
                    proceedButton.setVisibility(View.GONE);
                    olaMobileNumberView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (loaderDialog != null)
                    loaderDialog.dismiss();
                String errorDetails = "Unable to check eligibilty.";
                olaMessageView.setText(errorDetails);
                errorDetails = PWEStaticDataModel.SERVER_ERROR_STR;
                olaErrorDetailsView.setText(errorDetails);
                refreshImage.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.GONE);
                olaMobileNumberView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            try {
                String methodResult = data.getStringExtra("result");
                if(methodResult.equals("invalid_input_data")){
                    do_continue_same_trxn = 1;
                }else{
                    setResult(resultCode, data);
                    finish();
                }
            }catch (Exception ex){

            }
        }
    }

    @Override
    public void onBackPressed() {
        finishOnBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        ConnectionDetector cd = new ConnectionDetector(this);
        int id = v.getId();
        if (cd.isConnectingToInternet()){
            if(id == R.id.button_proceed_for_payment){
                userAgent = "android";
                device = "mobile";
                ismobile = 1;
                if(open_payment_option == true){
                    open_payment_option = false;
                    // Only the access key, payment option, coupon ids, user agent, device and
                    // mobile flag carry values; the card-related arguments are empty strings
                    // because this option needs no card data.
                    startProcessPayment(access_key,paymentoption,"","","","","",selectedCouponIds,"","",userAgent,device,ismobile,"");
                }
            }
            if (id == R.id.button_cancel_trxn) {
                // When reasons are enabled, the cancel button only swaps in the reason panel. The
                // abort button inside that panel then opens the confirmation dialog, so a reason
                // can be picked before it is validated.
                if (cancelReasonMode == 1) {
                    toggleCancelReasonView(false);
                } else {
                    confirmCancelTransaction();
                }
            }
            // The continue button does something only in reason mode, where it swaps the payment
            // view back in place of the reason panel.
            if (id == R.id.btn_continue_txn) {
                if (cancelReasonMode == 1) {
                    toggleCancelReasonView(true);
                }
            }
            if(id==R.id.img_refresh){
                checkOlaEligibility();
            }
            if (id == R.id.btn_abort_txn) {
                confirmCancelTransaction();
            }
            // Three views open the coupon sheet. validateOpenDiscountSheet blocks it with a toast
            // when the list fetched in onCreate is empty.
            if(id == R.id.image_apply_discount_forward || id == R.id.text_applied_discount_code_n || id == R.id.linear_apply_discount_holder_n) {
                JSONObject validationRespObj = validateOpenDiscountSheet();
                try {
                    if (validationRespObj.getBoolean("status")) {
                        discountCodeHelper.openBottomSheetApplyCoupon(PWEOlaActivity.this);
                    } else {
                        String error_msg = validationRespObj.getString("error_message");
                        generalHelper.showPweToast(error_msg);
                    }
                }catch(JSONException jsone){
                    jsone.printStackTrace();
                }
            }
            // Clearing the applied-coupon flag through pamtHelper and then redrawing makes
            // refreshAmountDisplay fall back to the undiscounted amounts.
            if(id == R.id.btn_reset_applied_discount_code_n){
                pamtHelper.resetAppliedCouponFlag(false,"","","");
                refreshAmountDisplay();
            }
        } else {
            generalHelper.showNotInternetSnack(rootDebitCardLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwe_olamoney);
        componentHelper = new PWECustomComponentHelper(PWEOlaActivity.this);
        loaderDialog = componentHelper.getPWELoader(PWEOlaActivity.this, PWEStaticDataModel.PWE_LOADER_STYLE);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        generalHelper = new PWEGeneralHelper(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        // Clearing both flags here means the onResume check that follows onCreate ends the screen
        // only if the expiry flag is set again after this point.
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        generalHelper.setPWEActionBar(actionBar, true);
        access_key = payinfoHandler.getMerchantAccessKey();
        pamtHelper = new PayAmountHelper(this);
        mode_selected = "ola";
        paymentoption = "olaview";
        open_payment_option = true;
        discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, mode_selected);
        is_discount_enabled = false;
        // Starting with no coupon applied ensures the first refreshAmountDisplay, run from
        // findViews, shows plain amounts.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        discountCodeList = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        // Test mode selects the test server. The trailing slash in "/webservice/" is required
        // because Retrofit's baseUrl rejects a URL whose path does not end in '/'.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
        }
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        menuReady = 0;
        // May be null when the caller did not send the extra. It is only passed through to the
        // payment activity.
        selectedCouponIds = getIntent().getStringArrayListExtra("selectedCouponIdList");
        generalHelper.setPWEActionBarTitle();
        // reset is minimize flag
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancelReason = "";
        findViews();
        checkOlaEligibility();
        initCancellationReasons();
        // Every "pwe_timer_broad_cast" broadcast carries is_session_expired. A false value
        // refreshes the menu countdown and a true value can end the screen through
        // showSessionTimeOut. The receiver is registered at the end of onCreate and unregistered
        // in onDestroy.
        sessionReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean isSessionExp;
                isSessionExp = intent.getBooleanExtra("is_session_expired", false);
                // update menu using broadcast
                updateSessionTimer(isSessionExp);
            }

        };
        // register broadcast receiver to update session timer
        registerReceiver(sessionReceiver, new IntentFilter("pwe_timer_broad_cast"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        optionsMenu = menu;
        // flag to check if menu is available
        menuReady = 1;
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(sessionReceiver);
        } catch (Exception | Error ierror) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        txnTimeoutPreference.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // flag to check if menu is available
        menuReady = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        open_payment_option = true;
        txnTimeoutPreference.setIsMinimize(false);
        if (txnTimeoutPreference.IsTxnSessionExpire()) {
            setTimoutResult();
        }
        super.onResume();
    }

    /**
     * Ends the screen with RESULT_CANCELED, a result of "txn_session_timeout" and payment_response
     * set to the JSON text {"error":"Transaction timeout."}.
     */
    public void setTimoutResult() {
        JSONObject data = new JSONObject();
        try {
            data.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("result", "txn_session_timeout");
        intent.putExtra("payment_response", data.toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * While minimized nothing happens here; once the screen returns, onResume ends it only if the
     * stored expiry flag reads true.
     */
    public void showSessionTimeOut() {
        if (!txnTimeoutPreference.IsMinimize())
            setTimoutResult();
    }

    /**
     * Always returns true when cancellation reasons are disabled. When they are enabled, the
     * "other" choice needs non-empty typed text, and any other choice needs a reason already set
     * by the list listener. For example, with reasons enabled and nothing tapped, cancelReason is
     * still "" from onCreate, so the toast appears and the method returns false.
     */
    public boolean validateCancellation() {
        boolean is_valid = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (this.isOtherReasonSelected) {
                // The typed text overwrites cancelReason, so the cancel request sends what the
                // user wrote rather than an earlier list choice.
                cancelReason = otherReasonEdit.getText().toString();
                if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
                    otherReasonEdit.setError("Please enter reason");
                    is_valid = false;
                }
            } else if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
                generalHelper.showPweToast("Please select cancellation reason.");
                is_valid = false;
            }
        }
        return is_valid;
    }

    /**
     * Before the coupon sheet opens, checks only that discount codes exist; the result is
     * {"status": bool, "error_message": text}, with an empty message when valid.
     */
    public JSONObject validateOpenDiscountSheet() {
        // For example, an empty discountCodeList gives {"status": false, "error_message":
        // "Discount codes are not available for this payment mode"}, which onClick shows as a
        // toast.
        JSONObject data = new JSONObject();
        boolean valid = true;
        String errorMessage = "";
        if(discountCodeList.size()<1){
            errorMessage = "Discount codes are not available for this payment mode";
            valid = false;
        }
        try {
            data.put("status", valid);
            data.put("error_message", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Looks up all views and registers click listeners. It starts the refresh icon, proceed
     * button, fail button and other-reason field hidden until later logic shows them, and ends
     * with a first refreshAmountDisplay, so pamtHelper and discountCodeList must already exist.
     */
    private void findViews() {
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        payableAmountView = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        convFeeView = (TextView) findViewById(R.id.txt_conv_fee);
        totalAmountView = (TextView) findViewById(R.id.text_total_payment_amount);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        rootDebitCardLayout = (LinearLayout) findViewById(R.id.root_linear_debit_card);
        testNotificationLayout = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        refreshImage = (ImageView) findViewById(R.id.img_refresh);
        refreshImage.setOnClickListener(this);
        refreshImage.setVisibility(View.GONE);
        olaMessageView = (TextView) findViewById(R.id.text_ola_message);
        olaErrorDetailsView = (TextView) findViewById(R.id.text_ola_error_details);
        olaMobileNumberView = (TextView) findViewById(R.id.text_ola_mobile_number_message);
        // show test notification if test mode enabled
        if (payinfoHandler.getPaymentMode().equals("test")) {
            testNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            testNotificationLayout.setVisibility(View.GONE);
        }
        // set up layout manager for the cancellation reasons list
        reasonsLayoutManager = new LinearLayoutManager(PWEOlaActivity.this);
        reasonsRecyclerView = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        reasonsRecyclerView.setLayoutManager(reasonsLayoutManager);
        // Declares that the recycler view's own size does not change with its contents, so adapter
        // updates do not trigger a full relayout.
        reasonsRecyclerView.setHasFixedSize(true);
        continueButton = (Button) findViewById(R.id.btn_continue_txn);
        continueButton.setOnClickListener(this);
        abortButton = (Button) findViewById(R.id.btn_abort_txn);
        abortButton.setOnClickListener(this);
        failButton = (Button) findViewById(R.id.button_fail_txn);
        // The fail button is hidden and gets no listener here, so onClick has no branch for it.
        failButton.setVisibility(View.GONE);
        cancellationReasonLayout = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        dcViewLayout = (LinearLayout) findViewById(R.id.linear_dc_view_holder);
        otherReasonEdit = (EditText) findViewById(R.id.edit_other_reason);
        otherReasonLayout = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        otherReasonLayout.setVisibility(View.GONE);
        linearAppliedDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = (ImageView) findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = (TextView) findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView) findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);
        // cache and set default icons into the views
        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);
        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);
        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);
        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);
        // The proceed button starts hidden; only an eligible response in checkOlaEligibility shows
        // it.
        proceedButton = (Button) findViewById(R.id.button_proceed_for_payment);
        proceedButton.setOnClickListener(this);
        proceedButton.setVisibility(View.GONE);
        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);
        refreshAmountDisplay();
    }

    /**
     * After the first failed cancel (count 1), a retry dialog appears whose Ok button re-validates
     * and sends the request again with the same type and reason. After the second failure (count
     * 2), the count resets and the only button ends the screen as user_cancelled with an error
     * JSON. Neither dialog can be dismissed by tapping outside it.
     */
    private void showRetryDialog() {
        if (retry_cancel_count == 1) {
            AlertDialog.Builder bd = new AlertDialog.Builder(PWEOlaActivity.this);
            bd.setCancelable(false);
            bd.setMessage("Please retry ");
            bd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    if (validateCancellation()) {
                        requestUserCancel();
                    }
                    di.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    // cancel the dialog without any action
                    di.dismiss();
                }
            });
            bd.show();
        }
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder bd = new AlertDialog.Builder(PWEOlaActivity.this);
            bd.setCancelable(false);
            bd.setTitle("Failed");
            bd.setMessage("Please check your internet connection !");
            bd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("error", "This transaction is dropped because weak internet connection");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", "user_cancelled");
                    intent.putExtra("payment_response", data.toString());
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    di.dismiss();
                }
            });
            bd.show();
        }
    }

    /**
     * Sends the access key, cancel type and reason. Any response body goes to
     * finishWithFinalResponse, which ends the screen. A null body or another exception shows
     * "Please try again" and keeps the screen open. A transport failure increases the retry count.
     */
    private void requestUserCancel() {
        loaderDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI api = retrofit.create(RetroAPI.class);
        Call<String> call = api.userCancelRequest(access_key, userCancelType, cancelReason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (loaderDialog != null)
                    loaderDialog.dismiss();
                try {
                    String strRes = response.body().toString();
                    finishWithFinalResponse(strRes);
                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (loaderDialog != null)
                    loaderDialog.dismiss();
                retry_cancel_count++;
                // The count never exceeds 2 here, because showRetryDialog resets it to 0 when it
                // reaches 2.
                if (retry_cancel_count <= 2)
                    showRetryDialog();
            }
        });
    }

    /**
     * Draws one of three states: discounts disabled, discounts enabled with no coupon, or a coupon
     * applied. In the coupon state, the top line shows the initial amount, the bottom line shows
     * the discounted payment amount, and the plain fee is forced to "0.0" so only the discounted
     * fee row can appear. With discounts disabled and the helper returning "100.0" for the amount
     * and "0.0" for the fee, the fee row is hidden and both amount lines read 100.0.
     */
    private void refreshAmountDisplay(){
        // A type string X becomes " (X)" next to the applied code.
        String appliedDiscountType = " (" + payinfoHandler.getAppliedDiscountType() + ")";
        String totalAmount = pamtHelper.getPaymentAmountStr(mode_selected);
        String discountAmount = "0.0";
        String discountedAmountPayable = "0.0";
        String discountedConvenienceFee = "0.0";
        String paymentAmountPayable;
        String convenienceFee;
        String applied_discount_txt = "";
        String payableLabel = " Payable Amount";
        if (is_discount_enabled) {
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            // The count text comes from the list fetched in onCreate, for example 3 codes give "3
            // discount code available".
            tvAvailableCodesCount.setText(discountCodeList.size() + " discount code available");
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                totalAmount = pamtHelper.getInitialPaymentAmountStr();
                applied_discount_txt = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";
                discountAmount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                discountedAmountPayable = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                paymentAmountPayable = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                discountedConvenienceFee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                payableLabel = "Transaction Amount";
                convenienceFee = "0.0";
            } else {
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                paymentAmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
                convenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);
            }
        } else {
            // With discounts disabled, discountAmount, discountedAmountPayable and
            // discountedConvenienceFee keep their "0.0" start values, so the discounted fee row is
            // also hidden below.
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            paymentAmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
            convenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);
        }
        // The top line shows totalAmount, which is the pre-discount amount when a coupon is
        // applied and the mode's payment amount otherwise.
        payableAmountView.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + totalAmount);
        // A fee field reaches GONE when it reads "0.0": the value set above, as on the
        // coupon-applied branch, or a zero fee returned by the helper.
        if("0.0".equals(convenienceFee)){
            convFeeView.setVisibility(View.GONE);
        }else{
            convFeeView.setVisibility(View.VISIBLE);
            convFeeView.setText(getApplicationContext().getString(R.string.rupees) + " " + convenienceFee+" ( Convenience fee )");
        }
        tvAppliedDiscountCode.setText(applied_discount_txt);
        tvAppliedDiscountType.setText(appliedDiscountType);
        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + discountAmount);
        // The same check: discountedConvenienceFee hides its row when it reads "0.0", meaning no
        // coupon is applied, discounts are disabled, or the discounted fee is zero.
        if("0.0".equals(discountedConvenienceFee)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        }else{
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + discountedConvenienceFee);
        }
        tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + discountedAmountPayable);
        totalAmountView.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + paymentAmountPayable);
        tvAmtPayablelabel.setText(payableLabel);
        proceedButton.setText(" Pay ");
    }

    /**
     * Returns RESULT_CANCELED with result "back_pressed" and continue_same_txn set to 1 after an
     * invalid_input_data return, or 0 otherwise.
     */
    private void finishOnBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", "back_pressed");
        intent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The dialog can be closed only by its buttons. Ok validates first and sends the cancel
     * request with type 1 only when validation passes. The dialog closes either way, so after a
     * failed check the user fixes the reason and taps abort again.
     */
    private void confirmCancelTransaction() {
        AlertDialog.Builder bd = new AlertDialog.Builder(PWEOlaActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        bd.setCancelable(false);
        bd.setMessage("Do you really want to cancel the transaction ?");
        bd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                if (validateCancellation()) {
                    isUserCancelled = true;
                    userCancelType = 1;
                    requestUserCancel();
                }
                di.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        bd.show();
    }

    /**
     * The listener keeps exactly one reason selected by setting the flag only at the tapped
     * position and clearing all others. The last entry acts as the free-text choice: it reveals
     * the text field and empties the reason until validateCancellation reads the typed text.
     */
    private void setupReasonAdapter() {
        reasonAdapter = new CancellationReasonAdapter(cancellationReasons, getApplicationContext(), PWEOlaActivity.this);
        reasonsRecyclerView.setAdapter(reasonAdapter);
        reasonAdapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel item, boolean isNewlySelected, int position) {
                for (int p = 0; p < cancellationReasons.size(); p++) {
                    if (p == position) {
                        cancellationReasons.get(p).setSelected_flag(true);
                    } else {
                        cancellationReasons.get(p).setSelected_flag(false);
                    }
                }
                reasonAdapter.notifyDataSetChanged();
                if (position == (cancellationReasons.size() - 1)) {
                    otherReasonLayout.setVisibility(View.VISIBLE);
                    isOtherReasonSelected = true;
                    cancelReason = setCancelReason("");
                } else {
                    otherReasonLayout.setVisibility(View.GONE);
                    isOtherReasonSelected = false;
                    cancelReason = setCancelReason(item.getReason());
                }
            }
        });
    }

    /**
     * Writes the shared static field and returns the same value; callers assign the return value
     * to that field again, so each call results in a single stored reason.
     */
    static String setCancelReason(String reason) {
        cancelReason = reason;
        return cancelReason;
    }

    /**
     * The adapter is built only when reasons are enabled, so reasonAdapter stays null in mode 0,
     * where no path in this class uses it.
     */
    private void initCancellationReasons() {
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancelReasonMode = 1;
            cancellationReasons = new ArrayList<CancellationReasonModel>();
            cancellationReasons = generalHelper.getCancellationsReasonList();
            setupReasonAdapter();
        } else {
            cancelReasonMode = 0;
        }
    }

    /**
     * The menu item is looked up only when the menu is ready. runOnUiThread runs the update
     * immediately on the main thread, which is where a receiver registered without a handler gets
     * its broadcasts. An expiry still calls showSessionTimeOut even before the menu exists.
     */
    private void updateSessionTimer(boolean isSessionExpired) {
        final MenuItem countDownItem = menuReady == 1 ? optionsMenu.findItem(R.id.menu_txn_session_time) : null;
        if (isSessionExpired) {
            if (menuReady == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        countDownItem.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        } else {
            // Values are padded to two digits: 5 minutes and 7 seconds produce the title " 05:07
            // ".
            final String min = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String sec = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if (menuReady == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        countDownItem.setTitle(" " + min + ":" + sec + " ");
                    }
                });
            }
        }
    }

    /**
     * Exactly one of the two panels is visible after each call: true shows the payment view and
     * false shows the reason panel.
     */
    private void toggleCancelReasonView(boolean shouldShowDCView) {
        if (shouldShowDCView) {
            dcViewLayout.setVisibility(View.VISIBLE);
            cancellationReasonLayout.setVisibility(View.GONE);
        } else {
            dcViewLayout.setVisibility(View.GONE);
            cancellationReasonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the server's final_response string back as payment_response. If the body is not JSON
     * or lacks the key, the exception is printed, the extra is null, and the screen still ends as
     * user_cancelled.
     */
    private void finishWithFinalResponse(String strResult) {
        String jResult = null;
        try {
            JSONObject jObj = new JSONObject(strResult);
            jResult = jObj.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("result", "user_cancelled");
        intent.putExtra("payment_response", jResult);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Packs the arguments into extras for the payment activity. The coupon list is sent twice: as
     * "selected_coupon" from the parameter, which the putExtra overload stores as a Serializable,
     * and as "selectedCouponIdList" from the field. Both refer to the same list in the only call
     * made from this class.
     */
    private void startProcessPayment(String access_key,String paymentoption,String bankname,String card_num,String name_on_card, String cardType,String exp_date,ArrayList<String> couponIds,String otherbankname,String cvv,String userAgent,String device,int isMobile,String iscvv) {
        Intent intent = new Intent(PWEOlaActivity.this, PWEProcessPaymentActivity.class);
        intent.putExtra("access_key",access_key);
        intent.putExtra("paymentoption",paymentoption);
        intent.putExtra("bankname",bankname);
        intent.putExtra("card_num",card_num);
        intent.putExtra("name_on_card",name_on_card);
        intent.putExtra("cardType",cardType);
        intent.putExtra("exp_date",exp_date);
        intent.putExtra("selected_coupon",couponIds);
        intent.putExtra("otherbankname",otherbankname);
        intent.putExtra("cvv",cvv);
        intent.putExtra("userAgent",userAgent);
        intent.putExtra("device",device);
        intent.putExtra("ismobile",isMobile);
        intent.putExtra("iscvv",iscvv);
        intent.putExtra("flag_save_card", "");
        intent.putExtra("saved_card_cvv","");
        intent.putExtra("card_id","");
        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIds);
        // Request code 100 is the only code onActivityResult handles, so a change here must be
        // made there too.
        startActivityForResult(intent, 100);
    }
}
