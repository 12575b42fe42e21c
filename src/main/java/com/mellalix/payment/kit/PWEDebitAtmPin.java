/*
 * Shows the banks that offer debit-card ATM PIN payment and sends the tapped bank on to
 * PWEProcessPaymentActivity. The bank list comes from a stored bank-code JSON and can be narrowed
 * with a search box. The screen also shows the payable amount, with optional discount-coupon rows,
 * and a cancel flow that can first collect a cancellation reason and then posts a cancel request
 * through Retrofit. Every exit reports back through setResult with a "result" extra such as
 * back_pressed, user_cancelled or txn_session_timeout. A "pwe_timer_broad_cast" receiver refreshes
 * a session timer in the options menu and closes the screen when the session expires while the app
 * is in the foreground. onCreate must create the helpers before bindViews, and the later setup
 * steps read the views that bindViews binds.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.DebitAtmPinAdapter;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.DebitAtmPinBankModel;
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
import java.util.Locale;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own click listener for the cancel, continue, abort, discount-sheet and coupon-reset
 * views; onClick sorts the taps by view id.
 */
public class PWEDebitAtmPin extends AppCompatActivity implements View.OnClickListener {

    LinearLayout rootLinear;
    private PWEGeneralHelper generalHelper;
    public PayAmountHelper pamtHelper;
    public MerchentPaymentInfoHandler payinfoHandler;
    private PWECustomComponentHelper customComponentHelper;
    private PWEtxnTimoutPreference txnTimeoutPreference;

    private EditText searchEditText, otherReasonEdit;
    private ListView bankListView;
    public LinearLayout linearConvFeeWithDiscountHolder, linearDiscountedAmountHolder, linearDiscountCodeHolder,linearDiscountCodeParentHolder,
            linearApplyDiscountCodeHolder, linearAppliedDiscountCodeHolder;
    LinearLayout cancellationReasonHolder, debitAtmHolder, otherReasonHolder;
    private LinearLayout testNotificationHolder;
    private TextView totalPaymentText, convFeeText, payableAmountText;
    public TextView tv_internet_label, tvDiscountedAmount, tvConvFeeWithDiscount,
            tvAppliedDiscountCode,tvAppliedDiscountType,tvDiscountAmount,tvAvailableCodesCount, tvAmtPayablelabel;
    private Button proceedPaymentButton, abortTxnButton,continueTxnButton;
    public Button buttonUserCancell, buttonUserFail;
    private DebitAtmPinAdapter bankAdapter;
    private RecyclerView cancellationRecyclerView;
    private Menu optionsMenu;

    public ImageView ivShowDiscountCodePopup,buttonResetAppliedDiscount;
    public ImageView imageDiscountIcon;
    public ImageView imageDiscountIcon2;

    public View  viewDiscountDivider;


    /**
     * Filled once by loadBankList before the adapter is built on the same list; the item-click
     * handler reads bank_id from it by row position.
     */
    private ArrayList<DebitAtmPinBankModel> bankList = new ArrayList<>();

    //variables
    public String access_key = null;
    /**
     * These fields are passed as extras by startProcessPayment. In this class only access_key,
     * paymentoption, bankname, userAgent, device and ismobile are assigned, all in the bank-click
     * handler; the card fields, selected_coupon, otherbankname and cvv are not assigned here.
     */
    public String paymentoption = null;
    public String bankname = null;
    public String card_num = null;
    public String name_on_card = null;
    public String cardType = null;
    public String exp_date = null;
    public String selected_coupon = null;
    public String otherbankname = null;
    public String cvv = null;
    public String userAgent = null;
    public String device = null;
    public int ismobile = 1;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver timerReceiver;


    /**
     * Sent as the cancel type of the cancel request. The confirm dialog sets it to 1 before
     * sending; the retry dialog resends whatever value it holds. Being static, it is shared by
     * every instance.
     */
    private static int cancelType;

    private LinearLayoutManager cancellationLayoutManager;
    private CancellationReasonAdapter cancellationAdapter;

    /**
     * Holds either the chosen reason text or the typed "other" reason, and is sent with the cancel
     * request. It is static, so onCreate resets it to "" to keep a reason from an earlier screen
     * from carrying over.
     */
    private static String cancelReason = "";
    /**
     * Counts failed cancel requests. The first failure (1) offers a retry. The second failure (2)
     * shows the failure dialog and resets the count to 0.
     */
    public static int retry_cancel_count = 0;
    public String discount_code = "";
    public String txn_id = "";

    private List<CancellationReasonModel> cancellationReasons = new ArrayList<>();
    /**
     * Becomes 1 when the processing activity returns "invalid_input_data", and is reported as
     * continue_same_txn when the user backs out; onCreate resets it to 0.
     */
    public static int do_continue_same_trxn = 0;

    /**
     * mode_selected keys the plain amounts in PayAmountHelper. mode_selected_for_discount keys the
     * discount amounts and the code list, and matches the paymentoption value sent on a bank tap.
     */
    public String mode_selected = "debitatm";
    public String mode_selected_for_discount = "debitatmview";
    public String bin_number = "";
    public String bank_wallet_name = "";
    /**
     * Read from the launching intent in onCreate and forwarded as is to the processing activity;
     * it is null if the caller did not supply that extra.
     */
    private ArrayList<String> selectedCouponIds;
    /**
     * onCreate sets is_discount_enabled to false and nothing in this class sets it to true, so by
     * default updateAmountDisplay takes its branch that hides every discount row.
     */
    public boolean is_discount_available = false,is_discount_enabled = false;
    private ArrayList<DiscountCodeDataModel> discountCodeList = new ArrayList<>();
    private PWEDiscountCodeHelper discountCodeHelper;
    /**
     * Set in onCreate from the payment mode. It ends in "/webservice/", and the trailing slash is
     * required because Retrofit rejects a base URL that does not end in "/".
     */
    String baseUrl = "";

    /**
     * Stops a second tap from starting a second payment activity. A bank tap clears it, and
     * onResume sets it back to true so the user can choose again after returning.
     */
    public boolean open_payment_option = true;
    /**
     * menuInitialized becomes 1 once the options menu exists; until then optionsMenu is null and
     * updateSessionTimer skips the menu title. cancelReasonMode is 1 when cancellation reasons are
     * enabled, and it decides whether the cancel button opens the reason panel or goes straight to
     * the confirm dialog.
     */
    private int menuInitialized = 0,cancelReasonMode;
    /**
     * True while the last reason row, the free-text one, is selected. It makes
     * validateCancellation read the text box instead of the stored reason.
     */
    private boolean otherReasonSelected;


    @Override
    public void onBackPressed() {
        // Puts RESULT_CANCELED with "back_pressed" and the continue flag and calls finish before
        // the default back handling runs.
        returnBackPressed();
        super.onBackPressed();
    }

    /**
     * Has to run after loadBankList so the adapter starts with the filled list; setupSearchFilter
     * later calls this adapter's filter.
     */
    private void setupBankAdapter(){
        bankAdapter = new DebitAtmPinAdapter(this,bankList);
        bankListView.setAdapter(bankAdapter);
    }

    /**
     * Picks the amount strings from pamtHelper in one of three ways: discounts off, discounts on
     * with no coupon, or coupon applied. For example, with discounts off the payable amount and
     * fee come from "debitatm", every discount container is hidden, and discountedConFee stays
     * "0.0", so the discounted-fee row hides as well.
     */
    private void updateAmountDisplay() {
        String paymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
        String conFee = "0.0";

        // Built on every call, even when no coupon is applied and the row that shows it is hidden.
        String appliedDiscountType = " ("+payinfoHandler.getAppliedDiscountType()+")";
        String couponText = "Transaction Amount";
        String couponCode = "";
        String discountedAmount = "0.0";
        String discountedConFee = "0.0";
        String payableAmount = "0.0";
        String discountValue  ="0.0";
        String payableLabel = " Payable Amount";


        if(is_discount_enabled){

            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            linearDiscountCodeParentHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discountCodeList.size()+" discount code available");
            // When a coupon is applied, the payable, discount and fee figures come from the
            // discount mode. The top line switches to the initial (pre-discount) amount while the
            // total shows the discounted one, and the total's label becomes "Transaction Amount".
            if(payinfoHandler.getIsDiscountCouponApplied()){
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                couponCode =  payinfoHandler.getAppliedDiscountCouponCode()+" Applied";
                discountValue = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                discountedAmount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                payableAmount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                discountedConFee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                payableLabel = couponText;

                paymentAmount=pamtHelper.getInitialPaymentAmountStr();

            }else{
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);

                // With no coupon, payableAmount is the same mode amount as paymentAmount, so the
                // top line and the total show the same figure.
                payableAmount = pamtHelper.getPaymentAmountStr(mode_selected);
                conFee = pamtHelper.getConvenienceFeeStr(mode_selected);
            }
        }else{
            // Hides the apply row, the applied row, both discount-code containers and the divider.
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeParentHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);

            payableAmount = pamtHelper.getPaymentAmountStr(mode_selected);
            conFee = pamtHelper.getConvenienceFeeStr(mode_selected);
        }




        // Shows the initial amount when a coupon is applied and the mode amount otherwise.
        payableAmountText.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+paymentAmount);
        // The fee line is hidden when conFee reads "0.0": the value set above (coupon applied) or
        // a zero fee returned by pamtHelper.
        if("0.0".equals(conFee)){
            convFeeText.setVisibility(View.GONE);
        }else{
            convFeeText.setVisibility(View.VISIBLE);
            convFeeText.setText(getApplicationContext().getString(R.string.rupees)+" "+conFee+" ( Convenience fee )");
        }
        tvAppliedDiscountCode.setText(couponCode);
        tvAppliedDiscountType.setText(appliedDiscountType);
        // Shows "- ₹ 0.0"-style text built from the initial "0.0" when no coupon is applied; the
        // row that holds it is hidden in that case.
        tvDiscountAmount.setText("- "+getApplicationContext().getString(R.string.rupees)+" "+discountValue);


        // The same check hides the discounted-fee row when no coupon is applied (discountedConFee
        // keeps its initial "0.0") or the discounted fee is zero.
        if("0.0".equals(discountedConFee)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        }else{
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ "+getApplicationContext().getString(R.string.rupees)+" "+discountedConFee);
        }

        tvDiscountedAmount.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+discountedAmount);

        // The total is the discounted payable amount when a coupon is applied, otherwise the mode
        // amount.
        totalPaymentText.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+payableAmount);

        tvAmtPayablelabel.setText(payableLabel);
    }

    /**
     * Tells the caller that the user backed out, and whether the last attempt asked to continue
     * the same transaction (continue_same_txn 1 after invalid input data, otherwise 0).
     */
    private void returnBackPressed(){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "back_pressed");
        resultIntent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }
    private void showCancelDialog() {

        // The dialog cannot be dismissed by tapping outside it, so the user must pick Ok or
        // Cancel. On Ok the dialog closes even when validation fails, and the user confirms again
        // after fixing the reason.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(validateCancellation()){
                    cancelType = 1;
                    sendUserCancelRequest();
                }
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



    /* start helper function*/
    public boolean validateCancellation() {
        // Passes at once when cancellation reasons are disabled. Otherwise it needs either
        // non-empty typed text (when "other" is selected), which it copies into cancelReason as a
        // side effect, or a reason already stored from the list. On failure it flags the text box
        // or shows a toast and returns false.
        boolean status = false;
        if(payinfoHandler.getIsCReasonEabled() == 1){
            //check is other selected or not
            if(otherReasonSelected){
                cancelReason = otherReasonEdit.getText().toString();
                if(cancelReason== null || cancelReason.equals("") || cancelReason.isEmpty()){
                    otherReasonEdit.setError("Please enter reason.");
                }else{
                    status = true;
                }

            }else{
                if(cancelReason== null || cancelReason.equals("") || cancelReason.isEmpty()){
                    generalHelper.showPweToast("Please select cancellation reason.");
                }else{
                    status = true;
                }
            }
        }else{
            status = true;
        }

        return status;
    }

    /**
     * Before the coupon sheet opens, this only checks whether any discount codes exist for this
     * mode, and returns {status, error_message} for onClick to act on.
     */
    public JSONObject validateOpenDiscountSheet(){
        JSONObject json = new JSONObject();
        boolean status = true;
        String error_message = "";
        // discountCodeList is loaded once in onCreate, so an empty list here keeps the sheet
        // closed for the whole life of the screen.
        if(discountCodeList.size() < 1){
            status = false;
            error_message = "Discount codes are not available for this payment mode";
        }


        try {
            json.put("status",status);
            json.put("error_message",error_message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }
    /* end helper function*/

    private void bindViews() {

        //initialization
        tv_internet_label = findViewById(R.id.no_internet_text);
        // bindViews looks up the views, wires their clicks, sets the test banner, caches the
        // default icons and hides the proceed and fail buttons and the other-reason box. It
        // finishes by loading the banks and attaching the adapter. loadCancellationReasons,
        // updateAmountDisplay, setupSearchFilter and setupBankClicks all run after it because they
        // use these views.
        rootLinear = findViewById(R.id.root_linear_debit_atm_pin);
        bankListView = findViewById(R.id.list_atm_debit_pin_banks);
        payableAmountText = findViewById(R.id.text_payble_amt_pay_options);
        convFeeText = findViewById(R.id.txt_conv_fee);
        totalPaymentText = findViewById(R.id.text_total_payment_amount);
        testNotificationHolder = findViewById(R.id.linear_test_notification_holder);

        /**
         * Show and Hide Test Notification
         * */
        MerchentPaymentInfoHandler payinfo = new MerchentPaymentInfoHandler(this);
        // The banner shows only when the payment mode is exactly "test"; onCreate uses the same
        // check to choose the test base URL.
        if(payinfo.getPaymentMode().equals("test")){
            testNotificationHolder.setVisibility(View.VISIBLE);
        }else{
            testNotificationHolder.setVisibility(View.GONE);
        }

        //discount code UI
        linearAppliedDiscountCodeHolder = findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = findViewById(R.id.linear_apply_discount_holder_n);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup =findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount =findViewById(R.id.text_available_discount_count);

        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);

        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);


        imageDiscountIcon = findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        linearDiscountCodeHolder = findViewById(R.id.linear_discount_code_holder);
        linearDiscountCodeParentHolder =findViewById(R.id.linear_discount_code_parent_holder);
        tvDiscountedAmount = findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder =findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder =findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel =findViewById(R.id.text_amt_payable_label);
        //end discount code UI

        buttonUserCancell = findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);

        buttonUserFail = findViewById(R.id.button_fail_txn);
        // Payment starts straight from a bank tap in setupBankClicks; this fail button and the
        // proceed button below stay hidden.
        buttonUserFail.setVisibility(View.GONE);

        cancellationLayoutManager = new LinearLayoutManager(this);
        cancellationRecyclerView = findViewById(R.id.rvCancellationReasons);
        cancellationRecyclerView.setLayoutManager(cancellationLayoutManager);
        // Declares that the reason list's size does not depend on its adapter contents, which lets
        // RecyclerView skip re-measuring when items change.
        cancellationRecyclerView.setHasFixedSize(true);


        continueTxnButton = findViewById(R.id.btn_continue_txn);
        continueTxnButton.setOnClickListener(this);

        abortTxnButton = findViewById(R.id.btn_abort_txn);
        abortTxnButton.setOnClickListener(this);

        proceedPaymentButton = findViewById(R.id.button_proceed_for_payment);
        proceedPaymentButton.setVisibility(View.GONE);

        cancellationReasonHolder = findViewById(R.id.linear_cancellation_reason_holder);
        debitAtmHolder = findViewById(R.id.linear_deb_atm_holder);

        otherReasonEdit = findViewById(R.id.edit_other_reason);
        otherReasonHolder = findViewById(R.id.linear_other_reason_text_holder);
        // Stays hidden until the last reason row is selected.
        otherReasonHolder.setVisibility(View.GONE);



        // Loading has to come first so the adapter is built over a filled list.
        loadBankList();
        setupBankAdapter();

        searchEditText = findViewById(R.id.edit_searchview_atm_debit_pin);
        // Not focusable at open, so the keyboard does not appear on entry. The touch listener
        // turns on focus-in-touch-mode and returns false, so the same touch still reaches the
        // EditText and focuses it.
        searchEditText.setFocusable(false);
        searchEditText.clearFocus();
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setFocusableInTouchMode(true);
                return false;
            }
        });


    }

    private void setupBankClicks() {
        // Connectivity is checked once, when the screen opens, to tell an offline user so; the
        // item listener is attached either way, so banks can be chosen once the device reconnects.
        if(!new ConnectionDetector(this).isConnectingToInternet()){
            open_payment_option = true;
            generalHelper.showNotInternetSnack(rootLinear);
        }
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bank_id, not the display name, is what is sent as "bankname" to the processing
                // activity.
                String bankName = bankList.get(position).bank_id;
                access_key = payinfoHandler.getMerchantAccessKey();
                paymentoption = "debitatmview";
                bankname = bankName;
                userAgent = "android";
                device = "mobile";
                ismobile = 1;
                // For example, a double tap clears the flag on the first tap, so the second tap
                // falls through without launching a second activity.
                if(open_payment_option){
                    open_payment_option = false;
                    startProcessPayment(access_key, paymentoption, bankname, card_num, name_on_card, cardType, exp_date, selected_coupon, otherbankname, cvv, userAgent, device, ismobile);
                }
            }
        });
    }

    private void loadBankList() {
        // Parses the stored string as a JSON array and keeps only entries whose category is "Debit
        // Card"; an entry with no image gets "NA". For example, an array of Net Banking, Debit
        // Card and Debit Card entries gives two banks.
        PWEBankCodeHandler bankCodeHandler = new PWEBankCodeHandler(this);
        String bankCodeData = bankCodeHandler.getBankCodeString();
        try {
            JSONArray jsonArray = new JSONArray(bankCodeData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.getString("category").equals("Debit Card")){
                    String bankName = jsonObject.getString("bank_name");
                    String bankimg = jsonObject.optString("image","NA");
                    String bankId = jsonObject.getString("bank_id");
                    DebitAtmPinBankModel bankModel = new DebitAtmPinBankModel(bankName,bankId,bankimg);
                    bankList.add(bankModel);

                }
            }

        } catch (Exception e) {
            // A parse failure or a missing required key ends the loop; banks added before it stay
            // in the list and the screen still opens.
            e.printStackTrace();
        }
    }

    private void showRetryDialog() {
        // onFailure calls this only while the count is 1 or 2. The first failure offers Ok, which
        // validates and resends the request.
        if (retry_cancel_count == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(validateCancellation()){
                        sendUserCancelRequest();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        // A second failure gives up. The count is reset to 0, and Ok ends the screen as
        // user_cancelled with an "error" JSON as payment_response.
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("error", "This transaction is dropped because weak internet connection");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", "user_cancelled");
                    resultIntent.putExtra("payment_response", json.toString());
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    // region search view

    private void setupSearchFilter() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Lowercases the query with the default locale and hands it to the adapter, which
                // does the matching; this runs after every edit, including clearing the box.
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                bankAdapter.filter(text);
            }

        });

    }

    // end region

    private void sendUserCancelRequest() {
        // A loader stays up until either callback closes it. Retrofit is built on each call with
        // ToStringConverterFactory, so the reply body arrives as a String. The request carries the
        // access key, cancelType and cancelReason, and Retrofit on Android runs these callbacks on
        // the main thread, so they can touch views.
        access_key = payinfoHandler.getMerchantAccessKey();
        final Dialog dialog = customComponentHelper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        dialog.show();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI retroAPI = retrofit.create(RetroAPI.class);
        Call<String> requestCall = retroAPI.userCancelRequest(access_key,cancelType,cancelReason);
        requestCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Counts the failure before showRetryDialog reads the count; a count above 2 shows
                // nothing.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    showRetryDialog();
                }

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    // Retrofit gives a null body for a non-success HTTP status, so the call throws
                    // and the user gets "Please try again." instead of a result.
                    String resEncoded = response.body().toString();
                    handleCancelResponse(resEncoded);
                } catch (Exception ex) {
                    generalHelper.showPweToast("Please try again.");
                }
            }
        });
    }

    private void setupCancellationAdapter() {
        // Shows the reason list and keeps a single selection through the listener below.
        cancellationAdapter = new CancellationReasonAdapter(cancellationReasons, getApplicationContext(), this);
        cancellationRecyclerView.setAdapter(cancellationAdapter);
        cancellationAdapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel cancellationReasonModel, boolean isChecked, int pos) {
                // Clears every other row's flag so only the tapped reason stays selected, then
                // redraws the whole list.
                for(int i =0;i<cancellationReasons.size();i++){
                    if(i==pos){
                        cancellationReasons.get(i).setSelected_flag(true);
                    }else{
                        cancellationReasons.get(i).setSelected_flag(false);
                    }
                }
                cancellationAdapter.notifyDataSetChanged();

                // the last entry is the free-text "other" reason
                if(pos == (cancellationReasons.size()-1)){
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    otherReasonSelected = true;
                    // Clears the stored reason so validation relies on the typed text alone.
                    setCancelReason("");
                }else{
                    otherReasonHolder.setVisibility(View.GONE);
                    otherReasonSelected = false;
                    setCancelReason(cancellationReasonModel.getReason());
                }

            }
        });
    }

    /**
     * Writes the static reason shared with validateCancellation and sendUserCancelRequest, and
     * returns the stored value.
     */
    static String setCancelReason(String cancelReason) {
        PWEDebitAtmPin.cancelReason = cancelReason;
        return PWEDebitAtmPin.cancelReason;
    }
    /**
     * Runs on each timer broadcast. It writes the menu title through runOnUiThread and, on expiry,
     * calls showSessionTimeOut. The timer values are zero-padded to two digits, so minutes 4 and
     * seconds 7 show as " 04:07 ".
     */
    private void updateSessionTimer(boolean isTxnSessionExpire){

        MenuItem timerMenuItem = null;
        // Skips the lookup while optionsMenu is still null, before the menu has been created.
        if(menuInitialized == 1){
            timerMenuItem = optionsMenu.findItem(R.id.menu_txn_session_time);
        }

            if (isTxnSessionExpire) {
                if(menuInitialized == 1){
                    final MenuItem finalTimerMenuItem = timerMenuItem;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalTimerMenuItem.setTitle("Session Expired");
                        }
                    });

                }

                showSessionTimeOut();
            } else {
                final String minutes = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
                final String seconds = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

                if(menuInitialized == 1){
                    final MenuItem finalTimerMenuItem = timerMenuItem;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalTimerMenuItem.setTitle(" "+minutes + ":" + seconds+" ");
                        }
                    });

                }
            }


    }

    private void loadCancellationReasons() {
        // When reasons are enabled, the list comes from generalHelper and the adapter is attached;
        // cancelReasonMode then makes the cancel button open the reason panel.
        if(payinfoHandler.getIsCReasonEabled() == 1){
            cancelReasonMode = 1;
            cancellationReasons = new ArrayList<>();
            cancellationReasons = generalHelper.getCancellationsReasonList();
            setupCancellationAdapter();
        }else{
            cancelReasonMode = 0;
        }
    }

    /**
     * true shows the bank list; false swaps it for the cancellation-reason panel, where continue
     * and abort live.
     */
    private void showBankPanel(boolean status) {
        if(status){
            debitAtmHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
        }else{
            debitAtmHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads "final_response" from the reply. If the JSON is invalid or lacks that key, the screen
     * still ends as user_cancelled, with a null payment_response.
     */
    private void handleCancelResponse(String responseStr){
        String final_response = null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            final_response = jsonObject.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /** send back result to parent **/
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "user_cancelled");
        resultIntent.putExtra("payment_response", final_response);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void startProcessPayment(String access_key, String paymentoption, String bankname, String card_num, String name_on_card,
                                     String cardType, String exp_date, String selected_coupon, String otherbankname,
                                     String cvv, String userAgent, String device, int ismobile) {

        // Request code 100 is the code onActivityResult checks for this launch.
        Intent processIntent = new Intent(this, PWEProcessPaymentActivity.class);
        processIntent.putExtra("access_key", access_key);
        processIntent.putExtra("paymentoption", paymentoption);
        processIntent.putExtra("bankname", bankname);
        processIntent.putExtra("card_num", card_num);
        processIntent.putExtra("name_on_card", name_on_card);
        processIntent.putExtra("cardType", cardType);
        processIntent.putExtra("exp_date", exp_date);
        processIntent.putExtra("selected_coupon", selected_coupon);
        processIntent.putExtra("otherbankname", otherbankname);
        processIntent.putExtra("cvv", cvv);
        processIntent.putExtra("userAgent", userAgent);
        processIntent.putExtra("device", device);
        processIntent.putExtra("ismobile", ismobile);

        // A bank payment sends no saved card, so the saved-card extras go as empty strings.
        processIntent.putExtra("flag_save_card", "");
        processIntent.putExtra("saved_card_cvv", "");
        processIntent.putExtra("card_id", "");
        processIntent.putStringArrayListExtra("selectedCouponIdList",selectedCouponIds);
        startActivityForResult(processIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // "invalid_input_data" keeps this screen open with the continue flag set. Any other result
        // is passed through unchanged and this screen closes. A null intent or result extra
        // throws, is caught, and leaves the screen open.
        if (requestCode == 100) {
            try {
                String formresultString = data.getStringExtra("result");
                if (formresultString.equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                } else {
                    setResult(resultCode, data);
                    finish();
                }
            } catch (Exception ex) {

            }

        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In reason mode the cancel button swaps in the reason panel, whose abort button opens the
        // confirm dialog; without reasons the dialog opens at once.
        if(id == R.id.button_cancel_trxn){
            if(cancelReasonMode == 1){
                showBankPanel(false);
            }else{
                showCancelDialog();
            }
        }


        // Only reason mode has a panel to swap back from.
        if (id == R.id.btn_continue_txn) {
            if(cancelReasonMode == 1){
                showBankPanel(true);
            }
        }

        if (id == R.id.btn_abort_txn) {
            showCancelDialog();
        }



        // Opens the coupon sheet only when this mode has codes; otherwise the toast shows the
        // message from validateOpenDiscountSheet.
        if (id == R.id.image_apply_discount_forward ||  id == R.id.text_applied_discount_code_n) {
            JSONObject response = validateOpenDiscountSheet();

            try {
                boolean status = response.getBoolean("status");
                if(status){
                    discountCodeHelper.openBottomSheetApplyCoupon(PWEDebitAtmPin.this);
                }else{
                    generalHelper.showPweToast(response.getString("error_message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (id == R.id.btn_reset_applied_discount_code_n) {
            // Clears the applied-coupon state, then redraws so the coupon rows hide and the plain
            // amounts return.
            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
            updateAmountDisplay();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: the helpers are needed by bindViews, and bindViews is needed by
        // the steps after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwedebit_atm_pin);

        mode_selected = "debitatm";
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        generalHelper = new PWEGeneralHelper(this);
        pamtHelper = new PayAmountHelper(this);
        customComponentHelper = new PWECustomComponentHelper(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        // Clears both flags so a stale expiry from an earlier screen does not make onResume close
        // this one at once.
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(),true);

        // Test mode posts cancel requests to the test host; any other mode uses the live host.
        if(payinfoHandler.getPaymentMode().equals("test")){
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST +"/webservice/";
        }else{
            baseUrl = PWEStaticDataModel.REST_BASE_URL  +"/webservice/";
        }

        open_payment_option = true;
        //set up discount codes
        discountCodeHelper = new PWEDiscountCodeHelper(this,mode_selected_for_discount,mode_selected);
        // A new screen starts with discounts off and no applied coupon, after the mode's code list
        // is loaded.
        is_discount_enabled = false;
        discountCodeList = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");

        generalHelper.setPWEActionBarTitle();

        // Static state outlives the activity, so onCreate clears it here along with the counters
        // below.
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;

        // These statics would otherwise carry values from an earlier instance of this screen.
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        menuInitialized = 0;
        cancelReason = "";


        // Cancellation reasons load after the views, since the adapter targets the RecyclerView
        // bound there.
        bindViews();
        loadCancellationReasons();

        // Read only after bindViews; the list is used only when a bank is tapped.
        selectedCouponIds = getIntent().getStringArrayListExtra("selectedCouponIdList");

        updateAmountDisplay();
        setupSearchFilter();

        setupBankClicks();

        //check session timer

        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as not expired and only refreshes the
                // timer.
                boolean isTxnSessionExpire = intent.getBooleanExtra("is_session_expired",false);
                updateSessionTimer(isTxnSessionExpire);
            }
        };
        // Listens for the timer action; onDestroy unregisters it.
        registerReceiver(timerReceiver,new IntentFilter("pwe_timer_broad_cast"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu and marks it ready so updateSessionTimer can set the timer title.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        optionsMenu = menu;
        menuInitialized = 1;
        return true;
    }

    @Override
    protected void onDestroy() {
        try{
            // An exception or error from unregistering is ignored, so onDestroy always goes on to
            // super.onDestroy().
            unregisterReceiver(timerReceiver);
        }catch (Exception |Error e){

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Sends the toolbar's home arrow through onBackPressed, so it reports back_pressed just
        // like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // While minimized, showSessionTimeOut does not close the screen. If the session expires
        // meanwhile, onResume clears the flag, sees the expiry and closes with the timeout result.
        txnTimeoutPreference.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Also stores the menu here in case the menu is prepared again before the timer fires.
        optionsMenu = menu;
        menuInitialized = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Re-arms the bank tap, for example after the processing activity returned
        // invalid_input_data and the user picks another bank.
        open_payment_option = true;
        txnTimeoutPreference.setIsMinimize(false);
        if(txnTimeoutPreference.IsTxnSessionExpire()){
            setTimoutResult();
        }
        super.onResume();
    }

    public void setTimoutResult(){
        // Closes with RESULT_CANCELED, "txn_session_timeout", and a payment_response JSON whose
        // "error" is "Transaction timeout.".
        JSONObject json = new JSONObject();
        try {
            json.put("error","Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "txn_session_timeout");
        resultIntent.putExtra("payment_response", json.toString());
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public void showSessionTimeOut(){
        // Closes at once only in the foreground; in the background onResume handles the expiry
        // later.
        if(!txnTimeoutPreference.IsMinimize()){
            setTimoutResult();
        }
    }

}
