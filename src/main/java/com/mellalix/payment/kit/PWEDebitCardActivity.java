/*
 * Collects a debit card number, name, expiry and CVV, checks them, RSA-encrypts them with a public
 * key from PWEStaticDataModel and starts PWEProcessPaymentActivity, then passes that activity's
 * result back to its own caller. onCreate builds the helpers and loads discount codes and
 * card-type patterns before bindViews wires the widgets and calls updatePaymentAmountViews, which
 * reads both. Discount-code checks, a cancel-reason panel with a server cancel request, and a
 * session-timer broadcast share the same amount views and result handling. Each way out sets a
 * result before finish(). Several fields are static, so onCreate resets them for every new screen.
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

public class PWEDebitCardActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Card-type patterns from generalHelper; the card watcher scans them in order and the first
     * whose regex matches the digits sets the CVV length, card icon and selected_card_type.
     */
    ArrayList<CardValidationModel> cardValidations = new ArrayList<>();
    /**
     * Filled by initExpiryOptions with "None" followed by the 51 years from the current year to 50
     * years later.
     */
    ArrayList<String> yearList = new ArrayList<String>();
    /**
     * Holds "None" at index 0 and the twelve months after it, so a spinner position equals the
     * month number (position 3 is March).
     */
    ArrayList<String> monthList = new ArrayList<String>();
    PWESpinnerAdapterOld monthAdapter;
    PWESpinnerAdapterOld yearAdapter;
    public String access_key = null;
    public String paymentoption = null;
    public String bankname = "";
    public String card_num = "";
    public String name_on_card = "";
    public String cardType = "";
    public String exp_date = "";
    public String selected_coupon = null;
    public String otherbankname = null;
    public String cvv = "";
    public String userAgent = null;
    public String device = null;
    /**
     * Sent as the "ismobile" extra; onClick sets it to 1 again before each launch.
     */
    public int ismobile = 1;
    public String selected_card_type = "";
    /**
     * Set in onClick to "off" when the CVV and expiry are entered and "on" when the user ticks the
     * no-CVV box, then sent as the "iscvv" extra.
     */
    public String is_cvv_param = null;
    //for displaying txn session timeout
    private int menuReady = 0;
    Button payButton;
    EditText nameOnCardEdit;
    public ImageView buttonResetAppliedDiscount;
    EditText cardNumberEdit, cvvEdit;
    public TextView tvAppliedDiscountCode,tvAppliedDiscountType,tvConvFeeWithDiscount,tvDiscountedAmount;
    public TextView tvDiscountAmount;
    private ImageView cardTypeImage;
    private TextView cardTypeLabelText;
    private TextView payableAmountText, convFeeText, totalPaymentAmountText;
    /**
     * "true" while the save-card box is ticked and "" otherwise; sent as the "flag_save_card"
     * extra.
     */
    private String flagSaveCard = "";
    /**
     * Read from the launching intent's "saved_card_flag" extra with a default of 0; only the value
     * 1 shows the save-card checkbox.
     */
    private int savedCardFlag = 0;
    private List<CancellationReasonModel> cancelReasons = new ArrayList<CancellationReasonModel>();
    private CancellationReasonAdapter cancellationAdapter;
    private static String cancelReason = "";//this is user cancelation reason when cancel button is pressed
    private static int cancelType;//cancel reason type = 1 for user cancelation.
    private RecyclerView recyclerCancellationReasons;
    private LinearLayoutManager cancellationLayoutManager;
    public Button buttonUserCancell;
    /**
     * Set to true when the user confirms a cancel; not read anywhere else in this class.
     */
    boolean cancelConfirmed;
    /**
     * Current month (1 to 12) and four-digit year, captured once by initExpiryOptions and compared
     * against the spinners by validateAllFields.
     */
    int currentMonth, currentYear;
    LinearLayout rootLayout;
    private EditText editOtherReason;
    LinearLayout debitCardViewHolder;
    LinearLayout otherReasonHolder;
    LinearLayout cancellationReasonHolder;
    private Button continueTxnButton, abortTxnButton, failTxnButton;
    //new check fields
    private CheckBox dontHaveCvvCheck,saveCardCheck;
    LinearLayout saveCardHolder;
    LinearLayout expDateHolder;
    private Spinner expMonthSpinner,expYearSpinner;
    public TextView tvAmtPayablelabel;
    //displays session timer on top
    PWEtxnTimoutPreference timeoutPreference;
    private BroadcastReceiver sessionTimerReceiver;
    //1 while the CVV and expiry date fields are shown, 0 when the user has no CVV.
    public static int is_cvv = 1;
    public String txn_id="";
    public LinearLayout linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder,linearDiscountedAmountHolder,linearConvFeeWithDiscountHolder;
    public ImageView ivShowDiscountCodePopup,imageDiscountIcon,imageDiscountIcon2;
    public View viewDiscountDivider;
    public TextView tvExpMonthError,tvExpYearError,tvCvvError, tvNameOnCardError,tvCardNumberError;
    public String mode_selected = "debitcard";
    public String mode_selected_for_discount = "debitcardview";
    public String bin_number = "";
    public String bank_wallet_name = "";
    public MerchentPaymentInfoHandler payinfoHandler;
    public PayAmountHelper pamtHelper;
    public boolean is_discount_enabled = false;
    public String discount_validation_error = "";
    //discount code list
    private PWEDiscountCodeHelper discountCodeHelper;
    private ArrayList<DiscountCodeDataModel> discountCodes = new ArrayList<>();
    public TextView tvAvailableCodesCount;
    public LinearLayout linearDiscountCodeHolder;
    /**
     * Base URL for the cancel request, chosen in onCreate from the payment mode: the test REST
     * base when the mode is "test", the live one otherwise, each with "/webservice/" appended.
     */
    String serviceBaseUrl = "";
    /**
     * Static count of failed cancel requests; onFailure raises it, showCancelRetryDialogs shows a
     * retry prompt at 1 and a final failure at 2, then sets it back to 0.
     */
    public static int retry_cancel_count;
    /**
     * Static; onActivityResult sets it to 1 when the payment screen returns "invalid_input_data",
     * and finishWithBackPressed reports it as "continue_same_txn".
     */
    public static int do_continue_same_trxn = 0;
    /**
     * 1 when the merchant enables cancellation reasons; it decides whether the cancel button opens
     * the reason panel or goes straight to the confirm dialog.
     */
    private int cancelReasonEnabled;
    /**
     * True while the last entry of the reason list is selected; validateCancellation then reads
     * the reason from editOtherReason instead of cancelReason.
     */
    private boolean otherReasonSelected;
    private Menu optionsMenu;
    private LinearLayout testNotificationHolder;
    //this is used to show internet status message.
    public TextView tv_internet_label;
    private RsaHelper rsaHelper;
    private PWECustomComponentHelper loaderHelper;
    private PWEGeneralHelper generalHelper;
    /**
     * Guards against starting the payment screen twice from repeated taps. onClick clears it on
     * launch and sets it again when validation fails; onResume and onCreate also set it.
     */
    public boolean open_payment_option = true;
    /**
     * Coupon ids from the launching intent's "selectedCouponIdList" extra; they are forwarded
     * unchanged to the payment screen.
     */
    private ArrayList<String> selectedCouponIds;


    //add text watcher on card field.
    private void setupCardNumberWatcher() {
        // The watcher runs after every edit, including its own inserts and deletes of dashes,
        // since changing the Editable inside afterTextChanged fires the watcher again.
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Read before any dash is added or removed; the digits are the same either way,
                // because dashes are stripped below.
                String cardNumber = s.toString();
                //format card number in groups of four digits
                if (s.length() > 0 && s.length() % 5 == 0 && '-' == s.charAt(s.length()- 1)) {
                    // Removes a dash that ends up as the last character at a group boundary. For
                    // example, backspacing "1234-5" to "1234-" removes the dash as well, leaving
                    // "1234".
                    s.delete(s.length() - 1, s.length());
                }
                // Adds a dash before the fifth, tenth, fifteenth or twentieth character while
                // there are at most four groups. Typing "12345" has length 5, a digit at the end
                // and one group, so a dash goes in at index 4, giving "1234-5".
                if (s.length() > 0 && s.length() % 5 == 0 && Character.isDigit(s.charAt(s.length()- 1)) && TextUtils.split(s.toString(), String.valueOf('-')).length <= 4) {
                    s.insert(s.length() - 1, String.valueOf('-'));
                }
                String cardDigits = cardNumber.replaceAll("-", "");
                //start filter card number code
                InputFilter[] cvvFilters = new InputFilter[1];
                // Only the first pattern that matches counts, because of the break. When none
                // match, the CVV limit, icon and selected_card_type keep their earlier values.
                for (CardValidationModel validationModel : cardValidations) {
                    if (cardDigits.matches(validationModel.getCard_reg_exp())) {
                        // An "amex" card allows a four-digit CVV; every other matched type is
                        // capped at three digits.
                        if(validationModel.getCard_type().equals("amex")){
                            cvvFilters[0] = new InputFilter.LengthFilter(4);
                            cvvEdit.setFilters(cvvFilters);
                        }else{
                            cvvFilters[0] = new InputFilter.LengthFilter(3);
                            cvvEdit.setFilters(cvvFilters);
                        }
                        String cardImageUrl = PWEStaticDataModel.REST_BASE_URL+validationModel.getCard_type_image();
                        generalHelper.setImageToImageView(cardImageUrl,cardTypeImage,PWEStaticDataModel.PWEDefaultCardTypeIcon);
                        if (validationModel.getCard_type() != null) {
                            selected_card_type = validationModel.getCard_type();
                        }
                        break;
                    }
                }
                // Any edit to the card number clears an applied discount and redraws the amounts,
                // since a coupon is checked against the card digits.
                resetDiscounts();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field puts the default card icon back, because no pattern is checked
                // against nothing.
                if (s.toString().isEmpty()){
                    generalHelper.setImageToImageView("",cardTypeImage,PWEStaticDataModel.PWEDefaultCardTypeIcon);
                }
            }
        });
    }

    private void resetDiscounts() {
        // Clears the applied-coupon state in PayAmountHelper so that updatePaymentAmountViews
        // shows the amounts without a discount.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        updatePaymentAmountViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one launchProcessPayment uses. "invalid_input_data" keeps this
        // screen open and marks the transaction to be continued; any other status is passed back
        // to the caller and this screen closes.
        if (requestCode == 100) {
            try{
                // A null intent or a missing extra throws here, and the empty catch leaves the
                // screen open.
                String TxnStatus = data.getStringExtra("result");
                if(TxnStatus.equals("invalid_input_data")){
                    do_continue_same_trxn = 1;
                }else{
                    setResult(resultCode, data);
                    finish();
                }
            }catch(Exception ex){

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the "back_pressed" result and calls finish() before super.onBackPressed(), so the
        // caller gets that result and not the default one.
        finishWithBackPressed();
        super.onBackPressed();
    }

    /**
     * ****************************************************
     * @ButtonClickEvents Payment options button events;
     * ******************************************************
     */

    @Override
    public void onClick(View v) {
        // Every button action below runs only while ConnectionDetector reports a connection;
        // otherwise a no-internet snackbar is shown on rootLayout.
        ConnectionDetector cd = new ConnectionDetector(PWEDebitCardActivity.this);
        int clickedView = v.getId();
        if (cd.isConnectingToInternet()) {
            if(clickedView == R.id.button_proceed_for_payment){
                //check card number is valid,before submit data
                String cardNumberFromUser = cardNumberEdit.getText().toString().replaceAll("-", "");
                boolean isCardValid = generalHelper.validatePweCardByLunh(cardNumberFromUser);
                // The Luhn check runs first, but validateAllFields still runs after a Luhn failure
                // only if the card passes, because of the short-circuit &&.
                if(isCardValid && validateAllFields()){
                    tvCardNumberError.setVisibility(View.GONE);
                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "debitcardview";
                    card_num = cardNumberFromUser;
                    name_on_card = nameOnCardEdit.getText().toString();
                    cardType = selected_card_type;
                    // Spinner position 0 is "None", so the position is the month number; position
                    // 3 becomes "3", then "03", and with year "2031" exp_date is "03/2031".
                    String expiryMonthSelected = Integer.toString(expMonthSpinner.getSelectedItemPosition());
                    if (expiryMonthSelected.length() == 1)
                        expiryMonthSelected = "0" + expiryMonthSelected;
                    String expiryYear = expYearSpinner.getSelectedItem().toString();
                    // is_cvv is 0 only while the no-CVV box is ticked; then the expiry and CVV are
                    // sent empty.
                    if(is_cvv == 1){
                        exp_date = expiryMonthSelected + "/" + expiryYear;
                        cvv = cvvEdit.getText().toString();
                        is_cvv_param = "off";
                    }else{
                        is_cvv_param = "on";
                        exp_date = "";
                        cvv = "";
                    }
                    //encrypt card details.
                    String encryptedCardNumber = "";
                    String encryptedNameOnCard = "";
                    String encryptedExpDate = "";
                    String encryptedCVVNumber = "";
                    try {
                        // Each field is RSA-encrypted with the same public key and Base64-encoded
                        // with NO_WRAP, so the result has no line breaks when put in an intent
                        // extra.
                        encryptedCardNumber = Base64.encodeToString(rsaHelper.RSAEncrypt(card_num, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedNameOnCard = Base64.encodeToString(rsaHelper.RSAEncrypt(name_on_card, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        //the encrypted card type is not used, the card type is sent as plain text
                        Base64.encodeToString(rsaHelper.RSAEncrypt(cardType, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedExpDate = Base64.encodeToString(rsaHelper.RSAEncrypt(exp_date, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedCVVNumber = Base64.encodeToString(rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;
                    // Only the first valid tap launches the payment screen; later taps are ignored
                    // until open_payment_option is set again.
                    if(open_payment_option){
                        open_payment_option = false;
                        launchProcessPayment(access_key,paymentoption,bankname, encryptedCardNumber,encryptedNameOnCard,cardType,encryptedExpDate,selectedCouponIds,otherbankname,encryptedCVVNumber,userAgent,device,ismobile, is_cvv_param);
                    }
                }else{
                    // Reopens the launch guard on any validation failure. Only the Luhn failure
                    // message is set here, because validateAllFields shows its own errors.
                    open_payment_option = true;
                    if(!isCardValid){
                        tvCardNumberError.setText("Invalid Card Number");
                        tvCardNumberError.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(clickedView == R.id.button_cancel_trxn){
                // With cancellation reasons enabled, cancelling first shows the reason panel, and
                // the abort button in that panel opens the confirm dialog. Without reasons, the
                // confirm dialog opens at once.
                if(cancelReasonEnabled == 1){
                    toggleCancellationView(false);
                }else{
                    showCancelConfirmDialog();
                }
            }
            if(clickedView == R.id.btn_continue_txn){
                // Hides the reason panel and shows the card form again; it does nothing when
                // reasons are disabled.
                if(cancelReasonEnabled == 1){
                    toggleCancellationView(true);
                }
            }
            if(clickedView == R.id.btn_abort_txn){
                showCancelConfirmDialog();
            }

            //apply discount
            if(clickedView == R.id.image_apply_discount_forward || clickedView == R.id.text_applied_discount_code_n || clickedView == R.id.linear_apply_discount_holder_n){
                // The coupon sheet opens only after validateOpenDiscountSheet passes. That requires at
                // least one discount code for this mode, a non-empty card number, and a number
                // that passes the Luhn check.
                JSONObject cardValResObj = validateOpenDiscountSheet();
                try {
                    boolean cardValidationStatus = cardValResObj.getBoolean("status");
                    if(cardValidationStatus){
                        discountCodeHelper.openBottomSheetApplyCoupon(PWEDebitCardActivity.this);
                    }else{
                        // The toast always shows, even if its text is empty; the inline card error
                        // appears only when a text message came back (empty list of codes gives
                        // none).
                        String textError = cardValResObj.getString("text_error_message");
                        String toastError = cardValResObj.getString("toast_error_message");
                        generalHelper.showPweToast(toastError);
                        if(!textError.equals("") && !textError.isEmpty()){
                            tvCardNumberError.setText(textError);
                            tvCardNumberError.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(clickedView == R.id.btn_reset_applied_discount_code_n){
                // Same reset as resetDiscounts: it clears the applied coupon and redraws the
                // amounts.
                pamtHelper.resetAppliedCouponFlag(false,"","","");
                updatePaymentAmountViews();
            }

        }else {
            generalHelper.showNotInternetSnack(rootLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwedebit_card);
        //get instance of txn info fields
        payinfoHandler = new MerchentPaymentInfoHandler(PWEDebitCardActivity.this);
        generalHelper = new PWEGeneralHelper(PWEDebitCardActivity.this);
        loaderHelper = new PWECustomComponentHelper(PWEDebitCardActivity.this);
        pamtHelper = new PayAmountHelper(PWEDebitCardActivity.this);
        //monitor txn session timeout
        timeoutPreference = new PWEtxnTimoutPreference(this);
        // Both timeout flags start false for this screen, so a flag left over from an earlier
        // screen does not end this one at once in onResume.
        timeoutPreference.setIsTxnSessionExpire(false);
        timeoutPreference.setIsMinimize(false);
        mode_selected = "debitcard";
        open_payment_option = true;
        //encrypt data using this helper.
        rsaHelper = new RsaHelper();
        //Get transaction id create by user.
        txn_id = payinfoHandler.getMerchantTxnId();
        discountCodeHelper = new PWEDiscountCodeHelper(PWEDebitCardActivity.this,mode_selected_for_discount,mode_selected);
        // PWEDiscountCodeHelper calls back into this activity: it redraws amounts through
        // updatePaymentAmountViews and checks a typed code through validateApplyDiscountCode.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void setBasicPaymentInfo() {
                updatePaymentAmountViews();
            }
            @Override
            public JSONObject validateApplyDiscount(String discountCode) {
                return validateApplyDiscountCode(discountCode);
            }
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel dData, int position) {

            }
        });
        // discountCodes must be loaded before bindViews(), because updatePaymentAmountViews shows
        // its size and validateOpenDiscountSheet rejects an empty list.
        discountCodes =  discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        // When false, updatePaymentAmountViews hides every discount row and uses the plain
        // amounts.
        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        //Reset discount apply flag while loading all discount coupons.
        pamtHelper.resetAppliedCouponFlag(false,"","","");
        // Only the exact string "test" picks the test base URL; any other mode uses the live one.
        if(payinfoHandler.getPaymentMode().equals("test")){
            serviceBaseUrl = PWEStaticDataModel.REST_BASE_URL_TEST+"/webservice/";
        }else{
            serviceBaseUrl = PWEStaticDataModel.REST_BASE_URL+"/webservice/";
        }
        // These fields are static and outlive earlier instances, so they are reset here for each
        // new screen.
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        menuReady = 0;
        // set default value of cvv when we enter into the screen.
        is_cvv = 1;
        Intent intent = getIntent();
        //get bundle  values from previous activity
        selectedCouponIds = intent.getStringArrayListExtra("selectedCouponIdList");
        savedCardFlag = intent.getIntExtra("saved_card_flag", 0);
        //new toolbar support
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(),true);
        generalHelper.setPWEActionBarTitle();
        //Initialize card validations array list.
        cardValidations = new ArrayList<>();
        // Replaces the empty list created on the line before.
        cardValidations = generalHelper.getCardTypeExpressionsList();
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        // The static reason from an earlier cancel is cleared, so validateCancellation does not
        // accept a stale reason.
        cancelReason = "";
        bindViews();
        // Must follow bindViews, because setupCancellationReasons attaches its adapter to
        // recyclerCancellationReasons, which bindViews finds.
        loadCancellationSettings();
        //session timer
        sessionTimerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean is_session_expired = intent.getBooleanExtra("is_session_expired", false);
                updateSessionTimer(is_session_expired);
            }
        };
        //register active broadcast
        registerReceiver(sessionTimerReceiver, new IntentFilter("pwe_timer_broad_cast"));

    }

    //Create option menu with txn session timer
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        optionsMenu = menu;
        menuReady = 1;
        return true;
    }

    @Override
    protected void onDestroy() {
        try{
            // Wrapped in a catch so that a receiver that was never registered or is already
            // unregistered does not stop super.onDestroy().
            unregisterReceiver(sessionTimerReceiver);
        }catch (Exception | Error ignored){

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key, so the caller also gets
            // "back_pressed".
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //on activity pause set activity is minimized true.
    @Override
    protected void onPause() {
        //monitor txn session timeout
        timeoutPreference.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Keeps the latest menu object, since Android may pass it here again when the menu is
        // rebuilt.
        optionsMenu = menu;
        menuReady = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Lets the pay button launch again when the user comes back from the payment screen.
        open_payment_option = true;
        //monitor txn session timeout on activity resume.
        timeoutPreference.setIsMinimize(false);
        // if activity is left while txn session expire,set transaction result as timeout.
        if(timeoutPreference.IsTxnSessionExpire()){
            setTimoutResult();
        }
        super.onResume();
    }

    //set transaction response.
    public void setTimoutResult(){
        // The caller gets "txn_session_timeout" as "result" and {"error":"Transaction timeout"} as
        // "payment_response", with RESULT_CANCELED.
        JSONObject txn_timeout_object = new JSONObject();
        try {
            txn_timeout_object.put("error", "Transaction timeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Send result to calling activity as transaction timed out.
        Intent result = new Intent();//New Intent to store timeout message
        result.putExtra("result", "txn_session_timeout");//put transaction message
        result.putExtra("payment_response", txn_timeout_object.toString());//put transaction  response
        setResult(RESULT_CANCELED, result);//set intent of cancelled
        PWEDebitCardActivity.this.finish();
    }
    //Show session expire message and finish activity automatically.
    public void showSessionTimeOut(){
        // Skipped while the screen is in the background; onResume then reads the expiry flag from
        // timeoutPreference and sets the timeout result.
        if(!timeoutPreference.IsMinimize()) {
            //set txn result and end
            setTimoutResult();
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, except that a missing
     * month and a missing year are both shown at once. Expiry and CVV are checked only while
     * is_cvv is not 0.
     */
    public boolean validateAllFields(){
        boolean status = true;
        if(cardNumberEdit.getText().toString().isEmpty()){
            status = false;
            tvCardNumberError.setText("Enter card number");
            tvCardNumberError.setVisibility(View.VISIBLE);
            return status;
        }else {
            tvCardNumberError.setVisibility(View.GONE);
        }
        if(nameOnCardEdit.getText().toString().isEmpty()){
            status = false;
            tvNameOnCardError.setText("Enter name");
            tvNameOnCardError.setVisibility(View.VISIBLE);
            return status;
        }else {
            tvNameOnCardError.setVisibility(View.GONE);
        }
        if(is_cvv != 0){
            //check expiry month and year
            int expiryMonthSelected = expMonthSpinner.getSelectedItemPosition();
            String expiryYearSelected = expYearSpinner.getSelectedItem().toString();
            // "None" is the first year item and position 0 the first month item, so either one
            // means nothing was chosen.
            if(expiryYearSelected.equals("None") || expiryMonthSelected <=0){
                if(expiryYearSelected.equals("None")){
                    tvExpYearError.setText("Select expiry year");
                    tvExpYearError.setVisibility(View.VISIBLE);
                }else{
                    tvExpYearError.setVisibility(View.GONE);
                }
                if(expiryMonthSelected <=0){
                    tvExpMonthError.setText("Select expiry month");
                    tvExpMonthError.setVisibility(View.VISIBLE);
                }else{
                    tvExpMonthError.setVisibility(View.GONE);
                }
                status = false;
                return status;
            }else{
                int int_expiryYearSelected = Integer.parseInt(expiryYearSelected);
                // The year list starts at the current year, so an expiry passes when its year is
                // later or its month is at or after the current one. With current month 6, month 6
                // of the current year passes and month 5 shows "Select valid month".
                if(int_expiryYearSelected > currentYear || expiryMonthSelected >= currentMonth){
                    tvExpYearError.setVisibility(View.GONE);
                    tvExpMonthError.setVisibility(View.GONE);
                }else{
                    status = false;
                    if(int_expiryYearSelected < currentYear){
                        tvExpYearError.setText("Select valid year");
                        tvExpYearError.setVisibility(View.VISIBLE);
                    }else{
                        tvExpYearError.setVisibility(View.GONE);
                    }
                    tvExpMonthError.setText("Select valid month");
                    tvExpMonthError.setVisibility(View.VISIBLE);
                    return status;
                }
            }
            // find() needs at least one digit somewhere, so an empty field fails here with "Enter
            // valid CVV number" before the empty check below runs.
            Pattern pattern = Pattern.compile("[0-9]+");
            if(!pattern.matcher(cvvEdit.getText().toString()).find()){
                status = false;
                tvCvvError.setText("Enter valid CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return status;
            }else{
                tvCvvError.setVisibility(View.GONE);
            }
            if(cvvEdit.getText().toString().isEmpty()){
                status = false;
                tvCvvError.setText("Enter CVV Number");
                tvCvvError.setVisibility(View.VISIBLE);
                return status;
            }
            // Rejects one or two digits; the upper limit of three or four comes from the length
            // filter set by the card watcher.
            if(cvvEdit.getText().toString().length() < 3){
                status = false;
                tvCvvError.setText("Invalid CVV Number");
                tvCvvError.setVisibility(View.VISIBLE);
                return status;
            }else{
                tvCvvError.setVisibility(View.GONE);
            }
        }
        return status;
    }

    /**
     * Each failed check overwrites discount_validation_error, so the message returned is the last
     * one that failed. An empty code and an empty card number return "Enter card number". On
     * success, bin_number holds the Base64 RSA-encrypted full card number.
     */
    public JSONObject validateApplyDiscountCode(String discountCode){
        boolean status = true;
        discount_validation_error = "";
        String cardNumber = cardNumberEdit.getText().toString().replaceAll("-","");
        JSONObject resposeObject = new JSONObject();
        try {
            String trimmedCode = discountCode.trim();
            if((trimmedCode == null || trimmedCode.isEmpty() || trimmedCode.equals(""))){
                status = false;
                discount_validation_error = "Please enter valid discount code";
            }
            // A coupon already applied must be removed before another one can be checked.
            if(payinfoHandler.getIsDiscountCouponApplied()){
                status = false;
                discount_validation_error = "Remove existing discount code";
            }
            if((cardNumber == null || cardNumber.isEmpty() || cardNumber.equals(""))){
                status = false;
                discount_validation_error = "Enter card number";
            }else{
                boolean isCardValid = generalHelper.validatePweCardByLunh(cardNumber);
                if(!isCardValid){
                    status = false;
                    discount_validation_error = "Enter valid card number";
                }
            }
            if((txn_id == null || txn_id.isEmpty() || txn_id.equals(""))){
                status = false;
                discount_validation_error = "Invalid transaction id";
            }
            boolean all_fields_valid = status;
            // Encryption runs only when every check passed; otherwise bin_number keeps the value
            // left by an earlier call.
            if(all_fields_valid){
                try {
                    bin_number = Base64.encodeToString(rsaHelper.RSAEncrypt(cardNumber, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                } catch (GeneralSecurityException | IOException e) {
                    status = false;
                    discount_validation_error = "Invalid bin number";
                }
            }
            resposeObject.put("status",status);
            resposeObject.put("bin_number",bin_number);
            // bank_wallet_name keeps its starting value "", since nothing in this class assigns
            // it, and card_id is always "" for a newly typed card.
            resposeObject.put("bank_wallet_name",bank_wallet_name);
            resposeObject.put("card_id","");
            resposeObject.put("error_message",discount_validation_error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resposeObject;
    }

    public boolean validateCancellation(){
        boolean cancelStatus = true;
        // When the merchant's reason flag is not 1, no reason is needed and the check always
        // passes.
        int enableCashbackReason = payinfoHandler.getIsCReasonEabled();
        if(enableCashbackReason == 1){
            //check other reason
            if(otherReasonSelected){
                // With the last list entry selected, the typed text becomes the static
                // cancelReason sent by sendUserCancelRequest; an empty text puts an error on the
                // field.
                cancelReason = editOtherReason.getText().toString();
                if(cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()){
                    cancelStatus = false;
                    editOtherReason.setError("Please enter reason.");
                }
            }else{
                // cancelReason is set by setCancelReasonText when a list entry is tapped, so an
                // empty value means no entry was chosen.
                if(cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()){
                    cancelStatus = false;
                    generalHelper.showPweToast("Please select cancellation reason.");
                }
            }
        }
        return cancelStatus;
    }

    /**
     * Unlike validateApplyDiscountCode, the first failing check decides the messages. No codes for
     * this mode gives only a toast; a missing or non-Luhn card number also gives an inline card
     * error.
     */
    public JSONObject validateOpenDiscountSheet(){
        String cardNumberFromUser = cardNumberEdit.getText().toString();
        String cardNumber = cardNumberFromUser.replaceAll("-","");
        JSONObject resposeObject = new JSONObject();
        boolean status = false;
        String toast_message = "";
        String text_error_message = "";
        // Tested before the card number, so with no codes the card field is not checked at all.
        if(discountCodes.size() < 1 ){
            toast_message = "Discount codes are not available for this payment mode";
        }else if((cardNumber == null || cardNumber.isEmpty() || cardNumber.equals(""))){
            toast_message = "Please enter card number before applying discount code";
            text_error_message = "Enter card number";
        }else{
            boolean isCardValid = generalHelper.validatePweCardByLunh(cardNumber);
            if(!isCardValid){
                toast_message = "Please enter valid card number before applying discount code";
                text_error_message = "Invalid card number";
            }else{
                status = true;
            }
        }
        if(status){
            tvCardNumberError.setVisibility(View.GONE);
        }
        try {
            resposeObject.put("status",status);
            resposeObject.put("toast_error_message",toast_message);
            resposeObject.put("text_error_message",text_error_message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resposeObject;
    }

    //**********************************************************************************//
    //@binding view on create.
    private void bindViews() {
        //set internet status
        tv_internet_label = findViewById(R.id.no_internet_text);
        cardTypeImage = findViewById(R.id.imgv_card_type);
        cardTypeLabelText = (TextView)findViewById(R.id.text_card_type_label);
        cardTypeLabelText.setText(" Debit Card Details");
        payableAmountText = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        convFeeText = (TextView) findViewById(R.id.txt_conv_fee);
        totalPaymentAmountText = (TextView)findViewById(R.id.text_total_payment_amount);
        //pew errors
        tvCardNumberError = (TextView)findViewById(R.id.text_card_no_error);
        tvNameOnCardError = (TextView)findViewById(R.id.text_name_on_card_error);
        tvExpMonthError = (TextView)findViewById(R.id.text_exp_month_error);
        tvExpYearError = (TextView)findViewById(R.id.text_exp_year_error);
        tvCvvError = (TextView)findViewById(R.id.text_cvv_error);
        //setup month and year options
        initExpiryOptions();
        //get transaction info fields
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        rootLayout = (LinearLayout)findViewById(R.id.root_linear_debit_card);
        //set holder support.
        saveCardHolder = (LinearLayout)findViewById(R.id.linear_check_save_card_holder);
        LinearLayout dontHaveCvvCheckHolder = (LinearLayout)findViewById(R.id.linear_check_cvv_holder);
        expDateHolder = (LinearLayout)findViewById(R.id.linear_exp_date_holder_dc);
        testNotificationHolder = (LinearLayout)findViewById(R.id.linear_test_notification_holder);
        // The test-mode banner shows only for the exact mode "test", the same rule that picks the
        // test base URL in onCreate.
        if(payinfoHandler.getPaymentMode().equals("test")){
            testNotificationHolder.setVisibility(View.VISIBLE);
        }else{
            testNotificationHolder.setVisibility(View.GONE);
        }
        //get cancel reason view and other reason holders
        cancellationLayoutManager = new LinearLayoutManager(this);
        recyclerCancellationReasons = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        //setup reason layout
        recyclerCancellationReasons.setLayoutManager(cancellationLayoutManager);
        recyclerCancellationReasons.setHasFixedSize(true);
        //buttons fail txn hide
        failTxnButton = findViewById(R.id.button_fail_txn);
        // The fail-transaction button is always hidden on this screen; only continue and abort get
        // click listeners.
        failTxnButton.setVisibility(View.GONE);
        continueTxnButton = findViewById(R.id.btn_continue_txn);
        continueTxnButton.setOnClickListener(this);

        abortTxnButton = findViewById(R.id.btn_abort_txn);
        abortTxnButton.setOnClickListener(this);
        cancellationReasonHolder = (LinearLayout)findViewById(R.id.linear_cancellation_reason_holder);
        debitCardViewHolder = (LinearLayout)findViewById(R.id.linear_dc_view_holder);
        //other reason view and holder
        editOtherReason = findViewById(R.id.edit_other_reason);
        otherReasonHolder = (LinearLayout)findViewById(R.id.linear_other_reason_text_holder);
        otherReasonHolder.setVisibility(View.GONE);

        //discount support
        linearAppliedDiscountCodeHolder = (LinearLayout)findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout)findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = (ImageView)findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = (TextView)findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = (TextView)findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView)findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView)findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = (ImageView)findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);
        // Each icon is saved into the cache and shown on its ImageView, keyed by the resource name
        // of the default drawable.
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),PWEStaticDataModel.PWEDefaultCloseIcon,buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),PWEStaticDataModel.PWEDefaultForwardIcon,ivShowDiscountCodePopup);
        imageDiscountIcon = (ImageView)findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView)findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon2);
        linearDiscountCodeHolder = (LinearLayout)findViewById(R.id.linear_discount_code_holder);
        tvDiscountedAmount = (TextView)findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView)findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder= (LinearLayout)findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout)findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = (TextView)findViewById(R.id.text_amt_payable_label);
        payButton = findViewById(R.id.button_proceed_for_payment);
        cvvEdit = findViewById(R.id.edit_cvv_number);
        dontHaveCvvCheck = (CheckBox)findViewById(R.id.check_dont_have_cvv);
        saveCardCheck = (CheckBox)findViewById(R.id.check_save_card);
        // The save-card option appears only when the caller sends saved_card_flag 1.
        if(savedCardFlag == 1){
            saveCardHolder.setVisibility(View.VISIBLE);
        }else{
            saveCardHolder.setVisibility(View.GONE);
        }
        nameOnCardEdit = findViewById(R.id.edit_name_on_card);
        payButton.setOnClickListener(this);
        cardNumberEdit = (EditText)findViewById(R.id.edit_card_number);
        buttonUserCancell = findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);
        expMonthSpinner = (Spinner)findViewById(R.id.spin_deb_exp_month);
        expYearSpinner = (Spinner)findViewById(R.id.spin_deb_exp_yr);
        // setDropDownVerticalOffset exists only from API 16 (Jelly Bean), so older devices keep
        // the default dropdown position.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            expYearSpinner.setDropDownVerticalOffset(30);
        }
        // The lists are filled by initExpiryOptions earlier in this method, so the adapters see
        // all items. The last argument is the placeholder label.
        monthAdapter = new PWESpinnerAdapterOld(this,monthList,"Month");
        expMonthSpinner.setAdapter(monthAdapter);
        yearAdapter = new PWESpinnerAdapterOld(this,yearList,"Year");
        expYearSpinner.setAdapter(yearAdapter);
        //show total payment amount.
        updatePaymentAmountViews();
        // Needs cardNumberEdit, cvvEdit and cardTypeImage, which are all found above.
        setupCardNumberWatcher();
        //add checkbox listeners.
        setupCheckboxListeners();
    }
    //setup checkbox listeners.
    private void setupCheckboxListeners() {
        dontHaveCvvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ticking the box sets the static is_cvv to 0, hides the CVV and expiry inputs and
                // turns off their checks in validateAllFields and onClick. Unticking shows them
                // again but leaves any old CVV error hidden.
                if(dontHaveCvvCheck.isChecked()){
                    is_cvv = 0;
                    cvvEdit.setVisibility(View.GONE);
                    tvCvvError.setVisibility(View.GONE);
                    expDateHolder.setVisibility(View.GONE);
                }else{
                    is_cvv = 1;
                    cvvEdit.setVisibility(View.VISIBLE);
                    expDateHolder.setVisibility(View.VISIBLE);
                }
            }
        });
        //save card
        saveCardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the values "true" and "" are used; launchProcessPayment sends this as
                // "flag_save_card".
                if(saveCardCheck.isChecked()){
                    flagSaveCard = "true";
                }else{
                    flagSaveCard = "";
                }
            }
        });


    }

    //show retry dialogs,maximum retry ara 2.
    private void showCancelRetryDialogs(){
        // Called only from onFailure. The first failure shows a retry prompt that sends the
        // request again if the reason is still valid; the second shows a final failure.
        if(retry_cancel_count == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (validateCancellation()) {
                                sendUserCancelRequest();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
        if(retry_cancel_count == 2){
            // Reset before the dialog so that a later cancel attempt starts counting from zero.
            retry_cancel_count = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The caller gets "user_cancelled" with an error message in
                            // "payment_response", the same result key that a successful cancel
                            // uses.
                            JSONObject txn_timeout_object = new JSONObject();
                            try {
                                txn_timeout_object.put("error", "This transaction is dropped because weak internet connection.");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //Send result to calling activity as transaction cancelled by user.
                            Intent result = new Intent();//New Intent to store user cancel message
                            result.putExtra("result", "user_cancelled");//put transaction message
                            result.putExtra("payment_response", txn_timeout_object.toString());//put transaction  response
                            setResult(RESULT_CANCELED, result);//set intent of cancelled
                            PWEDebitCardActivity.this.finish();
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }


    // send user cancel response.
    private void sendUserCancelRequest() {
        // Uses the static cancelType and cancelReason, so a retry sends the same type and reason
        // as the first try.
        access_key = payinfoHandler.getMerchantAccessKey();
        final Dialog loader = loaderHelper.getPWELoader(PWEDebitCardActivity.this,PWEStaticDataModel.PWE_LOADER_STYLE);
        loader.show();
        // ToStringConverterFactory makes the body a plain String, which finishWithCancelResponse
        // parses as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serviceBaseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI service = retrofit.create(RetroAPI.class);
        // On Android, Retrofit runs these callbacks on the main thread, so they can show dialogs
        // and finish the activity.
        service.userCancelRequest(access_key, cancelType, cancelReason).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //dismiss the page loader.
                if (loader != null) {
                    loader.dismiss();
                }
                // The first failure gives 1 (retry prompt), the second 2 (final failure and reset
                // to 0). A count above 2 shows nothing.
                retry_cancel_count = retry_cancel_count + 1;
                if (retry_cancel_count <= 2) {
                    showCancelRetryDialogs();
                }
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //dismiss the page loader.
                if (loader != null) {
                    loader.dismiss();
                }
                try {
                    // A null body, as on an HTTP error status, throws here and leads to the
                    // "Please try again." toast.
                    String message = response.body().toString();
                    finishWithCancelResponse(message);
                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again.");
                }
            }
        });
    }

    /**
     * Redraws every amount view for one of three states: discounts disabled, discounts enabled
     * with no coupon, or a coupon applied. In the applied state the top amount is the original
     * transaction amount, with the discount, the discounted fee and the total shown under it.
     */
    private void updatePaymentAmountViews() {
        String pAmt = pamtHelper.getPaymentAmountStr(mode_selected);
        String payable_label = " Payable Amount";
        String applied_coupon_code="",discount_amount="0.0",amount_after_discount = "0.0",conv_fee_with_discount="0.0",payment_amount = "0.0",conv_fee = "0.0";
        // Built before the state is known, so the type text is set even when no coupon is applied;
        // its row is hidden then.
        String appliedDiscountType = " ("+payinfoHandler.getAppliedDiscountType()+")";

        if(is_discount_enabled){
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discountCodes.size()+" discount code available");
            if(payinfoHandler.getIsDiscountCouponApplied()){
                //discount applied
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                // With a coupon, the top line shows the amount before the discount and is labelled
                // "Transaction Amount". conv_fee stays "0.0", so the plain fee line is hidden.
                pAmt = pamtHelper.getInitialPaymentAmountStr();
                applied_coupon_code = payinfoHandler.getAppliedDiscountCouponCode()+" Applied";
                payable_label = "Transaction Amount";
                discount_amount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                amount_after_discount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                payment_amount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                conv_fee_with_discount = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
            }else {
                //discount not applied
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                payment_amount = pamtHelper.getPaymentAmountStr(mode_selected);
                conv_fee  = pamtHelper.getConvenienceFeeStr(mode_selected);
            }
        }else{
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            payment_amount = pamtHelper.getPaymentAmountStr(mode_selected);
            conv_fee  = pamtHelper.getConvenienceFeeStr(mode_selected);
        }

        payableAmountText.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+pAmt);
        // Only the exact string "0.0" hides the fee line; any other text, such as "0.00", shows
        // it.
        if("0.0".equals(conv_fee)){
            convFeeText.setVisibility(View.GONE);
        }else{
            convFeeText.setVisibility(View.VISIBLE);
            convFeeText.setText(getApplicationContext().getString(R.string.rupees)+" "+conv_fee+" ( Convenience fee )");
        }
        tvAppliedDiscountCode.setText(applied_coupon_code);
        tvAppliedDiscountType.setText(appliedDiscountType);
        tvDiscountAmount.setText("- "+getApplicationContext().getString(R.string.rupees)+" "+discount_amount);
        // When the discounted fee is "0.0", its row is hidden even though the coupon block is
        // shown.
        if("0.0".equals(conv_fee_with_discount)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        }else{
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ "+getApplicationContext().getString(R.string.rupees)+" "+conv_fee_with_discount);
        }
        tvDiscountedAmount.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+amount_after_discount);
        totalPaymentAmountText.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+payment_amount);
        payButton.setText(" Pay ");
        tvAmtPayablelabel.setText(payable_label);
    }

    //on back pressed.
    private void finishWithBackPressed(){
        // Reports "back_pressed" with continue_same_txn, which is 1 only after the payment screen
        // returned "invalid_input_data".
        Intent result=new Intent();//New Intent to store Back pressed msg
        result.putExtra("result", "back_pressed");//put Back pressed msg
        result.putExtra("continue_same_txn", do_continue_same_trxn);//put cancel
        setResult(RESULT_CANCELED, result);//set intent of cancelled
        PWEDebitCardActivity.this.finish();
    }

    //set Month and Year Dropdowns code.
    private void initExpiryOptions() {
        Calendar calendar = Calendar.getInstance();
        //calculating current year and month for setting selection.
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the month spinner positions 1 to
        // 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        yearList.add("None");
        // Inclusive bound: 51 years from this year to 50 years later, after "None".
        for(int i=currentYear;i <= currentYear+50;i++){
            yearList.add(Integer.toString(i));
        }
        // These must stay in this order with "None" first, because onClick and validateAllFields
        // use the spinner position as the month number.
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


    private void showCancelConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,5);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        // The request is sent only if validateCancellation passes. The dialog closes either way,
        // so a missing reason needs a new tap on abort or cancel.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(validateCancellation()){
                            cancelConfirmed = true;
                            // The static cancelType is set to 1 only here, before the first
                            // request; retries reuse it.
                            cancelType = 1;
                            sendUserCancelRequest();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    //below code for cancel reason dialog.
    //setup cancellation adapter.
    private void setupCancellationReasons() {
        cancellationAdapter = new CancellationReasonAdapter(cancelReasons, getApplicationContext(),this);
        recyclerCancellationReasons.setAdapter(cancellationAdapter);
        // Marks only the tapped reason as selected and redraws the list. The last entry in the
        // list opens the free-text field and clears cancelReason; any other entry stores its own
        // text.
        cancellationAdapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason, boolean isOtherSelected, int position) {
                for (int i = 0; i < cancelReasons.size(); i++) {
                    if(i==position) {
                        cancelReasons.get(i).setSelected_flag(true);
                    } else {
                        cancelReasons.get(i).setSelected_flag(false);
                    }
                }
                cancellationAdapter.notifyDataSetChanged();
                if(position == cancelReasons.size()-1){
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    otherReasonSelected = true;
                    setCancelReasonText("");
                }else{
                    otherReasonHolder.setVisibility(View.GONE);
                    otherReasonSelected = false;
                    setCancelReasonText(reason.getReason());
                }
            }
        });
    }

    /**
     * Writes the static cancelReason and returns it; validateCancellation and
     * sendUserCancelRequest read this value.
     */
    static String setCancelReasonText(String reason){
        PWEDebitCardActivity.cancelReason = reason;
        return PWEDebitCardActivity.cancelReason;
    }

    //load cancellation settings:
    private void loadCancellationSettings() {
        int enableCashbackReason = payinfoHandler.getIsCReasonEabled();
        // Only the value 1 loads the reason list and sets up its adapter; otherwise cancelling
        // goes straight to the confirm dialog.
        if(enableCashbackReason == 1){
            cancelReasonEnabled = 1;
            cancelReasons = new ArrayList<CancellationReasonModel>();
            cancelReasons = generalHelper.getCancellationsReasonList();
            setupCancellationReasons();
        }else{
            cancelReasonEnabled = 0;
        }
    }

    //update session timer
    private void updateSessionTimer(boolean is_session_expired) {
        MenuItem item = null;
        // optionsMenu is read only after the menu exists; before that the countdown is not shown,
        // but an expiry still calls showSessionTimeOut.
        if(menuReady == 1){
            item = optionsMenu.findItem(R.id.menu_txn_session_time);
        }
        if(is_session_expired){
            if(menuReady == 1) {
                final MenuItem finalItem = item;
                runOnUiThread(new Runnable() {
                    public void run() {
                        finalItem.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        }else{
            // Minutes and seconds are padded to two digits, so 4 and 7 give the title " 04:07 ".
            String sessionTimeMinutes = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            String sessionTimeSeconds = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if(menuReady == 1) {
                final MenuItem finalItem = item;
                runOnUiThread(new Runnable() {
                    public void run() {
                        finalItem.setTitle(" " + sessionTimeMinutes + ":" + sessionTimeSeconds + " ");
                    }
                });
            }
        }
    }

    private void toggleCancellationView(boolean status) {
        // true shows the card form and hides the reason panel; false does the reverse. Only one of
        // the two is visible at a time.
        if(status){
            debitCardViewHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
        }else{
            debitCardViewHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }



    //process payment
    private void launchProcessPayment(String access_key, String paymentoption, String bankname, String encryptedCardNumber, String encryptedNameOnCard,
                                      String cardType,String encryptedExpDate,ArrayList<String> selectedCouponIds, String otherbankname,
                                      String encryptedCVVNumber, String userAgent, String device, int ismobile, String is_cvv_param) {
        Intent intent = new Intent(PWEDebitCardActivity.this, PWEProcessPaymentActivity.class);
        intent.putExtra("access_key", access_key);
        intent.putExtra("paymentoption", paymentoption);
        intent.putExtra("bankname", bankname);
        intent.putExtra("card_num", encryptedCardNumber);
        intent.putExtra("name_on_card", encryptedNameOnCard);
        intent.putExtra("cardType",cardType);
        intent.putExtra("exp_date", encryptedExpDate);
        // The coupon list is sent twice, under "selected_coupon" and as a string-list extra named
        // "selectedCouponIdList". Both come from the same field, as onClick passes it.
        intent.putExtra("selected_coupon", selectedCouponIds);
        intent.putExtra("otherbankname", otherbankname);
        intent.putExtra("cvv", encryptedCVVNumber);
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("device", device);
        intent.putExtra("ismobile", ismobile);
        intent.putExtra("iscvv", is_cvv_param);
        intent.putExtra("flag_save_card", flagSaveCard);
        // A typed card has no stored card, so the saved-card CVV and card id are sent as empty
        // strings.
        intent.putExtra("saved_card_cvv", "");
        intent.putExtra("card_id", "");
        intent.putStringArrayListExtra("selectedCouponIdList",this.selectedCouponIds);
        // Request code 100 sends the payment screen's result to onActivityResult.
        PWEDebitCardActivity.this.startActivityForResult(intent, 100);
    }


    private void finishWithCancelResponse(String message) {
        JSONObject object;
        String payment_response = null;
        // The server reply must be JSON with a "final_response" string. If parsing fails,
        // payment_response stays null, but the screen still finishes with "user_cancelled".
        try {
            object = new JSONObject(message);
            payment_response = object.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Send result to calling activity as transaction cancelled by user.
        Intent result = new Intent();//New Intent to store user cancel message
        result.putExtra("result", "user_cancelled");//put transaction message
        result.putExtra("payment_response", payment_response);//put transaction  response
        setResult(RESULT_CANCELED, result);//set intent of cancelled
        PWEDebitCardActivity.this.finish();
    }

}
