/*
 * Runs a checkout screen that lists the customer's stored payment cards. The user picks one,
 * enters or waives its CVV, may apply a discount coupon, and is then handed to
 * PWEProcessPaymentActivity. onCreate reads the stored-card JSON and payment settings from
 * MerchentPaymentInfoHandler, binds the views and registers a receiver that drives the session
 * timer in the action bar. Card selection, CVV edits and the no-CVV checkbox all go through
 * resetDiscounts, which drops any applied coupon and redraws the amounts. Cancel and delete calls
 * go to the web service through Retrofit. Every exit reports back through setResult with a
 * "result" string such as "back_pressed", "user_cancelled" or "txn_session_timeout".
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.CardsAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CardDataModel;
import datamodels.CardValidationModel;
import datamodels.DiscountCodeDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWECustomComponentHelper;
import helper.PWEDiscountCodeHelper;
import helper.PWEGeneralHelper;
import helper.PayAmountHelper;
import helper.RsaHelper;
import helper.ToStringConverterFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;
import listeners.CvvListener;
import listeners.DiscountCodeListener;
import listeners.KeyBoardListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is its own click listener: onClick branches on the view id for every button that
 * bindViews wires up with setOnClickListener(this).
 */
public class SavedCardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Root view used as the anchor for the no-internet snackbar shown by onClick.
     */
    LinearLayout rootLayout;



    public TextView tvCvvError;
    public CheckBox checkDontHaveCVVSelectedCard;
    public EditText editCVVSelectedCard;
    public LinearLayout linearSelectedSavedCardLayout;
    public TextView tvSelectedCard, tvSelectedCardLabel;
    public ImageView imgSelectedCardType;
    public LinearLayout linearNocardsLayout;
    /**
     * Source of every amount string shown on screen, and of the reset that clears the
     * applied-coupon flag.
     */
    public PayAmountHelper pamtHelper;
    public MerchentPaymentInfoHandler payinfoHandler;
    private PWECustomComponentHelper componentHelper;
    private Dialog loaderDialog;

    private LinearLayoutManager resultReasonslayoutManager;

    Button proceedButton;
    Button cancelButton;
    Button failButton;
    private Button continueButton;
    private Button abortButton;
    private TextView payableAmountText, totalAmountText;
    private TextView convFeeText;

    /**
     * Re-read from payinfoHandler right before a payment or cancel request, so it holds whatever
     * key was current at that moment.
     */
    public String access_key = "";

    private PWEGeneralHelper generalHelper;
    private PWEtxnTimoutPreference timeoutPreference;
    private BroadcastReceiver timerReceiver;

    private CardsAdapter cardsAdapter;

    /**
     * Built by loadSavedCards in the same order as the stored JSON array. handleDeleteResponse
     * depends on that order to remove the same index from both the list and the stored JSON.
     */
    private ArrayList<CardDataModel> savedCardList = new ArrayList<>();

    private int menuCreated = 0;      // status whether menu has created or not.
    private Menu mapActionMenu;

    LinearLayout saveCardViewHolder;
    LinearLayout cancelReasonHolder;

    private RsaHelper rsaHelper;

    private RecyclerView rvCards;

    /**
     * cardId is the selected card's id as a decimal string and stays empty until a card is chosen;
     * both discount validators treat empty as no selection. expiryDate is never reassigned in this
     * class, so the exp_date extra always carries an empty string.
     */
    private String cardId = "", expiryDate = "";

    /**
     * Plain CVV text copied from the edit box by the validators; it is encrypted only when the
     * payment intent is built in onClick.
     */
    private String cvv = "";
    // 1: CVV is required, 0: user has no CVV
    private int cvvMode = 1;

    /**
     * Stored-card JSON array text, read once in onCreate and parsed by loadSavedCards.
     */
    private String savedCardFromJson = "";

    private String paymentoption = "", otherBankName = "", bankName = "";

    private EditText editOtherReason;
    LinearLayout linearOtherReasonTextHolder;
    private boolean otherRadioSelected = false;

    //discount code variables
    public TextView tvAppliedDiscountCode, tvAvailableCodesCount, tvAppliedDiscountType, tvDiscountAmount, tvDiscountedAmount, tvConvFeeWithDiscount, tvAmtPayablelabel;
    public LinearLayout linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder, linearDiscountCodeHolder, linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder;
    public View viewDiscountDivider;
    public ImageView ivShowDiscountCodePopup, buttonResetAppliedDiscount, imageDiscountIcon, imageDiscountIcon2;
    private String selectedCardType = "";
    private ArrayList<DiscountCodeDataModel> discountCodeList = new ArrayList<>();
    private PWEDiscountCodeHelper discountCodeHelper;
    public int ismobile = 1;
    private KeyBoardListener keyboardListener;


    /**
     * mode_selected is recomputed by updatePaymentAmounts as either "savedcard" or "creditcard"
     * and keys the plain amounts. mode_selected_for_discount keys the discounted amounts and the
     * discount code list.
     */
    public String mode_selected = "savedcard";
    public String mode_selected_for_discount = "savedcardview";
    public String txn_id = "";

    public String bin_number = "";
    public String bank_wallet_name = "";
    public boolean is_discount_enabled = false;
    public String discount_validation_error = "";

    /**
     * Static, so the count is shared across instances; onCreate resets it. It counts failed cancel
     * calls, and showRetryDialog reacts when it reaches 1 and 2.
     */
    public static int retry_cancel_count = 0;
    /**
     * Set to 1 when the payment screen comes back with "invalid_input_data", then reported as
     * "continue_same_txn" when the user backs out.
     */
    public static int do_continue_same_trxn = 0;

    /**
     * Static; written by setCancelReason from the reason list, or by validateCancellation from the
     * free-text box, then sent by sendCancelRequest together with cancelType.
     */
    private static String cancelReason = "";
    private static int cancelType;

    private ArrayList<String> selectedCouponIdList;

    boolean cancelRequested = false;

    /**
     * Chosen in onCreate from the payment mode; both the cancel and delete Retrofit clients use it
     * as their base URL.
     */
    String restBaseUrl = "";

    /**
     * One-shot guard so repeated taps on proceed launch only one payment activity. It is re-armed
     * in onResume and whenever the CVV check fails.
     */
    public boolean open_payment_option = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_card);


        keyboardListener = new KeyBoardListener();

        // The static counters outlive a single activity instance, so each launch starts them from
        // zero here.
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        menuCreated = 0;
        cvvMode = 1;

        open_payment_option = true;

        rsaHelper = new RsaHelper();

        componentHelper = new PWECustomComponentHelper(this);
        // Shared loader shown while the cancel and delete calls are in flight.
        loaderDialog = componentHelper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        generalHelper = new PWEGeneralHelper(this);
        timeoutPreference = new PWEtxnTimoutPreference(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        generalHelper.setPWEActionBarTitle();

        pamtHelper = new PayAmountHelper(this);

        Intent intent = getIntent();


        // Passed through unchanged to the payment intent; getStringArrayListExtra yields null when
        // the extra is absent.
        selectedCouponIdList = intent.getStringArrayListExtra("selectedCouponIdList");


        savedCardFromJson = payinfoHandler.getSavedCards();


        // A payment mode of "test" selects the test host; any other value selects the live host.
        // Both get the "/webservice/" suffix.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            restBaseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";

        } else {
            restBaseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
        }


        /*********** START ID`S TO DISCOUNT CODE LAYOUT **************/

        txn_id = payinfoHandler.getMerchantTxnId();

        // The helper works on the "savedcardview" discount list and calls back into this activity
        // through the listener set below.
        discountCodeHelper = new PWEDiscountCodeHelper(SavedCardActivity.this, mode_selected_for_discount, "creditcard");

        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public JSONObject validateApplyDiscount(String discountCode) {

                // The coupon sheet asks this activity to check its preconditions before a code is
                // applied.
                return validateApplyDiscountCode(discountCode);
            }

            @Override
            public void setBasicPaymentInfo() {

                // Called by the helper after a coupon changes, so the amount panel and card-list
                // state get redrawn.
                updatePaymentAmounts();
                updateCardListVisibility();
            }

            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountCodeDataModel, int position) {

            }
        });

        // Both the enabled flag and discountCodeList must be loaded before bindViews, because
        // bindViews calls updatePaymentAmounts, which reads them.
        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();

        // Every visit starts with no coupon applied.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");

        discountCodeList = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);

        /*********** END ID`S TO DISCOUNT CODE LAYOUT **************/


        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancelReason = "";

        // bindViews must run before showSelectedCard and initCancellationReasons, since both touch
        // view fields that bindViews assigns.
        bindViews();

        showSelectedCard(false);

        initCancellationReasons();

        // Each broadcast carries is_session_expired: false is a timer tick that refreshes the menu
        // title, and true triggers the timeout path.
        timerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                boolean is_session_expired = intent.getBooleanExtra("is_session_expired", false);

                updateSessionTimer(is_session_expired);

            }
        };

        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(timerReceiver, new IntentFilter("pwe_timer_broad_cast"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100 is the request code used by startProcessPayment.
        if (requestCode == 100) {


            try {

                String resultData = data.getStringExtra("result");

                // "invalid_input_data" keeps this screen open and flags the transaction to
                // continue. Any other result is forwarded as this activity's own result and the
                // activity finishes. A null intent or missing extra throws inside the try and is
                // swallowed, leaving the screen as it was.
                if (resultData.equals("invalid_input_data")) {

                    do_continue_same_trxn = 1;
                } else {
                    setResult(resultCode, data);
                    finish();
                }

            } catch (Exception e) {
            }
        }
    }


    /**
     * Show the Dialog Box Asking User For Cancel Request
     */
    private void showCancelDialog() {

        // The positive button may leave the dialog without sending anything if
        // validateCancellation fails, but the dialog is dismissed either way.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 5);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (validateCancellation()) {

                            cancelRequested = true;
                            // cancelType is static and set to 1 here; the retry path in
                            // showRetryDialog resends with this same value.
                            cancelType = 1;
                            sendCancelRequest();
                        }
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Clears the coupon flag through the helper, then redraws the amounts and the card-list state.
     * Every card change and CVV change calls it, so an applied coupon never survives such a
     * change.
     */
    private void resetDiscounts() {

        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        updatePaymentAmounts();
        updateCardListVisibility();

    }

    @Override
    public void onClick(View view) {

        ConnectionDetector cd = new ConnectionDetector(this);

        int viewId = view.getId();
        // The connectivity check gates every button; when offline, only the snackbar appears.
        if (cd.isConnectingToInternet()) {

            if (viewId == R.id.button_proceed_for_payment) {

                // Only emptiness is checked here, and only when a CVV is required; see isCvvValid.
                if (isCvvValid()) {

                    access_key = payinfoHandler.getMerchantAccessKey();

                    paymentoption = "savedcardview";

                    // Maps cvvMode to the "iscvv" extra: a required CVV (mode 1) sends "off", and
                    // the no-CVV choice (mode 0) sends "on".
                    if (cvvMode == 1) {
                        cvvFlag = "off";
                    } else {
                        cvvFlag = "on";
                    }

                    String cvv_key = "";
                    try {

                        // The CVV is RSA-encrypted with the configured public key, then
                        // Base64-encoded with NO_WRAP so the result has no line breaks. If either
                        // exception is thrown, cvv_key stays empty and the payment is still
                        // launched with it.
                        byte[] ce = rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa));
                        cvv_key = Base64.encodeToString(ce, Base64.NO_WRAP);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    if (open_payment_option) {
                        open_payment_option = false;
                        // Arguments are positional: bankName and otherBankName are still their
                        // initial empty values, and userAgent and device are the values set just
                        // above.
                        startProcessPayment(cardId, access_key, paymentoption, bankName, "", "", selectedCardType, "", selectedCouponIdList, otherBankName, cvv_key, userAgent, device, ismobile, cvvFlag);

                    }

                } else {
                    open_payment_option = true;
                    tvCvvError.setText("Enter CVV number");
                    tvCvvError.setVisibility(View.VISIBLE);
                }

            }
            if (viewId == R.id.button_cancel_trxn) {
                // When cancellation reasons are enabled, the card view is swapped for the reason
                // list; otherwise the confirm dialog opens at once.
                if (cancelReasonEnabled == 1) {
                    showCancelReasonView(false);
                } else {
                    showCancelDialog();
                }

            }


            /*********** START ID`S TO DISCOUNT CODE LAYOUT **************/

            if (viewId == R.id.image_apply_discount_forward || viewId == R.id.text_applied_discount_code_n || viewId == R.id.linear_apply_discount_holder_n) {

                // The coupon sheet opens only when validateOpenDiscountSheet passes. On failure a toast
                // always shows, and the inline CVV error shows only when the text message is
                // non-empty.
                JSONObject jsonObject = validateOpenDiscountSheet();

                try {
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        discountCodeHelper.openBottomSheetApplyCoupon(SavedCardActivity.this);

                    } else {

                        String error_message = jsonObject.getString("text_error_message");
                        String toast_error_message = jsonObject.getString("toast_error_message");

                        generalHelper.showPweToast(toast_error_message);
                        if (!error_message.equals("") && !error_message.isEmpty()) {
                            tvCvvError.setText(error_message);
                            tvCvvError.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (viewId == R.id.btn_reset_applied_discount_code_n) {

                resetDiscounts();

            }

            /*********** END ID`S TO DISCOUNT CODE LAYOUT **************/


            if (viewId == R.id.btn_continue_txn) {
                // Returns from the reason list to the card view; this does nothing when reasons
                // are disabled.
                if (cancelReasonEnabled == 1) {
                    showCancelReasonView(true);
                }

            }
            if (viewId == R.id.btn_abort_txn) {
                // Abort goes through the same confirmation and validation as the plain cancel
                // button.
                showCancelDialog();

            }

        } else {
            generalHelper.showNotInternetSnack(rootLayout);
        }
    }


    /**
     * Both branches clear the checkbox and CVV box. setChecked(false) fires the checkbox listener
     * only if the box was checked, which restores cvvMode to 1. setText("") fires the text
     * watcher, which calls resetDiscounts.
     */
    public void showSelectedCard(boolean ifCard) {

        if (ifCard) {
            linearSelectedSavedCardLayout.setVisibility(View.VISIBLE);
            tvSelectedCard.setVisibility(View.VISIBLE);
            imgSelectedCardType.setVisibility(View.VISIBLE);
            checkDontHaveCVVSelectedCard.setVisibility(View.VISIBLE);
            tvSelectedCardLabel.setVisibility(View.VISIBLE);
            editCVVSelectedCard.setVisibility(View.VISIBLE);

            checkDontHaveCVVSelectedCard.setChecked(false);
            editCVVSelectedCard.setText("");

        } else {

            linearSelectedSavedCardLayout.setVisibility(View.GONE);
            tvSelectedCard.setVisibility(View.GONE);
            imgSelectedCardType.setVisibility(View.GONE);
            checkDontHaveCVVSelectedCard.setVisibility(View.GONE);
            editCVVSelectedCard.setVisibility(View.GONE);
            tvCvvError.setVisibility(View.GONE);
            tvSelectedCardLabel.setVisibility(View.GONE);

            checkDontHaveCVVSelectedCard.setChecked(false);
            editCVVSelectedCard.setText("");
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        // menuCreated tells updateSessionTimer that the timer menu item can now be looked up.
        mapActionMenu = menu;
        menuCreated = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {

            // The toolbar's home arrow behaves exactly like the back key.
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {


        try {
            // Catching both Exception and Error lets super.onDestroy run even when unregistering
            // fails.
            unregisterReceiver(timerReceiver);
        } catch (Exception | Error e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While this flag is set, showSessionTimeOut does not finish the activity; onResume clears
        // it and checks for expiry instead.
        timeoutPreference.setIsMinimize(true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mapActionMenu = menu;
        menuCreated = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        open_payment_option = true;
        timeoutPreference.setIsMinimize(false);

        // A session that expired while the app was in the background is caught here and ends with
        // the timeout result.
        if (timeoutPreference.IsTxnSessionExpire()) {
            setTimoutResult();
        }

        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // finishWithBackResult sets the result and calls finish before the default back handling
        // runs.
        finishWithBackResult();
        super.onBackPressed();
    }

    public void setTimoutResult() {
        JSONObject jsonResponse = new JSONObject();
        try {
            // The payload is a JSON object whose single "error" key holds the timeout text; it is
            // sent as a string under "payment_response".
            jsonResponse.put("error", "Transaction timeout.");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "txn_session_timeout");
        resultIntent.putExtra("payment_response", jsonResponse.toString());
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public void showSessionTimeOut() {
        // Only finishes while in the foreground; otherwise onResume handles it when the user
        // returns.
        if (!timeoutPreference.IsMinimize()) {
            setTimoutResult();
        }
    }


    //discount code method definition
    public JSONObject validateApplyDiscountCode(String discount_code) {

        // The checks run in order and each failure overwrites discount_validation_error, so the
        // reported message is the last one that failed. For example, a blank code with no card
        // chosen yields "Select saved card". The returned JSON holds status, bin_number,
        // bank_wallet_name, card_id and error_message.
        boolean status = true;
        discount_code = discount_code.trim();
        JSONObject jsonObject = new JSONObject();
        try {

            discount_validation_error = "";

            if (discount_code != null && !discount_code.isEmpty() && !discount_code.equals("")) {
                status = true;
            } else {
                discount_validation_error = "Please enter valid discount code";
                status = false;
            }

            // An already applied coupon blocks another until the reset button removes it.
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                discount_validation_error = "Remove existing discount code";
                status = false;
            }

            if (txn_id == null || txn_id.isEmpty() || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                status = false;
            }

            if (cardId == null || cardId.isEmpty() || cardId.equals("")) {
                discount_validation_error = "Select saved card";
                status = false;
            }

            // The CVV is required only in cvvMode 1, and the box text is copied into the cvv field
            // as a side effect.
            if (cvvMode == 1) {
                cvv = editCVVSelectedCard.getText().toString();
                if (cvv == null || cvv.isEmpty() || cvv.equals("")) {
                    discount_validation_error = "Enter CVV number";
                    status = false;
                }
            }

            if (status) {
                // Success hides the inline CVV error; on failure the UI is left untouched and the
                // message travels back in the JSON.
                tvCvvError.setVisibility(View.GONE);
            }

            jsonObject.put("status", status);
            jsonObject.put("bin_number", bin_number);
            jsonObject.put("bank_wallet_name", bank_wallet_name);
            jsonObject.put("card_id", cardId);
            jsonObject.put("error_message", discount_validation_error);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean validateCancellation() {
        // When the reason feature is off, this always returns true. With the free-text option
        // chosen, the box is copied into cancelReason and an empty value marks the field with an
        // error. Otherwise a reason picked from the list must already be stored.
        boolean status = true;
        int c_reason_eabled = payinfoHandler.getIsCReasonEabled();
        if (c_reason_eabled == 1) {
            if (otherRadioSelected) {
                cancelReason = editOtherReason.getText().toString();
                if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
                    editOtherReason.setError("Please enter reason");
                    status = false;
                }
            } else {
                if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
                    generalHelper.showPweToast("Please select cancellation reason.");
                    status = false;
                }
            }
        }

        return status;
    }


    public void hideDiscountCodeLayout() {
        // Hides every discount row; updateCardListVisibility calls this when no cards remain.
        linearApplyDiscountCodeHolder.setVisibility(View.GONE);
        linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
        linearDiscountCodeHolder.setVisibility(View.GONE);
        viewDiscountDivider.setVisibility(View.GONE);
    }


    public JSONObject validateOpenDiscountSheet() {

        // Gate run before the coupon sheet opens. With no codes for this mode, it returns false
        // with only a toast message and an empty text message. Otherwise it checks card selection,
        // then the CVV, and a CVV failure overwrites the card messages. For example, "12" fails as
        // invalid while "123" passes.
        boolean status = false;
        String toast_error_message = "";
        String error_message = "";

        JSONObject jsonObject = new JSONObject();


        if (discountCodeList.size() < 1) {

            toast_error_message = "Discount codes are not available for this payment mode";
        } else {

            if (cardId != null && !cardId.isEmpty() && !cardId.equals("")) {
                status = true;
            } else {
                toast_error_message = "Please select saved card";
                error_message = "Select saved card";
                status = false;
            }

            if (cvvMode == 1) {
                cvv = editCVVSelectedCard.getText().toString();
                if (cvv == null || cvv.isEmpty() || cvv.equals("")) {
                    toast_error_message = "Please enter CVV number before applying discount code";
                    tvCvvError.setText("Please enter CVV number before applying discount code");
                    tvCvvError.setVisibility(View.VISIBLE);
                    error_message = "Enter CVV number";
                    status = false;
                } else {
                    // A non-empty CVV shorter than three characters is rejected here; isCvvValid
                    // on the proceed path has no length check.
                    if (cvv.length() < 3) {
                        toast_error_message = "Please enter valid CVV number before applying discount code";
                        tvCvvError.setText("Please enter valid CVV number before applying discount code");
                        tvCvvError.setVisibility(View.VISIBLE);
                        error_message = "Invalid CVV number";
                        status = false;
                    } else {
                        tvCvvError.setVisibility(View.GONE);
                    }
                }
            }


        }

        if (status) {
            tvCvvError.setVisibility(View.GONE);
        }

        try {
            jsonObject.put("status", status);
            jsonObject.put("toast_error_message", toast_error_message);
            jsonObject.put("text_error_message", error_message);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jsonObject;
    }


    private void sendCancelRequest() {
        access_key = payinfoHandler.getMerchantAccessKey();

        loaderDialog.show();

        // ToStringConverterFactory makes the response body arrive as a raw String, which
        // handleCancelResponse parses as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(restBaseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI api = retrofit.create(RetroAPI.class);

        Call<String> call = api.userCancelRequest(access_key, cancelType, cancelReason);

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (loaderDialog != null) {
                    loaderDialog.dismiss();
                }

                // The first failure opens the retry dialog. The second opens the final failure
                // dialog, which also resets the count to 0, so a later failure starts over at 1.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    showRetryDialog();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (loaderDialog != null) {
                    loaderDialog.dismiss();
                }
                try {

                    // A null body throws here and is caught, showing "Please try again." and
                    // leaving the screen open.
                    String res = response.body().toString();
                    handleCancelResponse(res);

                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again.");
                }
            }
        });


    }

    private void updatePaymentAmounts() {
        String payAmtStr = "";
        String discountAmtStr = "";
        String discountAmtPayBaleStr = "";
        String disPayAmtStr = "";
        String conFeeStr = "";
        String disConFeeStr = "";
        String payamtCalculated = "", cpncode_applied_str = "", discountType = "";


        // The default is "creditcard". Only when customer surcharge is on and its details JSON has
        // a "savedcard" key does the saved-card rate apply; malformed JSON also falls back to
        // "creditcard".
        mode_selected = "creditcard";

        if (payinfoHandler.getIsCustomerSurcharge() == 1) {

            String cs_details = payinfoHandler.getCustomerSurchargeDetails();

            try {

                JSONObject jsonObject = new JSONObject(cs_details);

                if (jsonObject.has("savedcard")) {

                    mode_selected = "savedcard";

                } else {

                    mode_selected = "creditcard";
                }

            } catch (JSONException e) {
                mode_selected = "creditcard";
                e.printStackTrace();
            }
        }

        payAmtStr = pamtHelper.getPaymentAmountStr(mode_selected);

        // The applied discount type is shown wrapped in parentheses with a leading space.
        discountType = " (" + payinfoHandler.getAppliedDiscountType() + ")";

        // There are three layouts: discounts disabled, discounts enabled with no coupon, and
        // discounts enabled with a coupon applied.
        if (is_discount_enabled) {

            linearDiscountCodeHolder.setVisibility(View.VISIBLE);

            tvAvailableCodesCount.setText(discountCodeList.size() + " discount code available");


            if (payinfoHandler.getIsDiscountCouponApplied()) {


                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                // With a coupon applied, the top line shows the original amount and the total
                // shows the discounted payment amount. The plain fee line is hidden by its "0.0"
                // value, and the fee moves to the discounted fee line.
                payAmtStr = pamtHelper.getInitialPaymentAmountStr();
                cpncode_applied_str = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";

                discountAmtStr = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);

                discountAmtPayBaleStr = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);

                disPayAmtStr = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);

                disConFeeStr = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);

                conFeeStr = "0.0";

                payamtCalculated = "Transaction Amount";


            } else {


                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);

                // With no coupon, the total equals the plain amount for mode_selected and the fee
                // comes from the same mode.
                disPayAmtStr = pamtHelper.getPaymentAmountStr(mode_selected);

                disConFeeStr = "0.0";

                conFeeStr = pamtHelper.getConvenienceFeeStr(mode_selected);

                discountAmtStr = "0.0";
                discountAmtPayBaleStr = "0.0";
                cpncode_applied_str = "";
                payamtCalculated = " Payable Amount";
            }


        } else {
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);

            disPayAmtStr = pamtHelper.getPaymentAmountStr(mode_selected);
            conFeeStr = pamtHelper.getConvenienceFeeStr(mode_selected);

            discountAmtStr = "0.0";
            disConFeeStr = "0.0";
            discountAmtPayBaleStr = "0.0";
            cpncode_applied_str = "";
            payamtCalculated = " Payable Amount";

        }

        // Every amount is prefixed with the currency symbol from the rupees string resource.
        payableAmountText.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + payAmtStr);

        if ("0.0".equals(conFeeStr)) {
            convFeeText.setVisibility(View.GONE);
        } else {
            convFeeText.setVisibility(View.VISIBLE);
            convFeeText.setText(getApplicationContext().getString(R.string.rupees) + " " + conFeeStr + " ( Convenience fee )");
        }

        tvAppliedDiscountCode.setText(cpncode_applied_str);
        tvAppliedDiscountType.setText(discountType);

        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + discountAmtStr);

        if ("0.0".equals(disConFeeStr)) {
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + disConFeeStr);
        }

        tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + discountAmtPayBaleStr);

        totalAmountText.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + disPayAmtStr);

        proceedButton.setText(" Pay ");

        tvAmtPayablelabel.setText(payamtCalculated);

    }

    private void finishWithBackResult() {
        Intent resultIntent = new Intent();
        // The result is RESULT_CANCELED with "back_pressed", plus continue_same_txn set to 0, or 1
        // after an "invalid_input_data" return.
        resultIntent.putExtra("result", "back_pressed");
        resultIntent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private LinearLayout testNotificationHolder;

    private LinearLayoutManager cardsLayoutManager;

    public TextView tv_internet_label;

    private void bindViews() {
        // Called once from onCreate. It finds views and wires listeners, then draws the amount
        // panel and the card list, so the discount fields must already be loaded.
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);

        payableAmountText = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        totalAmountText = (TextView) findViewById(R.id.text_total_payment_amount);
        convFeeText = (TextView) findViewById(R.id.txt_conv_fee);

        tvCvvError = (TextView) findViewById(R.id.text_cvv_error);

        //recycler view for saved card
        rvCards = (RecyclerView) findViewById(R.id.rvCards);

        cardsLayoutManager = new LinearLayoutManager(this);
        rvCards.setLayoutManager(cardsLayoutManager);

        rvCards.setHasFixedSize(true);


        rootLayout = (LinearLayout) findViewById(R.id.root_linear_saved_card);
        testNotificationHolder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        linearSelectedSavedCardLayout = (LinearLayout) findViewById(R.id.linear_selected_card_layout);
        linearNocardsLayout = (LinearLayout) findViewById(R.id.linear_no_saved_cards);
        imgSelectedCardType = (ImageView) findViewById(R.id.img_selected_card_type);
        tvSelectedCard = (TextView) findViewById(R.id.text_selected_saved_card_no);
        tvSelectedCardLabel = (TextView) findViewById(R.id.text_selected_card_check_label);
        checkDontHaveCVVSelectedCard = (CheckBox) findViewById(R.id.selected_check_dont_have_cvv);
        editCVVSelectedCard = (EditText) findViewById(R.id.selected_edit_cvv_number);

        checkDontHaveCVVSelectedCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Clearing the box fires the text watcher, so the coupon is reset even before the
                // explicit call below. Checking the box hides the CVV input, sets cvvMode 0 and
                // hides the keyboard; unchecking it restores mode 1.
                editCVVSelectedCard.setText("");
                resetDiscounts();

                if (checkDontHaveCVVSelectedCard.isChecked()) {
                    editCVVSelectedCard.setVisibility(View.GONE);
                    tvCvvError.setVisibility(View.GONE);
                    cvvMode = 0;
                    cvv = "";

                    keyboardListener.hideKeyboard(SavedCardActivity.this);

                } else {
                    editCVVSelectedCard.setVisibility(View.VISIBLE);
                    cvvMode = 1;
                }
            }

        });

        editCVVSelectedCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any keystroke in the CVV box drops an applied coupon and redraws the amounts.
                resetDiscounts();


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // These start INVISIBLE; onCreate calls showSelectedCard(false) right after bindViews,
        // which switches them to GONE.
        tvSelectedCard.setVisibility(View.INVISIBLE);
        imgSelectedCardType.setVisibility(View.INVISIBLE);
        checkDontHaveCVVSelectedCard.setVisibility(View.INVISIBLE);
        editCVVSelectedCard.setVisibility(View.INVISIBLE);
        tvSelectedCardLabel.setVisibility(View.INVISIBLE);


        //initializing discount code layout items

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

        // Each call pairs a default icon resource, keyed by its resource name, with the image view
        // that should display it.
        PWECacheImageManager.saveDefaultIconIntoCache(SavedCardActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(SavedCardActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);

        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(SavedCardActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(SavedCardActivity.this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);


        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);

        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);

        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);

        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);

        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);


        //updating discount code layout items completed here

        if (payinfoHandler.getPaymentMode().equals("test")) {
            // The test-mode banner follows the same "test" check that chooses restBaseUrl.
            testNotificationHolder.setVisibility(View.VISIBLE);
        } else {
            testNotificationHolder.setVisibility(View.GONE);

        }

        resultReasonslayoutManager = new LinearLayoutManager(this);
        rvCancellationReasons = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        rvCancellationReasons.setLayoutManager(resultReasonslayoutManager);
        rvCancellationReasons.setHasFixedSize(true);

        continueButton = (Button) findViewById(R.id.btn_continue_txn);
        continueButton.setOnClickListener(this);
        abortButton = (Button) findViewById(R.id.btn_abort_txn);
        abortButton.setOnClickListener(this);

        cancelReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        saveCardViewHolder = (LinearLayout) findViewById(R.id.linear_save_cardview_holder);

        editOtherReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonTextHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        linearOtherReasonTextHolder.setVisibility(View.GONE);

        //init buttons
        proceedButton = (Button) findViewById(R.id.button_proceed_for_payment);
        proceedButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.button_cancel_trxn);
        cancelButton.setOnClickListener(this);
        failButton = (Button) findViewById(R.id.button_fail_txn);
        // The fail button is never shown on this screen.
        failButton.setVisibility(View.GONE);


        updatePaymentAmounts();

        // The list must be loaded before updateCardListVisibility, since that method decides
        // visibility from the list size.
        loadSavedCards();
        updateCardListVisibility();
    }


    /**
     * A copy of payinfoHandler's reason flag: 1 routes cancel taps to the reason list, 0 to the
     * confirm dialog.
     */
    private int cancelReasonEnabled = 0;
    private RecyclerView rvCancellationReasons;
    private CancellationReasonAdapter cancelReasonAdapter;
    private List<CancellationReasonModel> cancellationReasonList = new ArrayList<>();

    private void initCancellationReasons() {

        // The reason list and its adapter are built only when the feature is enabled, so the list
        // stays empty otherwise.
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancelReasonEnabled = 1;
            cancellationReasonList = new ArrayList<>();
            cancellationReasonList = generalHelper.getCancellationsReasonList();
            setupCancelReasonList();
        } else {
            cancelReasonEnabled = 0;
        }

    }


    private void showRetryDialog() {
        // On the first failure the user may retry, which re-validates and resends with the same
        // static cancelType and cancelReason.
        if (retry_cancel_count == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (validateCancellation()) {
                                sendCancelRequest();
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        if (retry_cancel_count == 2) {
            // On the second failure the count resets and a dialog with a single button opens; its
            // button finishes with "user_cancelled" and an error JSON about the weak connection.
            retry_cancel_count = 0;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            JSONObject jsonResponse = new JSONObject();
                            try {
                                jsonResponse.put("error", "This transaction is dropped because weak internet connection.");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", "user_cancelled");
                            resultIntent.putExtra("payment_response", jsonResponse.toString());
                            setResult(RESULT_CANCELED, resultIntent);
                            finish();

                            dialog.dismiss();
                        }
                    });
            alertDialog.show();


        }
    }


    private void setupCancelReasonList() {

        // The adapter gets the list; the listener below keeps a single selection and decides
        // whether the free-text box shows.
        cancelReasonAdapter = new CancellationReasonAdapter(cancellationReasonList, getApplicationContext(), this);
        rvCancellationReasons.setAdapter(cancelReasonAdapter);


        cancelReasonAdapter.setCancelReasonListener(new CancelReasonListener() {

            @Override
            public void selectReason(CancellationReasonModel reasonDataModel, boolean flag, int pos) {

                // Exactly one flag ends up true. For example, tapping position 2 of four reasons
                // leaves the flags false, false, true, false.
                for (int i = 0; i < cancellationReasonList.size(); i++) {
                    if (i == pos) {
                        cancellationReasonList.get(i).setSelected_flag(true);
                    } else {
                        cancellationReasonList.get(i).setSelected_flag(false);
                    }

                }
                cancelReasonAdapter.notifyDataSetChanged();

                // the last entry lets the user type a custom reason
                if (pos == cancellationReasonList.size() - 1) {
                    // cancelReason is emptied so that validateCancellation reads the free-text box
                    // instead of a list entry.
                    linearOtherReasonTextHolder.setVisibility(View.VISIBLE);
                    otherRadioSelected = true;
                    setCancelReason("");

                } else {
                    linearOtherReasonTextHolder.setVisibility(View.GONE);
                    otherRadioSelected = false;
                    setCancelReason(reasonDataModel.getReason());
                }

            }
        });
    }


    static String setCancelReason(String reason) {

        // Static because cancelReason is static; the method returns the value just stored.
        cancelReason = reason;
        return cancelReason;
    }


    private void showCancelReasonView(boolean ifBack) {

        // true returns to the card view and false shows the reason list; exactly one of the two
        // holders is visible after either call.
        if (ifBack) {

            saveCardViewHolder.setVisibility(View.VISIBLE);
            cancelReasonHolder.setVisibility(View.GONE);
        } else {
            saveCardViewHolder.setVisibility(View.GONE);
            cancelReasonHolder.setVisibility(View.VISIBLE);
        }
    }


    // updates the session timer shown in the action menu.
    private void updateSessionTimer(final boolean ifSessionExpired) {


        // item stays null until the menu exists, and every use below is guarded by the same
        // menuCreated check.
        MenuItem item = null;


        if (menuCreated == 1) {
            item = mapActionMenu.findItem(R.id.menu_txn_session_time);
        }

        if (ifSessionExpired) {

            final MenuItem finalItem = item;
            if (menuCreated == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalItem.setTitle("Session Expired");
                    }
                });
            }

            // Finishes only in the foreground; when minimized, onResume later detects the expiry.
            showSessionTimeOut();

        } else {

            // Both values are zero-padded to two digits, so 5 minutes and 7 seconds show as "
            // 05:07 ".
            final String min = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String sec = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

            final MenuItem finalItem = item;
            if (menuCreated == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalItem.setTitle(" " + min + ":" + sec + " ");
                    }
                });
            }

        }
    }


    private void loadSavedCards() {
        // Each element needs an int "saved_card_id" plus "saved_card_number" and "card_type". A
        // JSONException stops the loop and keeps the cards added so far, and the adapter is
        // installed either way.
        savedCardList.clear();
        try {
            JSONArray arr = new JSONArray(savedCardFromJson);
            JSONObject obj;

            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);

                savedCardList.add(new CardDataModel(obj.getInt("saved_card_id"), obj.getString("saved_card_number"), obj.getString("card_type")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setupCardsAdapter(savedCardList);
    }

    private void updateCardListVisibility() {
        // With no cards, the discount layout is hidden too and the no-cards message replaces the
        // list.
        if (savedCardList.size() == 0) {
            hideDiscountCodeLayout();
            rvCards.setVisibility(View.GONE);
            linearNocardsLayout.setVisibility(View.VISIBLE);
        } else {
            rvCards.setVisibility(View.VISIBLE);
            linearNocardsLayout.setVisibility(View.GONE);
        }
    }


    /************** saved card adapter start code***********************/

    private void setupCardsAdapter(ArrayList<CardDataModel> cardsList) {
        savedCardList = cardsList;

        cardsAdapter = new CardsAdapter(savedCardList, getApplicationContext(), this);
        rvCards.setAdapter(cardsAdapter);

        cardsAdapter.setSelectedCvvListener(new CvvListener() {


            @Override
            public void selectCard(CardDataModel card, int position) {

                // showSelectedCard(true) clears the CVV state before the new card is recorded, and
                // the coupon is then dropped.
                showSelectedCard(true);
                setSelectedCard(card);
                resetDiscounts();
            }

            @Override
            public void deleteCard(CardDataModel card, int position) {
                // This local cardId shadows the field; the selected-card field is left unchanged
                // by a delete.
                String cardId = Integer.toString(card.card_id);

                // The delete runs asynchronously, and the panel is hidden and the coupon reset at
                // once, before the server answers.
                deleteSavedCard(cardId, position);
                showSelectedCard(false);

                resetDiscounts();


            }
        });
    }


    private void setSelectedCard(CardDataModel card) {

        // The card id becomes the string form of card_id, and selectedCardType is passed to the
        // payment intent as cardType.
        cardId = Integer.toString(card.card_id);
        selectedCardType = card.card_type;
        tvSelectedCard.setText("" + card.card_str);

        CardValidationModel cardObj = generalHelper.getCardTypeObject(selectedCardType);
        // The icon URL joins PWEStaticDataModel.REST_BASE_URL with the card type's image path; the
        // default card icon is passed along to the helper.
        String imgUrl = PWEStaticDataModel.REST_BASE_URL + cardObj.getCard_type_image();

        generalHelper.setImageToImageView(imgUrl, imgSelectedCardType, PWEStaticDataModel.PWEDefaultCardTypeIcon);


    }

    public void deleteSavedCard(String cardId, final int position) {

        // The loader is dismissed on every path: by handleDeleteResponse after a response, or in
        // the catch and onFailure blocks below.
        loaderDialog.show();

        //creating retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(restBaseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        //creating our api
        RetroAPI api = retrofit.create(RetroAPI.class);

        Call<String> call;

        call = api.deleteSavedCard(payinfoHandler.getMerchantAccessKey(), cardId);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {

                    String res = response.body().toString();
                    handleDeleteResponse(res, position);
                } catch (Exception e) {
                    if (loaderDialog != null && loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                    generalHelper.showPweToast("Please try again.");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (loaderDialog != null && loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                generalHelper.showPweToast("Please try again.");
            }
        });
    }

    /************** saved card adapter end code***********************/


    private void handleCancelResponse(String res) {
        // If parsing fails, final_response stays null; the activity still finishes with
        // "user_cancelled" and that null payload.
        String final_response = null;

        try {

            JSONObject obj = new JSONObject(res);
            final_response = obj.getString("final_response");

        } catch (JSONException ex) {
            ex.printStackTrace();

        }


        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "user_cancelled");
        resultIntent.putExtra("payment_response", final_response);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void handleDeleteResponse(String res, int position) {
        // On success the index is removed from both the in-memory list and the stored JSON,
        // keeping the two aligned. For example, deleting position 1 of three cards keeps stored
        // entries 0 and 2. A false status only shows a toast and leaves both lists unchanged.
        try {
            JSONObject obj = new JSONObject(res);
            boolean isSuccess = obj.getBoolean("status");
            if (isSuccess) {
                // delete from adapter list also
                savedCardList.remove(position);
                cardsAdapter.removeCard(savedCardList);
                JSONArray arr = new JSONArray(payinfoHandler.getSavedCards());
                JSONArray updatedArr = new JSONArray();

                int len = arr.length();
                for (int i = 0; i < len; i++)
                    if (i != position)
                        updatedArr.put(arr.get(i));

                payinfoHandler.setSavedCards(updatedArr.toString());
                // After the last card is removed, this switches to the no-cards message.
                updateCardListVisibility();

            } else {

                generalHelper.showPweToast("Unable to delete the card, Please try again.");
            }


        } catch (JSONException ex) {

            generalHelper.showPweToast("Exception occured, Please try again.");
        }
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    private boolean isCvvValid() {
        // Only emptiness is tested, and only in cvvMode 1, so mode 0 always passes. The box text
        // is copied into cvv, which onClick then encrypts.
        boolean result = true;
        cvv = editCVVSelectedCard.getText().toString();
        if (cvvMode == 1 && (cvv.equals("") || cvv.isEmpty())) {
            result = false;
        }

        if (result) {
            tvCvvError.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * userAgent and device are set to "android" and "mobile" in onClick just before the payment
     * launch.
     */
    private String userAgent = "", device = "", cvvFlag = "";

    private String selectedCoupon = null;

    /**
     * Builds the intent for PWEProcessPaymentActivity. The "cvv" extra is always empty, and the
     * encrypted CVV travels as "saved_card_cvv". userAgent and device fill those extras,
     * "exp_date" comes from the expiryDate field, and "selected_coupon" from the selectedCoupon
     * field, which stays null here. The result returns to onActivityResult under request code 100.
     */
    private void startProcessPayment(String card_id, String access_key, String paymentoption, String bank_code, String card_num, String name_on_card, String card_type, String expiration_date, ArrayList<String> selectedCouponIdList, String otherbankname, String cvv, String userAgent, String device, int is_mobile, String cvvFlag) {

        Intent intent = new Intent(SavedCardActivity.this, PWEProcessPaymentActivity.class);

        intent.putExtra("access_key", access_key);
        intent.putExtra("paymentoption", paymentoption);
        intent.putExtra("bankname", bank_code);
        intent.putExtra("card_num", card_num);
        intent.putExtra("name_on_card", name_on_card);
        intent.putExtra("cardType", card_type);
        intent.putExtra("exp_date", expiryDate);
        intent.putExtra("selected_coupon", selectedCoupon);
        intent.putExtra("otherbankname", otherbankname);
        intent.putExtra("cvv", "");
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("device", device);
        intent.putExtra("ismobile", is_mobile);

        intent.putExtra("iscvv", cvvFlag);
        intent.putExtra("flag_save_card", "");
        intent.putExtra("saved_card_cvv", cvv);
        intent.putExtra("card_id", card_id);

        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);

        startActivityForResult(intent, 100);


    }

}
