/*
 * Collects credit card details for a payment, checks them, and hands the encrypted values to
 * PWEProcessPaymentActivity, then relays that activity's result back to its own caller. onCreate
 * builds the helpers, reads the payment settings from MerchentPaymentInfoHandler and calls
 * initViews, which fills the expiry spinners, wires the text watchers and draws the amounts
 * through refreshAmountDisplay. Discount codes are validated here and applied through
 * PWEDiscountCodeHelper, and every change to the card number clears an applied coupon. Cancelling
 * can first ask for a reason, then posts a cancel request through Retrofit with up to two retries.
 * A timer broadcast drives the session countdown in the menu and ends the screen on expiry.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.PWESpinnerAdapterOld;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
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
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;
import listeners.DiscountCodeListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PWECreditCardActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * The adapters are built over monthList and yearList, so both lists must already be filled by
     * initDateOptions when initViews creates them.
     */
    PWESpinnerAdapterOld monthAdapter;
    PWESpinnerAdapterOld yearAdapter;
    /**
     * Static, so these values are shared by every instance and outlive the activity; onCreate
     * resets all three. is_cvv selects whether expiry and CVV are sent (1) or placeholders are
     * sent (0). retry_cancel_count counts failed cancel requests for showRetryDialogs.
     * do_continue_same_trxn becomes 1 when the payment screen reports invalid input, and
     * returnBackResult passes it back.
     */
    public static int is_cvv = 1, retry_cancel_count, do_continue_same_trxn;
    Spinner expMonthSpinner, expYearSpinner;
    EditText nameOnCardEdit, cardNumberEdit, cvvEdit;
    int currentYear, currentMonth;
    /**
     * Holds a regular expression and a card type per entry; the card number watcher uses the first
     * entry whose expression matches.
     */
    ArrayList<CardValidationModel> cardValidationList = new ArrayList<>();
    LinearLayout rootLayout;
    TextView cardTypeLabel;
    public TextView tv_internet_label;
    ArrayList<String> yearList = new ArrayList<>();
    ArrayList<String> monthList = new ArrayList<>();
    /**
     * Plain-text card values are kept here only until onClick encrypts them; startProcessPayment
     * receives the encrypted copies, not these fields.
     */
    public String access_key = null, paymentoption = null, bankname = null, card_num = "", name_on_card = "", cardType = "", exp_date = "", selected_coupon = null, otherbankname = null, cvv = "", userAgent = null, device = null;
    public int ismobile = 1;
    public String selected_card_type = "", is_cvv_param = null;
    Button proceedButton;
    public Button buttonUserCancell, buttonUserFail;
    /**
     * Set to 1 once the options menu exists; onSessionTick reads optionsMenu only when this is 1,
     * because timer broadcasts can arrive before the menu is inflated.
     */
    private int menuReady = 0;
    /**
     * Either "true" (checkbox ticked) or empty, and sent to the payment screen as flag_save_card.
     */
    private String saveCardFlag = "";
    /**
     * Read from the launching intent; 1 shows the save card checkbox, any other value hides it.
     */
    private int savedCardFlag = 0;
    //new components
    LinearLayout saveCardHolder, cvvHolder;
    private CheckBox saveCardCheckBox;
    //Cancel Reason Components
    private RecyclerView cancelReasonsRecycler;
    private LinearLayoutManager layoutManager;
    private List<CancellationReasonModel> cancellationReasons = new ArrayList<>();
    /**
     * Static and written through setCancelReasonText as well as directly, so it holds the last
     * chosen reason until onCreate clears it.
     */
    private static String cancelReason = "";
    /**
     * Sent with the cancel request; confirmCancelTransaction sets it to 1 before the first attempt
     * and the retry dialog resends whatever value it holds.
     */
    private static int cancelType = 0;
    private CancellationReasonAdapter cancelReasonAdapter;
    LinearLayout cancelReasonHolder, ccDetailsHolder, otherReasonHolder;
    Button abortButton;
    private Button continueButton;
    private EditText otherReasonEdit;
    /**
     * True when the last entry of the reason list is picked; validateCancellation then reads the
     * reason from otherReasonEdit instead of cancelReason.
     */
    private boolean otherReasonSelected;
    /**
     * 1 when cancellation reasons are enabled: the cancel button first swaps to the reason panel
     * instead of asking for confirmation straight away.
     */
    private int cancelReasonMode;
    public String txn_id = "";
    public LinearLayout linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder, linearDiscountCodeHolder, linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder;
    public ImageView buttonResetAppliedDiscount, ivShowDiscountCodePopup, imageDiscountIcon, imageDiscountIcon2;
    public TextView tvNameOnCardError, tvCardNumberError, tvExpYearError, tvExpMonthError, tvCvvError, tvAppliedDiscountCode, tvAppliedDiscountType, tvConvFeeWithDiscount, tvDiscountAmount, tvDiscountedAmount, tvAvailableCodesCount, tvAmtPayablelabel;
    public View viewDiscountDivider;
    private Menu optionsMenu;
    private PWEDiscountCodeHelper discountCodeHelper;
    public PayAmountHelper pamtHelper;
    private RsaHelper rsaHelper;
    /**
     * mode_selected keys the plain amount lookups in PayAmountHelper, and
     * mode_selected_for_discount keys the discount lookups and the discount code list.
     */
    public String mode_selected = "creditcard", mode_selected_for_discount = "creditcardview", bin_number = "", bank_wallet_name = "";
    String baseUrl = "";
    public boolean is_discount_enabled = false;
    public String discount_validation_error = "";
    private ArrayList<DiscountCodeDataModel> discountCodeList = new ArrayList<>();
    /**
     * Coupon ids received from the launching intent and forwarded unchanged to the payment screen
     * under two extra keys.
     */
    private ArrayList<String> selectedCouponIds;
    /**
     * Guards against starting the payment screen twice from repeated taps; cleared when a launch
     * begins and set again in onResume or when validation fails.
     */
    private boolean canProceed = true;

    private TextView payableAmountText, convFeeText, totalPaymentText;
    private ImageView cardTypeImage;
    PWEtxnTimoutPreference txnTimeoutPreference;
    private PWECustomComponentHelper componentHelper;
    private BroadcastReceiver timerReceiver;

    public MerchentPaymentInfoHandler payinfoHandler;
    private PWEGeneralHelper generalHelper;
    private LinearLayout testNotificationHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: payinfoHandler, generalHelper, pamtHelper and discountCodeList must
        // exist before initViews, because refreshAmountDisplay reads all of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwecredit_card);
        mode_selected = "creditcard";
        componentHelper = new PWECustomComponentHelper(this);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        generalHelper = new PWEGeneralHelper(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        // Both flags start false so an expiry left over from an earlier screen does not end this
        // one in onResume.
        txnTimeoutPreference.setIsMinimize(false);
        txnTimeoutPreference.setIsTxnSessionExpire(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        pamtHelper = new PayAmountHelper(this);
        canProceed = true;
        rsaHelper = new RsaHelper();
        txn_id = payinfoHandler.getMerchantTxnId();
        // The listener lets the helper redraw the amounts after a coupon change and ask this
        // screen to validate a typed code, which includes the card number check and its
        // encryption.
        discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, mode_selected);
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void setBasicPaymentInfo() {
                refreshAmountDisplay();
            }

            @Override
            public JSONObject validateApplyDiscount(String manuallyEnteredCode) {
                return validateApplyDiscountCode(manuallyEnteredCode);
            }

            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountCodeModel, int position) {

            }
        });
        // Read before initViews so refreshAmountDisplay knows whether to show the discount
        // section.
        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        discountCodeList = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        // Starts every visit with no coupon applied, so amounts shown first are the undiscounted
        // ones.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");

        // The payment mode picks the base URL used by sendUserCancelRequest; any mode other than
        // "test" uses the live URL.
        if (payinfoHandler.getPaymentMode().equals("test")) baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        else baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";


        // Static values survive from an earlier instance, so they are reset here before any view
        // reads them.
        is_cvv = 1;
        menuReady = 0;
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        Intent _intent = getIntent();
        selectedCouponIds = _intent.getStringArrayListExtra("selectedCouponIdList");
        savedCardFlag = _intent.getIntExtra("saved_card_flag", 0);
        cardValidationList = new ArrayList<>();
        // The list created one line above is replaced by the helper's list, which supplies the
        // card type expressions for the number watcher.
        cardValidationList = generalHelper.getCardTypeExpressionsList();
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancelReason = "";
        // loadCancellationReasons must run after initViews because it attaches its adapter to the
        // recycler view that initViews looks up.
        initViews();
        loadCancellationReasons();
        // Each broadcast carries is_session_expired; false means a countdown tick, true means the
        // session has ended.
        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isTimeOut = intent.getBooleanExtra("is_session_expired", false);
                onSessionTick(isTimeOut);
            }
        };
        // Registered last, after the views exist, since onSessionTick may end the activity;
        // onDestroy removes it.
        registerReceiver(timerReceiver, new IntentFilter("pwe_timer_broad_cast"));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        optionsMenu = menu;
        // Marks the menu as ready so timer ticks can update the session item.
        menuReady = 1;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any failure here is ignored so destruction always reaches super.onDestroy.
            unregisterReceiver(timerReceiver);
        } catch (Exception | Error e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button follows the back path, so it also returns the back_pressed result.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // While minimized, showSessionTimeOut does nothing; onResume then checks the expiry flag
        // and ends the screen if needed.
        txnTimeoutPreference.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        menuReady = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Reopens the pay button when returning from the payment screen, for example after it
        // reported invalid input.
        canProceed = true;
        txnTimeoutPreference.setIsMinimize(false);
        // Catches an expiry that happened while the screen was in the background, when
        // showSessionTimeOut skipped it.
        if (txnTimeoutPreference.IsTxnSessionExpire()) setTimoutResult();
        super.onResume();
    }


    /**
     * Ends the screen with RESULT_CANCELED, result "txn_session_timeout" and a JSON body holding
     * only an error message.
     */
    public void setTimoutResult() {
        JSONObject inResult = new JSONObject();
        try {
            inResult.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent _output_intent = new Intent();
        _output_intent.putExtra("result", "txn_session_timeout");
        _output_intent.putExtra("payment_response", inResult.toString());
        setResult(RESULT_CANCELED, _output_intent);
        finish();
    }

    public void showSessionTimeOut() {
        // No result is set while minimized; onResume handles that case instead.
        if (txnTimeoutPreference.IsMinimize()) return;
        setTimoutResult();
    }


    /**
     * Checks fields in order and stops at the first failure, so only one error label is shown at a
     * time, except for expiry where month and year labels can show together. Returns true without
     * checking expiry or CVV when is_cvv is 0.
     */
    public boolean validateAllFields() {
        if (cardNumberEdit.getText().toString().isEmpty()) {
            tvCardNumberError.setText("Enter Card Number");
            tvCardNumberError.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvCardNumberError.setVisibility(View.GONE);
        }

        if (nameOnCardEdit.getText().toString().isEmpty()) {
            tvNameOnCardError.setText("Enter Name");
            tvNameOnCardError.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvNameOnCardError.setVisibility(View.GONE);
        }
        // The year list begins at the current year, so the only past date that can be picked is an
        // earlier month of the current year.
        if(is_cvv!=0){
            boolean is_valid = true;
            int currentSelectedMonth = expMonthSpinner.getSelectedItemPosition();
            String currentSelectedYear = expYearSpinner.getSelectedItem().toString();
            // Position 0 of the month spinner is "None", so the position equals the month number;
            // "None" in the year spinner means no year chosen.
            if (currentSelectedYear.equals("None") || currentSelectedMonth <= 0) {
                is_valid = false;
                if (currentSelectedYear.equals("None")) {
                    tvExpYearError.setText("Select expiry year");
                    tvExpYearError.setVisibility(View.VISIBLE);
                } else tvExpYearError.setVisibility(View.GONE);
                if (currentSelectedMonth <= 0) {
                    tvExpMonthError.setText("Select expiry month");
                    tvExpMonthError.setVisibility(View.VISIBLE);
                } else tvExpMonthError.setVisibility(View.GONE);
            } else {
                int currentSelectedYearInf = Integer.parseInt(currentSelectedYear);
                // Example: current month 5 and the current year picked with position 3 (Mar) gives
                // 3 < 5, so both labels flag the date; the year label stays hidden because the
                // year itself is not earlier.
                if ((currentSelectedYearInf <= currentYear) && (currentSelectedMonth < currentMonth)) {
                    is_valid = false;
                    if (currentSelectedYearInf < currentYear) {
                        tvExpYearError.setText("Select valid year");
                        tvExpYearError.setVisibility(View.VISIBLE);
                    } else tvExpYearError.setVisibility(View.GONE);
                    tvExpMonthError.setText("Select valid month");
                    tvExpMonthError.setVisibility(View.VISIBLE);
                } else {
                    tvExpYearError.setVisibility(View.GONE);
                    tvExpMonthError.setVisibility(View.GONE);
                }
            }
            // Returns before the CVV checks so an expiry error is shown on its own.
            if (!is_valid) return is_valid;

            // find() succeeds if any digit appears anywhere; the length check below then requires
            // at least three characters.
            Pattern p = Pattern.compile("[0-9]+");
            if (!p.matcher(cvvEdit.getText().toString()).find()) {
                tvCvvError.setText("Enter valid CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            } else {
                tvCvvError.setVisibility(View.GONE);
            }

            if (cvvEdit.getText().toString().isEmpty()) {
                tvCvvError.setText("Enter CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            } else if (cvvEdit.getText().toString().length() < 3) {
                tvCvvError.setText("Invalid CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            } else {
                tvCvvError.setVisibility(View.GONE);
            }
            return is_valid;
        }
        return true;
    }

    /**
     * Runs every check and lets each failure overwrite discount_validation_error, so the reported
     * message is the last failing check. Example: an empty code with an empty card number reports
     * "Enter card number". Only when all checks pass is the card number encrypted.
     */
    public JSONObject validateApplyDiscountCode(String manuallyEnteredCode) {
        discount_validation_error = "";
        boolean validation_status = false;
        String cardNumber = cardNumberEdit.getText().toString().replaceAll("-", "");
        JSONObject validation_object = new JSONObject();
        try {
            validation_status = true;
            manuallyEnteredCode = manuallyEnteredCode.trim();
            if (manuallyEnteredCode == null || manuallyEnteredCode.isEmpty() || manuallyEnteredCode.equals("")) {
                discount_validation_error = "Please enter valid discount code";
                validation_status = false;
            }
            // A second coupon cannot be applied while one is active; the reset button must clear
            // the first one.
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                discount_validation_error = "Remove existing discount code";
                validation_status = false;
            }
            if (cardNumber == null || cardNumber.isEmpty() || cardNumber.equals("")) {
                discount_validation_error = "Enter card number";
                validation_status = false;
            } else if (!generalHelper.validatePweCardByLunh(cardNumber)) {
                discount_validation_error = "Enter valid card number";
                validation_status = false;
            }
            if (txn_id == null || txn_id.isEmpty() || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                validation_status = false;
            }
            // The value stored as bin_number is the whole dash-free card number, encrypted with
            // the RSA public key and Base64-encoded without line breaks.
            if (validation_status) {
                try {
                    // A key or encryption error turns the result into a failure with "Invalid bin
                    // number" instead of throwing.
                    bin_number = android.util.Base64.encodeToString(rsaHelper.RSAEncrypt(cardNumber, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    validation_status = true;
                } catch (GeneralSecurityException | IOException e) {
                    discount_validation_error = "Invalid bin number";
                    validation_status = false;
                }
            }
            validation_object.put("status", validation_status);
            validation_object.put("bin_number", bin_number);
            validation_object.put("bank_wallet_name", bank_wallet_name);
            validation_object.put("card_id", "");
            validation_object.put("error_message", discount_validation_error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return validation_object;
    }

    /**
     * Always passes when the reason feature is off. When on, a typed reason is required if "other"
     * was picked, otherwise a reason selected from the list is required.
     */
    public boolean validateCancellation() {
        boolean validationResult = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            // The typed text is copied into cancelReason here, so the value sent with the cancel
            // request is the text present when the dialog's Ok is pressed.
            if (otherReasonSelected) {
                cancelReason = otherReasonEdit.getText().toString();
                if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
                    otherReasonEdit.setError("Please enter reason.");
                    validationResult = false;
                }
            } else if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
                generalHelper.showPweToast("Please select cancellation reason.");
                validationResult = false;
            }
        }
        return validationResult;
    }

    /**
     * Decides whether the coupon sheet may open. Unlike validateApplyDiscountCode, the checks are
     * exclusive and the first failure wins: no codes for this mode, then an empty number, then a
     * Luhn failure. The result carries a toast message and, for card errors, a shorter label text.
     */
    public JSONObject validateOpenDiscountSheet() {
        String cardNumber = cardNumberEdit.getText().toString().replaceAll("-", "");
        JSONObject validation_object = new JSONObject();
        boolean validation_status = true;
        String toast_error_message = "", text_error_message = "";

        // An empty code list fails with a toast only; text_error_message stays empty, so onClick
        // leaves the card number label alone.
        if (discountCodeList.size() < 1) {
            validation_status = false;
            toast_error_message = "Discount codes are not available for this payment mode";
        } else if (cardNumber == null || cardNumber.isEmpty() || cardNumber.equals("")) {
            validation_status = false;
            toast_error_message = "Please enter card number before applying discount code";
            text_error_message = "Enter card number";
        } else if (!generalHelper.validatePweCardByLunh(cardNumber)) {
            validation_status = false;
            toast_error_message = "Please enter valid card number before applying discount code";
            text_error_message = "Invalid card number";
        }
        if (validation_status) {
            tvCardNumberError.setVisibility(View.GONE);
        }

        try {
            validation_object.put("status", validation_status);
            validation_object.put("toast_error_message", toast_error_message);
            validation_object.put("text_error_message", text_error_message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return validation_object;
    }

    /**
     * Looks up all views and wires click listeners to this activity's onClick; the last three
     * calls need the amount views, the card fields and the spinners to be assigned first.
     */
    private void initViews() {
        tv_internet_label = findViewById(R.id.no_internet_text);
        cardTypeLabel = findViewById(R.id.text_card_type_label);
        cardTypeImage = findViewById(R.id.imgv_card_type);
        cardTypeLabel.setText(" Credit Card Details");
        // Must run before the spinner adapters are created below, since they are built over
        // monthList and yearList.
        initDateOptions();
        testNotificationHolder = findViewById(R.id.linear_test_notification_holder);
        saveCardHolder = findViewById(R.id.linear_check_save_card_holder);
        cvvHolder = findViewById(R.id.linear_check_cvv_holder);
        // The CVV checkbox holder is always hidden on this screen.
        cvvHolder.setVisibility(View.GONE);
        if (payinfoHandler.getPaymentMode().equals("test"))
            testNotificationHolder.setVisibility(View.VISIBLE);
        else testNotificationHolder.setVisibility(View.GONE);
        access_key = payinfoHandler.getMerchantAccessKey();

        linearAppliedDiscountCodeHolder = findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);


        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = findViewById(R.id.image_apply_discount_forward);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAvailableCodesCount = findViewById(R.id.text_available_discount_count);
        tvAppliedDiscountCode = findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);

        // Each default icon is cached under its resource name and set on the given image view.
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);


        imageDiscountIcon = findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        linearDiscountCodeHolder = findViewById(R.id.linear_discount_code_holder);
        tvDiscountedAmount = findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = findViewById(R.id.linear_discounted_conv_fee_holder);

        tvAmtPayablelabel = findViewById(R.id.text_amt_payable_label);
        payableAmountText = findViewById(R.id.text_payble_amt_pay_options);
        convFeeText = findViewById(R.id.txt_conv_fee);
        totalPaymentText = findViewById(R.id.text_total_payment_amount);

        tvCardNumberError = findViewById(R.id.text_card_no_error);
        tvNameOnCardError = findViewById(R.id.text_name_on_card_error);
        tvExpMonthError = findViewById(R.id.text_exp_month_error);
        tvExpYearError = findViewById(R.id.text_exp_year_error);
        tvCvvError = findViewById(R.id.text_cvv_error);

        // The cancel reason list uses a vertical layout with fixed size; its adapter is attached
        // later by loadCancellationReasons.
        generalHelper.setPWEActionBarTitle();
        layoutManager = new LinearLayoutManager(this);
        cancelReasonsRecycler = findViewById(R.id.rvCancellationReasons);
        cancelReasonsRecycler.setLayoutManager(layoutManager);
        cancelReasonsRecycler.setHasFixedSize(true);
        continueButton = findViewById(R.id.btn_continue_txn);
        continueButton.setOnClickListener(this);
        abortButton = findViewById(R.id.btn_abort_txn);
        abortButton.setOnClickListener(this);
        cancelReasonHolder = findViewById(R.id.linear_cancellation_reason_holder);
        ccDetailsHolder = findViewById(R.id.linear_cc_details_holder);
        otherReasonEdit = findViewById(R.id.edit_other_reason);
        otherReasonHolder = findViewById(R.id.linear_other_reason_text_holder);
        otherReasonHolder.setVisibility(View.GONE);

        rootLayout = findViewById(R.id.root_linear_layout_credit_card);
        LinearLayout expiryHolderLayout = findViewById(R.id.linear_exp_date_holder_dc);
        // The save card option appears only when the launching intent passed saved_card_flag 1.
        if (savedCardFlag == 1) saveCardHolder.setVisibility(View.VISIBLE);
        else saveCardHolder.setVisibility(View.GONE);
        saveCardCheckBox = findViewById(R.id.check_save_card);
        proceedButton = findViewById(R.id.button_proceed_for_payment);
        proceedButton.setOnClickListener(this);
        cvvEdit = findViewById(R.id.edit_cvv_number);
        nameOnCardEdit = findViewById(R.id.edit_name_on_card);
        cardNumberEdit = findViewById(R.id.edit_card_number);
        expMonthSpinner = findViewById(R.id.spin_deb_exp_month);
        expYearSpinner = findViewById(R.id.spin_deb_exp_yr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            expYearSpinner.setDropDownVerticalOffset(30);
        buttonUserCancell = findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);
        buttonUserFail = findViewById(R.id.button_fail_txn);
        buttonUserFail.setVisibility(View.GONE);
        // The last argument is the label each adapter shows.
        monthAdapter = new PWESpinnerAdapterOld(this, monthList, "Month");
        expMonthSpinner.setAdapter(monthAdapter);
        yearAdapter = new PWESpinnerAdapterOld(this, yearList, "Year");
        expYearSpinner.setAdapter(yearAdapter);
        // First draw of the amounts; it needs every amount and discount view looked up above.
        refreshAmountDisplay();
        setupCardAndCvvWatchers();
        setupSaveCardCheckbox();
    }

    /**
     * Each toggle stores the flag and redraws the amounts.
     */
    private void setupSaveCardCheckbox() {
        saveCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (saveCardCheckBox.isChecked()) saveCardFlag = "true";
                else saveCardFlag = "";
                refreshAmountDisplay();
            }
        });
    }

    /**
     * Called after a failed cancel request. On the first failure it offers a retry that validates
     * the reason and sends again. On the second it resets the count and, on Ok, ends the screen as
     * user_cancelled with a weak connection message.
     */
    private void showRetryDialogs() {
        if (retry_cancel_count == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setCancelable(false);

            alertDialog.setMessage("Please retry ");

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (PWECreditCardActivity.this.validateCancellation()) {
                        sendUserCancelRequest();

                    }
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //User pressed cancel, don't do anything
                    dialog.dismiss();
                }
            });
            // Showing Alert Message
            alertDialog.show();
        }

        // Resetting the count here means a later failure starts again at the retry dialog.
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject inResult = new JSONObject();
                    try {
                        inResult.put("error", "This transaction is dropped because weak internet connection");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent _output_intent = new Intent();
                    _output_intent.putExtra("result", "user_cancelled");
                    _output_intent.putExtra("payment_response", inResult.toString());
                    setResult(RESULT_CANCELED, _output_intent);
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Shows a loader, posts the access key, cancel type and reason, and on success finishes
     * through finishWithPaymentResponse. A failed call increments retry_cancel_count and shows the
     * matching dialog.
     */
    private void sendUserCancelRequest() {
        Dialog transactionLoader = componentHelper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        transactionLoader.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI api = retrofit.create(RetroAPI.class);
        // The converter returns the raw body text, which finishWithPaymentResponse parses as JSON.
        Call<String> call = api.userCancelRequest(access_key, cancelType, cancelReason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (transactionLoader != null) transactionLoader.dismiss();
                try {
                    // A missing body throws here and is caught, so the user sees a toast and the
                    // screen stays open.
                    String responseBody = response.body().toString();
                    finishWithPaymentResponse(responseBody);
                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again.");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (transactionLoader != null) transactionLoader.dismiss();
                // Counts only network failures; a response the code cannot read does not count
                // toward the retries.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    showRetryDialogs();
                }
            }
        });
    }

    /**
     * Redraws all amount views from PayAmountHelper. With no discount feature, or no coupon
     * applied, it shows the plain amount and convenience fee for mode_selected. With a coupon
     * applied, the top line shows the initial amount as "Transaction Amount" and the discount,
     * discounted amount and discounted fee lines are filled from the mode_selected_for_discount
     * values.
     */
    private void refreshAmountDisplay() {
        String payable_amount_str, discounted_payment_amount_str, convenience_fee_str = "0.0", discount_amount_str, disocunted_amount_payable_str, disocunted_convenience_fee_str, payable_label = " Payable Amount", applied_code_text = "", applied_discount_type = " " + "(" + payinfoHandler.getAppliedDiscountType() + ")";
        payable_amount_str = pamtHelper.getPaymentAmountStr(mode_selected);
        disocunted_amount_payable_str = discount_amount_str = "0.0";
        disocunted_convenience_fee_str = "0.0";
        if (is_discount_enabled) {
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            // Example: three codes give "3 discount code available".
            tvAvailableCodesCount.setText(discountCodeList.size() + " discount code available");
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                // In this branch convenience_fee_str keeps the literal "0.0" it started with, so
                // the plain fee line below is hidden and only the discounted fee line can show a
                // fee.
                payable_amount_str = pamtHelper.getInitialPaymentAmountStr();
                payable_label = "Transaction Amount";
                applied_code_text = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";
                discount_amount_str = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                disocunted_amount_payable_str = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                discounted_payment_amount_str = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                disocunted_convenience_fee_str = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
            } else {
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                discounted_payment_amount_str = pamtHelper.getPaymentAmountStr(mode_selected);
                convenience_fee_str = pamtHelper.getConvenienceFeeStr(mode_selected);
            }
        } else {
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            discounted_payment_amount_str = pamtHelper.getPaymentAmountStr(mode_selected);
            convenience_fee_str = pamtHelper.getConvenienceFeeStr(mode_selected);
        }

        payableAmountText.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + payable_amount_str);

        if ("0.0".equals(convenience_fee_str)) convFeeText.setVisibility(View.GONE);
        else {
            convFeeText.setVisibility(View.VISIBLE);
            convFeeText.setText(getApplicationContext().getString(R.string.rupees) + " " + convenience_fee_str + " ( Convenience fee )");
        }
        tvAppliedDiscountCode.setText(applied_code_text);
        tvAppliedDiscountType.setText(applied_discount_type);
        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + discount_amount_str);
        if ("0.0".equals(disocunted_convenience_fee_str)) {//If discount fee is not there
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + disocunted_convenience_fee_str);
        }
        tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + disocunted_amount_payable_str);
        proceedButton.setText(" " + "Pay" + " ");
        totalPaymentText.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + discounted_payment_amount_str);
        tvAmtPayablelabel.setText(payable_label);
    }

    /**
     * The card watcher inserts a dash after every four digits, finds the card type, limits CVV
     * length and clears any coupon. The CVV watcher rejects any non-digit by clearing the field.
     */
    private void setupCardAndCvvWatchers() {
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {
                String enteredCardNumber = text.toString();

                // Handles deletion: a text of length 5, 10, 15 and so on that ends in a dash has
                // just lost a digit, so the trailing dash is removed. Example: "1234-5" backspaced
                // to "1234-" becomes "1234".
                if (text.length() > 0 && text.length() % 5 == 0) {
                    final char c = text.charAt(text.length() - 1);
                    if ('-' == c) {
                        text.delete(text.length() - 1, text.length());
                    }
                }

                // Handles typing: when a digit lands at position 5, 10 and so on, a dash is
                // inserted before it. Example: "12345" becomes "1234-5". The insert fires the
                // watcher again, but the new length is not a multiple of 5, so nothing more
                // changes. Dashes are added only while the text has at most four dash groups.
                if (text.length() > 0 && (text.length() % 5) == 0) {
                    char c = text.charAt(text.length() - 1);
                    String str = String.valueOf('-');
                    if (Character.isDigit(c) && TextUtils.split(text.toString(), str).length <= 4) {
                        text.insert(text.length() - 1, String.valueOf('-'));
                    }
                }
                String number_without_separator = enteredCardNumber.replaceAll("-", "");
                InputFilter[] cvvFilters = new InputFilter[1];
                // Matches against the number as typed before this call's edits, with dashes
                // removed, and stops at the first matching card type.
                for (CardValidationModel cardInfo : cardValidationList) {
                    String pattern = cardInfo.getCard_reg_exp();
                    if (number_without_separator.matches(pattern)) {
                        // amex cards get a four-digit CVV limit; every other matched type gets
                        // three.
                        if (cardInfo.getCard_type().equals("amex")) {
                            cvvFilters[0] = new InputFilter.LengthFilter(4);
                            cvvEdit.setFilters(cvvFilters);
                        } else {
                            cvvFilters[0] = new InputFilter.LengthFilter(3);
                            cvvEdit.setFilters(cvvFilters);
                        }
                        String card_image_url = PWEStaticDataModel.REST_BASE_URL + cardInfo.getCard_type_image();
                        generalHelper.setImageToImageView(card_image_url, cardTypeImage, PWEStaticDataModel.PWEDefaultCardTypeIcon);
                        if (cardInfo.getCard_type() != null) selected_card_type = cardInfo.getCard_type();
                        break;
                    }
                }
                // Any change to the card number clears an applied coupon and redraws the amounts,
                // so a discount validated against one card number is never kept for another.
                resetDiscounts();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field restores the default card type icon.
                if (s.toString().isEmpty()) {
                    generalHelper.setImageToImageView("", cardTypeImage, PWEStaticDataModel.PWEDefaultCardTypeIcon);
                }
            }
        });

        cvvEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // start points at the first changed character; on a deletion it can be past
                    // the end and throws, which is caught and ignored.
                    char c = s.toString().charAt(start);
                    if (Character.isDigit(c)) {
                        cvvEdit.refreshDrawableState();
                        tvCvvError.setVisibility(View.GONE);
                    } else {
                        // Clearing the field fires this watcher again with empty text; that call
                        // throws on charAt and is caught.
                        cvvEdit.setText("");
                        tvCvvError.setText("Enter valid CVV number");
                        tvCvvError.setVisibility(View.VISIBLE);
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Drops any applied coupon and redraws the amounts.
     */
    private void resetDiscounts() {
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        refreshAmountDisplay();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // Request 100 is the payment screen started by startProcessPayment.
        if (request == 100) {
            try {

                // "invalid_input_data" keeps this screen open for correction and marks
                // do_continue_same_trxn; any other result is passed to this screen's caller
                // unchanged. A missing intent or result key throws and is ignored, leaving the
                // screen open.
                if (data.getStringExtra("result").equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                } else {
                    setResult(response, data);
                    finish();
                }

            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onBackPressed() {
        // returnBackResult sets the result and finishes before the default back handling runs.
        returnBackResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every action, including cancel and discount buttons, runs only when the connection check
        // passes; otherwise a no-internet snackbar is shown.
        int vid = v.getId();
        ConnectionDetector connectionDetector = new ConnectionDetector(PWECreditCardActivity.this);
        String _pwe_card_number_wo_dashes;
        boolean detect_connection = connectionDetector.isConnectingToInternet();
        if (detect_connection) {
            if (vid == R.id.button_proceed_for_payment) {
                _pwe_card_number_wo_dashes = cardNumberEdit.getText().toString().replaceAll("-", "");
                // The Luhn check runs first and short-circuits, so the field checks run only for a
                // number that passes it.
                if (generalHelper.validatePweCardByLunh(_pwe_card_number_wo_dashes) && validateAllFields()) {
                    tvCardNumberError.setVisibility(View.GONE);
                    paymentoption = "creditcardview";
                    card_num = _pwe_card_number_wo_dashes;
                    name_on_card = nameOnCardEdit.getText().toString();
                    cardType = selected_card_type;
                    int month_pos = expMonthSpinner.getSelectedItemPosition();
                    // The spinner position is the month number; position 3 gives "03" and an
                    // expiry such as "03/" followed by the selected year text.
                    String monthStr = Integer.toString(month_pos);
                    if (monthStr.length() == 1)
                        monthStr = "0" + monthStr;
                    String year_str = expYearSpinner.getSelectedItem().toString();
                    // With is_cvv 1, the real expiry and CVV are sent and iscvv is "off";
                    // otherwise placeholders "00/0000" and "0" are sent with iscvv "on".
                    if (is_cvv == 1) {
                        exp_date = monthStr + "/" + year_str;
                        cvv = cvvEdit.getText().toString();
                        is_cvv_param = "off";
                    } else {
                        is_cvv_param = "on";
                        exp_date = "00/0000";
                        cvv = "0";
                    }
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;
                    String _cardnumber_encrypted = "", _expry_encrypted = "", _nameoncard_encrypted = "", _cvv_encrypted = "";
                    try {
                        // Each value is RSA-encrypted with the bundled public key and
                        // Base64-encoded without line breaks; if one step throws, it and every
                        // later value stay empty.
                        _cardnumber_encrypted = android.util.Base64.encodeToString(rsaHelper.RSAEncrypt(card_num, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        _nameoncard_encrypted = android.util.Base64.encodeToString(rsaHelper.RSAEncrypt(name_on_card, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        _expry_encrypted = android.util.Base64.encodeToString(rsaHelper.RSAEncrypt(exp_date, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        _cvv_encrypted = android.util.Base64.encodeToString(rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    } catch (GeneralSecurityException | IOException e) {
                        e.printStackTrace();
                    }
                    // Clearing the flag before the launch stops a second tap from starting another
                    // payment screen until onResume or a failed validation sets it again.
                    if (canProceed) {
                        canProceed = false;
                        startProcessPayment(access_key, paymentoption, bankname, _cardnumber_encrypted, _nameoncard_encrypted, cardType, _expry_encrypted, selectedCouponIds, otherbankname, _cvv_encrypted, userAgent, device, ismobile, is_cvv_param);
                    }
                } else {
                    // Reopens the button after a failed check; the card label here covers a Luhn
                    // failure, and validateAllFields sets its own labels.
                    canProceed = true;
                    if (!generalHelper.validatePweCardByLunh(_pwe_card_number_wo_dashes)) {
                        tvCardNumberError.setText("Invalid Card Number");
                        tvCardNumberError.setVisibility(View.VISIBLE);
                    }

                }
            }

            // With reasons enabled, cancel first swaps the form for the reason panel; otherwise it
            // goes straight to confirmation.
            if (vid == R.id.button_cancel_trxn) {
                if (cancelReasonMode == 1) {//Show cancel reason content
                    showCcDetails(false);
                } else {
                    confirmCancelTransaction();
                }
            }

            if (vid == R.id.btn_continue_txn) {
                if (cancelReasonMode == 1) showCcDetails(true);
            }
            if (vid == R.id.btn_abort_txn) confirmCancelTransaction();

            // The coupon sheet opens only after validateOpenDiscountSheet passes; otherwise its toast is
            // shown and, when it has one, the card number label text too.
            if (vid == R.id.image_apply_discount_forward || vid == R.id.text_applied_discount_code_n || vid == R.id.linear_apply_discount_holder_n) {
                JSONObject validation_obj = validateOpenDiscountSheet();
                try {
                    boolean validation_status = validation_obj.getBoolean("status");
                    if (validation_status) {
                        discountCodeHelper.openBottomSheetApplyCoupon(PWECreditCardActivity.this);
                    } else {
                        String text_error_message = validation_obj.getString("text_error_message"), toast_error_message = validation_obj.getString("toast_error_message");
                        generalHelper.showPweToast(toast_error_message);
                        if (!text_error_message.equals("") && !text_error_message.isEmpty()) {
                            tvCardNumberError.setVisibility(View.VISIBLE);
                            tvCardNumberError.setText(text_error_message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The reset button clears the coupon in PayAmountHelper and redraws the amounts.
            if (vid == R.id.btn_reset_applied_discount_code_n) {
                pamtHelper.resetAppliedCouponFlag(false, "", "", "");
                refreshAmountDisplay();
            }

        } else {
            generalHelper.showNotInternetSnack(rootLayout);
        }
    }

    /**
     * Returns RESULT_CANCELED with result "back_pressed" and continue_same_txn, which is 1 only
     * after the payment screen reported invalid input.
     */
    private void returnBackResult() {
        Intent _output_intent = new Intent();
        _output_intent.putExtra("result", "back_pressed");
        _output_intent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, _output_intent);
        finish();
    }

    /**
     * Appends to the lists, so it is meant to run once; the year list gets "None" plus the current
     * year and the next 50, 52 entries in all.
     */
    private void initDateOptions() {
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the spinner positions, where
        // January is position 1.
        currentMonth = c.get(Calendar.MONTH) + 1;
        yearList.add("None");
        // Years are added as plain strings, so validateAllFields can parse the selected item back
        // to an int.
        for (int i = currentYear; i <= currentYear + 50; i++) {
            yearList.add(Integer.toString(i));
        }
        monthList.add("None");
        monthList.add("Jan (01)");
        monthList.add("Feb (02)");
        monthList.add("Mar (03)");
        monthList.add("Apr (04)");
        monthList.add("May (05)");
        monthList.add("June (06)");
        monthList.add("July (07)");
        monthList.add("Aug (08)");
        monthList.add("Sep (09)");
        monthList.add("Oct (10)");
        monthList.add("Nov (11)");
        monthList.add("Dec (12)");
    }

    /**
     * Builds the reason list adapter and makes selection exclusive: picking one entry clears every
     * other flag.
     */
    private void setupCancelReasonAdapter() {
        cancelReasonAdapter = new CancellationReasonAdapter(cancellationReasons, getApplicationContext(), this);
        cancelReasonsRecycler.setAdapter(cancelReasonAdapter);
        cancelReasonAdapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel rModel, boolean is_Selected, int pos) {
                // Only the tapped position stays selected; the whole list is then redrawn.
                for (int i = 0; i < cancellationReasons.size(); i++) {
                    if (i == pos) {
                        cancellationReasons.get(i).setSelected_flag(true);
                    } else {
                        cancellationReasons.get(i).setSelected_flag(false);
                    }
                }
                cancelReasonAdapter.notifyDataSetChanged();
                // The last entry of the list is treated as the free-text reason: its box opens and
                // cancelReason is emptied until the text is read in validateCancellation.
                if (pos == cancellationReasons.size() - 1) {
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    otherReasonSelected = true;
                    setCancelReasonText("");
                } else {
                    otherReasonHolder.setVisibility(View.GONE);
                    otherReasonSelected = false;
                    setCancelReasonText(rModel.getReason());
                }

            }
        });
    }

    /**
     * Static setter for the shared cancelReason; returns the value it stored.
     */
    static String setCancelReasonText(String _reason) {
        cancelReason = _reason;
        return cancelReason;
    }

    /**
     * When the feature flag is 1, loads the reasons and attaches the adapter; otherwise cancel
     * goes straight to confirmation.
     */
    private void loadCancellationReasons() {
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancelReasonMode = 1;
            cancellationReasons = new ArrayList<>();
            cancellationReasons = generalHelper.getCancellationsReasonList();
            setupCancelReasonAdapter();
        } else {
            cancelReasonMode = 0;
        }
    }

    /**
     * The menu item is updated on the UI thread. Expiry sets "Session Expired" and calls
     * showSessionTimeOut; a tick shows the remaining time from PWEStaticDataModel.
     */
    private void onSessionTick(boolean isTimeOut) {
        MenuItem _session_item = null;
        // Until the menu exists, ticks update nothing on screen, but an expiry still ends the
        // screen.
        if (menuReady == 1) _session_item = optionsMenu.findItem(R.id.menu_txn_session_time);
        if (isTimeOut) {
            if (menuReady == 1) {
                final MenuItem finalSession_item = _session_item;
                runOnUiThread(new Runnable() {
                    public void run() {
                        finalSession_item.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        } else {
            // Both parts are zero-padded to two digits: 4 minutes 7 seconds is shown as " 04:07 ".
            final String minutes = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String seconds = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if (menuReady == 1) {
                final MenuItem finalSession_item = _session_item;
                runOnUiThread(new Runnable() {
                    public void run() {
                        finalSession_item.setTitle(" " + minutes + ":" + seconds + " ");
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation; on Ok the reason is validated and, if valid, the cancel request is
     * sent with cancelType 1. An invalid reason leaves the screen as it was.
     */
    private void confirmCancelTransaction() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (PWECreditCardActivity.this.validateCancellation()) {
                    // Set before sending so the request and any later retry from showRetryDialogs
                    // carry type 1.
                    cancelType = 1;
                    sendUserCancelRequest();
                }

                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //user pressed cancel don't do anything
                dialog.dismiss();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Shows either the card form or the cancel reason panel, never both.
     */
    private void showCcDetails(boolean show) {
        if (show) {
            ccDetailsHolder.setVisibility(View.VISIBLE);
            cancelReasonHolder.setVisibility(View.GONE);
        } else {
            ccDetailsHolder.setVisibility(View.GONE);
            cancelReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Packs the already encrypted values into the intent for PWEProcessPaymentActivity and waits
     * for its result under request code 100, which onActivityResult handles.
     */
    private void startProcessPayment(String paramAccessKey, String paramPaymentOption, String paramBankName, String paramCardNumber, String nameOnCard, String paramCardType, String paramExpDate, ArrayList<String> paramCouponList, String paramOtherBankName, String paramCvv, String paramUserAgent, String paramDevice, int paramIsMobile, String paramIsCvv) {
        Intent _intent = new Intent(this, com.mellalix.payment.kit.PWEProcessPaymentActivity.class);
        _intent.putExtra("access_key", paramAccessKey);
        _intent.putExtra("paymentoption", paramPaymentOption);
        _intent.putExtra("bankname", paramBankName);
        _intent.putExtra("card_num", paramCardNumber);
        _intent.putExtra("name_on_card", nameOnCard);
        _intent.putExtra("cardType", paramCardType);
        _intent.putExtra("exp_date", paramExpDate);
        // The coupon list travels both as selected_coupon and as selectedCouponIdList; both read
        // from the same list received by this screen.
        _intent.putExtra("selected_coupon", paramCouponList);
        _intent.putExtra("otherbankname", paramOtherBankName);
        _intent.putExtra("cvv", paramCvv);
        _intent.putExtra("userAgent", paramUserAgent);
        _intent.putExtra("device", paramDevice);
        _intent.putExtra("ismobile", paramIsMobile);
        _intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIds);
        _intent.putExtra("iscvv", paramIsCvv);
        // Saved card fields are sent empty because this screen always takes a new card.
        _intent.putExtra("flag_save_card", saveCardFlag);
        _intent.putExtra("saved_card_cvv", "");
        _intent.putExtra("card_id", "");
        startActivityForResult(_intent, 100);
    }

    /**
     * Takes final_response from the cancel response and returns it as payment_response with result
     * "user_cancelled"; if parsing fails, the response extra is null but the screen still
     * finishes.
     */
    private void finishWithPaymentResponse(String responseBody) {
        JSONObject response_obj;
        String encoded_respose = null;
        try {
            response_obj = new JSONObject(responseBody);
            // getString throws when the key is missing, which leaves encoded_respose null.
            encoded_respose = response_obj.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent inResult = new Intent();
        inResult.putExtra("result", "user_cancelled");
        inResult.putExtra("payment_response", encoded_respose);
        setResult(RESULT_CANCELED, inResult);
        finish();
    }

}
