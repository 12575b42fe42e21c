/*
 * Lists cash-card wallets, shows the amount payable with an optional discount code, and starts the
 * payment screen for the wallet the user picks. At start-up, onCreate builds the helpers, reads
 * the wallets from the stored bank-code JSON and fills the list. Picking a wallet fills the
 * payment fields. The proceed button then starts PWEProcessPaymentActivity with request code 100,
 * and onActivityResult passes its result back. Cancelling goes through a confirm dialog, and
 * through a reason panel when reasons are enabled; it then sends a cancel request that is retried
 * at most twice. A timer broadcast updates the menu clock and ends the screen when the session
 * expires.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.WalletListAdapter;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CashCardWalletDataModel;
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
import listeners.DiscountCodeListener;
import listeners.PWEWalletListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PWEWalletActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. onActivityResult sets it to 1 when the payment
     * screen reports "invalid_input_data", onCreate resets it to 0, and cancelAndExit returns it
     * as "continue_same_txn".
     */
    public  static int do_continue_same_trxn = 0;
    private Dialog loaderDialog;
    private ListView walletListView;
    private WalletListAdapter walletAdapter;
    /**
     * loadBankCodes fills this list before setupWalletList wraps it in the adapter; the search
     * filter works on the same data.
     */
    private ArrayList<CashCardWalletDataModel> cashCardWallets = new ArrayList<>();
    private LinearLayout rootWalletLayout;
    private EditText searchEditText;
    private PWECustomComponentHelper componentHelper;
    public PayAmountHelper pamtHelper;
    public MerchentPaymentInfoHandler payinfoHandler;
    private TextView convFeeText, payableAmountText,totalPaymentAmountText;
    private Button proceedButton;
    private PWEGeneralHelper generalHelper;

    /**
     * These payment fields are passed unchanged to startProcessPayment. Only the wallet-related
     * ones are set, in the wallet selection listener; the card fields stay null and are sent as
     * null extras.
     */
    public String access_key=null;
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

    private Button abortButton,failTxnButton,continueButton;
    LinearLayout cancellationReasonHolder, walletViewHolder, otherReasonHolder;
    private RecyclerView cancellationReasonsView;
    private List<CancellationReasonModel> cancellationReasons = new ArrayList<>();
    private LinearLayoutManager cancellationLayoutManager;
    private CancellationReasonAdapter cancellationReasonAdapter;
    private EditText otherReasonEditText;
    /**
     * Set when the last cancellation reason (the free-text one) is chosen; validateCancellation
     * then reads the reason from otherReasonEditText instead of cancelReason.
     */
    private boolean isOtherReasonSelected;
    /**
     * 1 when the handler reports cancellation reasons as enabled, otherwise 0. It decides whether
     * the cancel button opens the reason panel or the confirm dialog straight away.
     */
    private int cancellationReasonMode;
    /**
     * Static, and written by the static setCancelReason. onCreate clears it so a reason picked on
     * an earlier screen does not count as selected.
     */
    private static String cancelReason="";
    /**
     * Sent as the request type of the cancel call. Only the confirm dialog sets it (to 1); the
     * retry dialog resends whatever value it already holds.
     */
    private static int cancelRequestType;
    private Menu optionsMenu;
    /**
     * 1 once a menu callback has stored optionsMenu. updateSessionTimer checks it so a timer
     * broadcast that arrives before the menu exists does not touch a null menu.
     */
    private int isMenuCreated=0;
    PWEtxnTimoutPreference txnTimeoutPreference;
    public Button buttonUserCancell;
    private BroadcastReceiver timerReceiver;
    private PWEDiscountCodeHelper discountCodeHelper;
    public LinearLayout linearAppliedDiscountCodeHolder,linearApplyDiscountCodeHolder,linearDiscountCodeHolder,linearDiscountCodeParentHolder,linearDiscountedAmountHolder,linearConvFeeWithDiscountHolder;
    public ImageView buttonResetAppliedDiscount,ivShowDiscountCodePopup,imageDiscountIcon,imageDiscountIcon2;
    public TextView tvAppliedDiscountCode,tvAppliedDiscountType,tvDiscountAmount,tvAvailableCodesCount,tvDiscountedAmount,tvConvFeeWithDiscount,tvAmtPayablelabel,tv_internet_label;
    public View viewDiscountDivider;
    /**
     * txn_id comes from the merchant transaction id in onCreate; validateApplyDiscountCode rejects
     * a code when it is null or empty.
     */
    public String discount_code = "", txn_id = "" ;
    /**
     * Mode keys for the amount and discount helpers: mode_selected for the plain amounts,
     * mode_selected_for_discount for discounted amounts and the discount-code list.
     */
    public String mode_selected="cashcard";
    public String mode_selected_for_discount = "cashcardview";
    private LinearLayout testNotificationHolder;
    /**
     * Only read in this class, where validateApplyDiscountCode copies them into its result.
     */
    public String bin_number="",bank_wallet_name="";
    public boolean is_discount_available=false,is_discount_enabled=false;
    public String discount_validation_error="";
    private ArrayList<DiscountCodeDataModel> discountCodes = new ArrayList<>();
    /**
     * Read from the launching intent and passed unchanged to the payment screen. It is null when
     * the extra is absent.
     */
    private ArrayList<String> selectedCouponIds = null;
    /**
     * Counts failed cancel requests. 1 shows the retry dialog, 2 shows the failure dialog, which
     * resets it to 0.
     */
    public static int retry_cancel_count =0;
    /**
     * Guards against starting the payment screen twice. It is cleared when the payment starts, and
     * set again in onResume and when there is no connection.
     */
    public boolean open_payment_option= true;
    /**
     * Stays null until a wallet is tapped while online. Both proceeding and opening the discount
     * sheet need it.
     */
    String selectedWalletId = null;
    private String selectedBankCode="";
    /**
     * Set in onCreate from the payment mode; sendCancelRequest builds its Retrofit client on it.
     */
    String baseUrl ="";
    /**
     * Makes the list as tall as all its rows so it shows every entry without scrolling inside
     * itself. Each row is measured and the heights are added, then the divider height is added
     * once per row. Example: 3 rows of 60 px with a 2 px divider give 180 + 2*3 = 186 px. It
     * returns without change when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Uses the list's current width with the UNSPECIFIED mode; before layout the width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed as the convert view, so the adapter may reuse one
            // view for every measurement.
            view = listAdapter.getView(i, view, listView);
            // The first row gets layout params here so that measure has params to read.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LinearLayout.LayoutParams.MATCH_PARENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Handles only request code 100, the code used by startProcessPayment. On "invalid_input_data"
     * the screen stays open for another try and do_continue_same_trxn is flagged. Any other result
     * is passed to this screen's caller, and the screen finishes. If data is null or has no
     * "result" extra, the exception is swallowed and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            try {
                if (data.getStringExtra("result").equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                }
                else
                {
                    setResult(resultCode, data);
                    finish();
                }

            }catch (Exception e){}

        }
    }

    /**
     * cancelAndExit sets a "back_pressed" result and finishes before the default back handling
     * runs; no cancel request is sent on this path.
     */
    @Override
    public void onBackPressed() {
        cancelAndExit();
        super.onBackPressed();

    }

    /**
     * Handles clicks by view id. The checks are separate ifs, but each id matches at most one
     * branch.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if(id== R.id.button_cancel_trxn){

            // In reason mode, the first tap swaps to the reason panel; the abort button in that
            // panel then opens the confirm dialog.
            if(cancellationReasonMode==1)
            {
                toggleWalletView(false);
            }

            else {
                showCancelConfirmDialog();
            }
        }

        if(id== R.id.btn_continue_txn)
        {
            if(cancellationReasonMode==1){
                toggleWalletView(true);
            }
        }


        if(id== R.id.btn_abort_txn)
        {
            showCancelConfirmDialog();
        }


        // The arrow, the applied-code text and the apply row all open the coupon sheet, but only
        // after a wallet is chosen and codes exist; otherwise the validation message is shown as a
        // toast.
        if(id==R.id.image_apply_discount_forward || id ==R.id.text_applied_discount_code_n || id ==R.id.linear_apply_discount_holder_n){
            JSONObject sheetValidation = validateOpenDiscountSheet();
            try {
                if(sheetValidation.getBoolean("status")){
                    discountCodeHelper.openBottomSheetApplyCoupon(this);

                }else{

                    generalHelper.showPweToast(sheetValidation.getString("error_message"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Clears the applied coupon and redraws the amounts without it.
        if(id==R.id.btn_reset_applied_discount_code_n){

            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
            updateAmountViews();
        }

        // Proceeding needs a selected wallet, a connection and an open open_payment_option flag,
        // in that order.
        if(id==R.id.button_proceed_for_payment){

            if(isWalletSelected()){

                if(new ConnectionDetector(PWEWalletActivity.this).isConnectingToInternet()){

                    // The flag is cleared before the launch, so a second tap cannot start a second
                    // payment screen; onResume sets it again.
                    if(open_payment_option){
                        open_payment_option= false;
                        startProcessPayment(access_key, paymentoption,bankname,card_num, name_on_card, cardType, exp_date, selected_coupon, otherbankname, cvv, userAgent, device, ismobile);
                    }

                }else{

                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(rootWalletLayout);
                }
            }
        }

    }

    /**
     * The helpers are built first because initViews, initCancellationReasons and updateAmountViews
     * all read them. The timeout flags are reset so a session marked expired earlier does not end
     * this screen on its first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwewallet);
        componentHelper = new PWECustomComponentHelper(this);
        loaderDialog = componentHelper.getPWELoader(PWEWalletActivity.this,
                PWEStaticDataModel.PWE_LOADER_STYLE);
        payinfoHandler = new MerchentPaymentInfoHandler(PWEWalletActivity.this);
        pamtHelper = new PayAmountHelper(PWEWalletActivity.this);
        // The helper gets the initial mode values of the two mode fields.
        discountCodeHelper = new PWEDiscountCodeHelper(PWEWalletActivity.this,mode_selected_for_discount,mode_selected);
        generalHelper = new PWEGeneralHelper(PWEWalletActivity.this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(PWEWalletActivity.this);
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);





        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        generalHelper.setPWEActionBar(getSupportActionBar(),true);
        generalHelper.setPWEActionBarTitle();

        // The "test" payment mode selects the test REST base; any other value selects the live
        // one.
        if(payinfoHandler.getPaymentMode().equals("test")){
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST+"/webservice/";
        }else{
            baseUrl = PWEStaticDataModel.REST_BASE_URL+"/webservice/";
        }
        open_payment_option =  true;
        this.txn_id = payinfoHandler.getMerchantTxnId();
        // The discount helper calls back here. After a coupon change it redraws the amounts, and
        // it checks a typed code through validateApplyDiscountCode. Selecting a code from the list
        // has no handling in this screen.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void setBasicPaymentInfo() {
                updateAmountViews();

            }

            @Override
            public JSONObject validateApplyDiscount(String voucher_code) {
                return validateApplyDiscountCode(voucher_code);
            }

            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountCode,int position) {


            }
        });


        // Any coupon is cleared before the enabled flag and the code list are read, so the screen
        // opens with no discount applied.
        is_discount_enabled =  false;
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        discountCodes = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        // Marks the screen as in the foreground; onPause sets the value to 1.
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancelReason  = "";
        initViews();
        initCancellationReasons();
        retry_cancel_count = 0;
        do_continue_same_trxn=0;
        selectedCouponIds = getIntent().getStringArrayListExtra("selectedCouponIdList");


        // This runs after initViews, because it writes to the views that initViews binds.
        updateAmountViews();
        addSearchListener();
        // Each timer broadcast carries "is_session_expired" (false if missing) and is passed to
        // updateSessionTimer.
        timerReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean is_session_expired = intent.getBooleanExtra("is_session_expired",false);
                updateSessionTimer(is_session_expired);

            }
        };
        // Registered with this activity as context; onDestroy unregisters it.
        registerReceiver(timerReceiver, new IntentFilter("pwe_timer_broad_cast"));

    }

    /**
     * Keeps the menu so updateSessionTimer can find the timer item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        optionsMenu = menu;
        isMenuCreated =1;

        return true;
    }

    /**
     * Any exception or error from unregistering, such as a receiver that was never registered, is
     * ignored.
     */
    @Override
    protected void onDestroy() {
        try {

            unregisterReceiver(timerReceiver);
        }catch (Exception | Error e){}
        super.onDestroy();
    }

    /**
     * The toolbar home button goes through onBackPressed, so it also ends with a "back_pressed"
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records that the screen is minimized; showSessionTimeOut will not end the screen while this
     * flag is set.
     */
    @Override
    protected void onPause() {
        PWEStaticDataModel.IS_APP_MINIMIZE =1;
        txnTimeoutPreference.setIsMinimize(true);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        isMenuCreated =1;

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returning to the screen enables proceeding again. If the session expired while the screen
     * was away, it ends with the timeout result.
     */
    @Override
    protected void onResume() {

        open_payment_option=true;
        txnTimeoutPreference.setIsMinimize(false);
        if(txnTimeoutPreference.IsTxnSessionExpire()){
            setTimoutResult();}
        super.onResume();
    }


    /**
     * Ends the screen with RESULT_CANCELED, result "txn_session_timeout" and a payment_response
     * JSON holding a single "error" entry.
     */
    public void setTimoutResult(){

        JSONObject paymentResultObject = new JSONObject();
        try {
            paymentResultObject.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent resultData = new Intent();
        resultData.putExtra("result","txn_session_timeout");
        resultData.putExtra("payment_response",paymentResultObject.toString());



        setResult(RESULT_CANCELED, resultData);
        finish();
    }
    /**
     * When the screen is minimized nothing happens here; onResume then ends it if the preference
     * reports the session as expired.
     */
    public void showSessionTimeOut(){
        if(!txnTimeoutPreference.IsMinimize()){
            setTimoutResult();}

    }




    /**
     * Checks the code, then whether a coupon is already applied, then the transaction id. Each
     * failure overwrites the message, so the last failing check is the one reported. Example: a
     * blank code while a coupon is applied gives "Remove existing discount code". The result
     * always holds status, bin_number, bank_wallet_name, an empty card_id and error_message.
     */
    public JSONObject validateApplyDiscountCode(String voucherCode){

        this.discount_validation_error ="";
        JSONObject result = new JSONObject();
        try {
            // Trimming first means a code of only spaces counts as empty.
            voucherCode = voucherCode.trim();
            boolean status = false;
            if(voucherCode==null || voucherCode.isEmpty() || voucherCode.equals("")){
                status = false;
                this.discount_validation_error="Please enter valid discount code";
            }
            else{
                status = true;
            }


            if (payinfoHandler.getIsDiscountCouponApplied()){
                status = false;
                this.discount_validation_error="Remove existing discount code";
            }

            if(txn_id==null || txn_id.isEmpty() || txn_id.equals("")){
                status = false;
                this.discount_validation_error="Invalid transaction id";
            }


            result.put("status",status);
            result.put("bin_number",this.bin_number);
            result.put("bank_wallet_name",this.bank_wallet_name);
            result.put("card_id","");
            result.put("error_message",this.discount_validation_error);
        }catch (JSONException e){e.printStackTrace(); }

        return result;
    }
    /**
     * Enforced only when the handler reports reasons as enabled (1); otherwise it always returns
     * true. With the free-text reason, the typed text is copied into cancelReason and an empty
     * text marks an error on the field. Otherwise a reason must already be picked in the list.
     */
    public boolean validateCancellation(){
        boolean valid=true;

        if(payinfoHandler.getIsCReasonEabled()==1){

            if(isOtherReasonSelected){
                cancelReason = otherReasonEditText.getText().toString();
                if(cancelReason==null || cancelReason.equals("") || cancelReason.isEmpty()){
                    valid=false;
                    otherReasonEditText.setError("Please enter reason");
                }
            }

            else  if(cancelReason==null || cancelReason.equals("") || cancelReason.isEmpty()){
                valid=false;
                generalHelper.showPweToast("Please select cancellation reason.");

            }
        }


        return valid;
    }
    /**
     * The wallet check comes first, so without a wallet the message is about the wallet even when
     * no codes exist. An empty code list blocks the sheet.
     */
    public JSONObject validateOpenDiscountSheet(){
        boolean status = false;

        JSONObject result = new JSONObject();
        String message = "";


        if(selectedWalletId ==null)
        {
            message = "Please select wallet before applying discount code";
        }
        else if (discountCodes.size()<1){
            message = "Discount codes are not available for this payment mode";

        }else{
            status = true;
        }

        try {
            result.put("status",status);
            result.put("error_message",message);
        }catch (JSONException e){e.printStackTrace(); }

        return result;

    }

    /**
     * Binds the views and click listeners, shows the test banner in test mode, then loads the
     * wallets and builds the list.
     */
    private void initViews() {

        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        convFeeText = (TextView) findViewById(R.id.txt_conv_fee);
        proceedButton = (Button) findViewById(R.id.button_proceed_for_payment);
        proceedButton.setOnClickListener(PWEWalletActivity.this);
        walletListView = (ListView) findViewById(R.id.list_cash_card);
        searchEditText = (EditText) findViewById(R.id.edit_searchview_cash_card);
        // The search box starts out unfocusable, so it does not take focus or open the keyboard
        // when the screen opens; a touch enables it.
        searchEditText.setFocusable(false);
        searchEditText.clearFocus();
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setFocusableInTouchMode(true);
                // Returning false lets the normal touch handling still focus the field and place
                // the cursor.
                return false;
            }
        });
        payableAmountText = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        totalPaymentAmountText = (TextView) findViewById(R.id.text_total_payment_amount);
        rootWalletLayout = (LinearLayout) findViewById(R.id.linear_root_wallet);
        cancellationLayoutManager = new LinearLayoutManager(this);
        cancellationReasonsView = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        cancellationReasonsView.setLayoutManager(cancellationLayoutManager);
        cancellationReasonsView.setHasFixedSize(true);
        failTxnButton =(Button)findViewById(R.id.button_fail_txn);
        // The fail-transaction button is always hidden on this screen.
        failTxnButton.setVisibility(View.GONE);
        continueButton = (Button)findViewById(R.id.btn_continue_txn);
        continueButton.setOnClickListener(this);
        abortButton = (Button)findViewById(R.id.btn_abort_txn);
        abortButton.setOnClickListener(this);

        cancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        walletViewHolder =(LinearLayout) findViewById(R.id.linear_wallet_view_holder);
        otherReasonEditText = (EditText) findViewById(R.id.edit_other_reason);
        otherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text box stays hidden until the last cancellation reason is picked.
        otherReasonHolder.setVisibility(View.GONE);

        linearAppliedDiscountCodeHolder =  (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder =  (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup =  (ImageView)  findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount =  (TextView)  findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = (TextView)  findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView)  findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView)  findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount =  (ImageView)  findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);

        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),PWEStaticDataModel.PWEDefaultCloseIcon,buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),PWEStaticDataModel.PWEDefaultForwardIcon,ivShowDiscountCodePopup);
        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon2);

        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);
        linearDiscountCodeParentHolder =  (LinearLayout) findViewById(R.id.linear_discount_code_parent_holder);
        tvDiscountedAmount =  (TextView)  findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount =  (TextView)  findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder =  (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder =  (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel =  (TextView)  findViewById(R.id.text_amt_payable_label);
        testNotificationHolder  =  (LinearLayout) findViewById(R.id.linear_test_notification_holder);

        if(payinfoHandler.getPaymentMode().equals("test")){
            testNotificationHolder.setVisibility(View.VISIBLE);
        }else{
            testNotificationHolder.setVisibility(View.GONE);
        }

        buttonUserCancell = (Button)findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);

        // The wallet list must be filled before setupWalletList gives it to the adapter.
        loadBankCodes();
        setupWalletList();
    }

    /**
     * Parses the stored bank-code JSON array and keeps the entries whose category is "Cash Card".
     * Each entry becomes an unselected wallet with the default wallet icon, and its file name is
     * the last part of the image path after '/'. Example: an image path ending in "/icons/w1.png"
     * gives "w1.png". A parse error or missing key stops the loop, but the wallets added before it
     * are kept.
     */
    private void loadBankCodes(){

        PWEBankCodeHandler bankCodeHandler = new PWEBankCodeHandler(PWEWalletActivity.this);
        String categoryName = "Cash Card";
        String bankCodeString = bankCodeHandler.getBankCodeString();
        try {
            JSONArray bankCodesArray = new JSONArray(bankCodeString);

            for (int i = 0; i< bankCodesArray.length(); i++){

                JSONObject bankCodeData = bankCodesArray.getJSONObject(i);
                if(bankCodeData.getString("category").equals(categoryName)){

                    String bankName =  bankCodeData.getString("bank_name");
                    String bankCode =  bankCodeData.getString("image");
                    String cashCardId =  bankCodeData.getString("bank_id");
                    String bankCodeValue =  bankCodeData.getString("bank_code");
                    int bankIconId = PWEStaticDataModel.PWEDefaultWalletIcon;

                    String[] split = bankCodeData.getString("image").split("/");
                    String fileName = split[split.length -1];

                    CashCardWalletDataModel cashCard = new CashCardWalletDataModel(bankName,cashCardId,bankCode,bankIconId,bankCodeValue,fileName,false);
                    cashCardWallets.add(cashCard);
                }
            }

        }catch (Exception e){

            e.printStackTrace();
        }

    }


    private  void showRetryDialog()
    {

        // The first failure offers a retry. Its OK button checks the reason again and sends the
        // same request again.
        if(retry_cancel_count==1){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PWEWalletActivity.this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage("Please retry ");

            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {


                    if(validateCancellation()){
                        sendCancelRequest();
                    }

                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        }

        // The second failure gives up. The count is reset to 0 so a later cancel starts fresh, and
        // OK ends the screen as "user_cancelled" with a weak-connection error.
        if(retry_cancel_count==2){

            retry_cancel_count = 0;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PWEWalletActivity.this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("Failed");
            dialogBuilder.setMessage("Please check your internet connection !");
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {


                    JSONObject paymentResultObject = new JSONObject();
                    try {
                        paymentResultObject.put("error", "This transaction is dropped because weak internet connection.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent resultData = new Intent();
                    resultData.putExtra("result","user_cancelled");
                    resultData.putExtra("payment_response",paymentResultObject.toString());

                    setResult(RESULT_CANCELED, resultData);
                    finish();

                    dialog.dismiss();

                }
            });

            dialogBuilder.show();


        }

    }


    /**
     * After each edit the adapter filters by the whole text, and the list height is measured again
     * because the row count may have changed.
     */
    private void addSearchListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String searchKey = editable.toString();
                walletAdapter.filter(searchKey);
                setListViewHeightBasedOnChildren(walletListView);
            }
        });
    }



    /**
     * Sends the cancel call with the current access key, cancelRequestType and cancelReason. The
     * response body is read as plain text through ToStringConverterFactory. The loader is shown
     * until either callback dismisses it.
     */
    private void sendCancelRequest() {

        access_key = payinfoHandler.getMerchantAccessKey();

        loaderDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI retroAPI = retrofit.create(RetroAPI.class);
        Call<String> request = retroAPI.userCancelRequest(access_key,cancelRequestType,cancelReason);
        request.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (loaderDialog != null) {
                    loaderDialog.dismiss();
                }
                // Each network failure raises the count; only the first two show a dialog, since
                // the second one resets the count.
                retry_cancel_count = retry_cancel_count +1;
                if(retry_cancel_count <=2)
                {
                    showRetryDialog();
                }

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (loaderDialog != null) {
                    loaderDialog.dismiss();
                }

                try {

                    // A null body throws here and shows the "try again" toast, and the screen
                    // stays open.
                    String responseData =response.body().toString();
                    finishWithCancelResponse(responseData);


                }catch (Exception e){

                    generalHelper.showPweToast("Please try again.");

                }
            }
        });
    }
    /**
     * Reads "final_response" from the server JSON. If parsing fails, the screen still ends as
     * "user_cancelled" with a null payment_response.
     */
    private void finishWithCancelResponse(String response)
    {

        String final_response = null;
        try {

            JSONObject responseObject = new JSONObject(response);
            final_response = responseObject.getString("final_response");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent resultData = new Intent();
        resultData.putExtra("result","user_cancelled");
        resultData.putExtra("payment_response",final_response);

        setResult(RESULT_CANCELED, resultData);
        finish();

    }
    /**
     * Fills the amount views in one of three cases. With discounts off, all discount rows are
     * hidden and the total and fee come from mode_selected. With discounts on but no coupon, the
     * apply row is shown. With a coupon applied, the label becomes "Transaction Amount", the first
     * amount is the initial amount, the plain fee is "0.0" so it is hidden, and the discounted
     * amounts come from mode_selected_for_discount.
     */
    private void updateAmountViews(){

        String defaultAmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
        String defaultConvenyFee;
        String payAmtLable= " Payable Amount";
        String discountCode ="";
        String discountAmount ="0.0";
        String amountPayableWithDiscount ="0.0";
        String convFeeWithDiscount ="0.0";
        String totalPaymentAmount ="0.0";
        // Built and shown even when no coupon is applied; its row is hidden in that case.
        String discountType = " (" + payinfoHandler.getAppliedDiscountType()+")";

        if (is_discount_enabled){

            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            linearDiscountCodeParentHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discountCodes.size() + " discount code available");


            if(this.payinfoHandler.getIsDiscountCouponApplied()){

                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                payAmtLable = "Transaction Amount";
                defaultAmountPayable = pamtHelper.getInitialPaymentAmountStr();

                defaultConvenyFee = "0.0";


                discountCode = this.payinfoHandler.getAppliedDiscountCouponCode()+" Applied";
                discountAmount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);

                amountPayableWithDiscount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                totalPaymentAmount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                convFeeWithDiscount = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);

            }else{

                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);

                totalPaymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
                defaultConvenyFee = pamtHelper.getConvenienceFeeStr(mode_selected);
            }

        }

        else{

            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeParentHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);

            totalPaymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
            defaultConvenyFee = pamtHelper.getConvenienceFeeStr(mode_selected);
        }


        payableAmountText.setText(" " + getApplicationContext().getString(R.string.rupees) + " " +defaultAmountPayable);

        // The fee row is hidden only when the string equals "0.0" exactly.
        if("0.0".equals(defaultConvenyFee)){
            convFeeText.setVisibility(View.GONE);
        }else{
            convFeeText.setVisibility(View.VISIBLE);
            convFeeText.setText(getApplicationContext().getString(R.string.rupees) + " " + defaultConvenyFee + " ( Convenience fee )");
        }

        tvAppliedDiscountCode.setText(discountCode);
        tvAppliedDiscountType.setText(discountType);
        tvDiscountAmount.setText("- "+getApplicationContext().getString(R.string.rupees) + " " + discountAmount);

        // The discounted-fee values default to "0.0", so this row is hidden unless a coupon is
        // applied and the helper returns a different string.
        if("0.0".equals(convFeeWithDiscount)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);

        }else{

            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ "+ getApplicationContext().getString(R.string.rupees) + " " + convFeeWithDiscount);

        }
        tvDiscountedAmount.setText(" "+getApplicationContext().getString(R.string.rupees) + " " + amountPayableWithDiscount);
        totalPaymentAmountText.setText(" " + getApplicationContext().getString(R.string.rupees) + " " +totalPaymentAmount);
        tvAmtPayablelabel.setText(payAmtLable);

    }

    /**
     * Returns RESULT_CANCELED with "back_pressed" and the continue flag, without telling the
     * server.
     */
    private void cancelAndExit() {
        Intent resultData = new Intent();
        resultData.putExtra("result","back_pressed");
        resultData.putExtra("continue_same_txn",do_continue_same_trxn);
        setResult(RESULT_CANCELED, resultData);
        finish();
    }

    /**
     * Wallet taps take effect only with a connection. A tap clears any coupon, because codes
     * depend on the bank code, and fills the payment fields. It then passes the bank code to the
     * discount helper.
     */
    private void setupWalletList() {
        walletAdapter = new WalletListAdapter(this,cashCardWallets);
        walletListView.setAdapter(walletAdapter);
        setListViewHeightBasedOnChildren(walletListView);
        final ConnectionDetector connectionDetector = new ConnectionDetector(this);

        walletAdapter.setPWEWalletListener(new PWEWalletListener() {
            @Override
            public void selectWallet(CashCardWalletDataModel walletData, int position) {

                if(connectionDetector.isConnectingToInternet()){

                    selectedWalletId = walletData.cash_card_id;
                    pamtHelper.resetAppliedCouponFlag(false,"","","");
                    updateAmountViews();
                    access_key =payinfoHandler.getMerchantAccessKey();
                    paymentoption="cashcardview";
                    bankname=selectedWalletId;
                    userAgent= "android";
                    device ="mobile";
                    ismobile =1;
                    selectedBankCode = walletData.bank_code;
                    discountCodeHelper.setBankCode(selectedBankCode);

                }else{
                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(rootWalletLayout);
                }
            }
        });

    }

    private void showCancelConfirmDialog(){

        // Not cancelable, so it is closed only through its two buttons.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,5);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Do you really want to cancel the transaction ?");
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // On OK the dialog closes whether or not validation passes; the request goes out
                // only when it passes.
                if(validateCancellation()){
                    cancelRequestType =1;
                    sendCancelRequest();

                }
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Returns false and shows a toast while no wallet has been picked.
     */
    private boolean isWalletSelected (){

        boolean valid =true;


        if(selectedWalletId==null)
        {
            valid =false;
            generalHelper.showPweToast("Please select wallet.");

        }

        return valid;
    }


    /**
     * Keeps one reason selected: the tapped position is marked and every other entry is unmarked.
     * The last position is the free-text reason. It clears cancelReason and shows the text box,
     * and validateCancellation later reads the typed text. Example: with 4 reasons, position 3 is
     * the free-text entry.
     */
    private void setupCancellationReasons() {
        cancellationReasonAdapter = new CancellationReasonAdapter(cancellationReasons, getApplicationContext(), this);
        cancellationReasonsView.setAdapter(cancellationReasonAdapter);
        cancellationReasonAdapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel cancelReason, boolean selected, int position) {

                for (int i = 0; i < cancellationReasons.size(); i++) {
                    if (i == position) {
                        cancellationReasons.get(i).setSelected_flag(true);
                    } else {
                        cancellationReasons.get(i).setSelected_flag(false);
                    }
                }

                cancellationReasonAdapter.notifyDataSetChanged();

                // The last entry is the free-text "other" reason
                if (position == cancellationReasons.size() - 1) {
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    isOtherReasonSelected = true;
                    setCancelReason("");

                } else {
                    otherReasonHolder.setVisibility(View.GONE);
                    isOtherReasonSelected = false;
                    setCancelReason(cancelReason.getReason());
                }



            }
        });
    }
    /**
     * Static because cancelReason is static; returns the value it stored.
     */
    static String setCancelReason(String reason){

      cancelReason = reason;
      return cancelReason;
    }

    /**
     * Builds the reason list only when reasons are enabled (1); otherwise onClick sends the cancel
     * button straight to the confirm dialog.
     */
    private void initCancellationReasons()
    {
        if(payinfoHandler.getIsCReasonEabled()==1) {
            cancellationReasonMode=1;
            cancellationReasons = new ArrayList<>();
            cancellationReasons = generalHelper.getCancellationsReasonList();
            setupCancellationReasons();
        }
        else
        {
            cancellationReasonMode=0;
        }
    }
    /**
     * Updates the timer item in the menu when the menu exists. On expiry, the title becomes
     * "Session Expired" and showSessionTimeOut is called. Otherwise the shared minute and second
     * values are shown with two digits each. Example: 4 and 7 give " 04:07 ". The title changes go
     * through runOnUiThread.
     */
    private void updateSessionTimer(boolean is_session_expired){

        MenuItem timerMenuItem=null;

        if(isMenuCreated==1){
        timerMenuItem = optionsMenu.findItem(R.id.menu_txn_session_time);}


            if(is_session_expired){
                if(isMenuCreated==1){
                final MenuItem finalTimerMenuItem = timerMenuItem;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      finalTimerMenuItem.setTitle("Session Expired");
                    }
                });}

                showSessionTimeOut();


            }else{

                final String minute = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
                final String seconds = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

                if(isMenuCreated==1){
                final MenuItem finalTimerMenuItem = timerMenuItem;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalTimerMenuItem.setTitle(" "+minute + ":" + seconds+" " );
                    }
                });}
            }

        }


        /**
         * Shows either the wallet panel or the cancellation-reason panel, never both.
         */
        private void toggleWalletView(boolean isWalletViewVisible){

            if(isWalletViewVisible){
                walletViewHolder.setVisibility(View.VISIBLE);
                cancellationReasonHolder.setVisibility(View.GONE);

            }

            else
            {
                walletViewHolder.setVisibility(View.GONE);
                cancellationReasonHolder.setVisibility(View.VISIBLE);
            }

        }
    /**
     * Starts the payment screen with the wallet fields. The save-card and card id extras are
     * empty, and the coupon ids and bank code are also passed. Request code 100 is the code that
     * onActivityResult handles.
     */
    private void startProcessPayment(String access_key,String paymentoption,String bankname,String card_num, String name_on_card, String cardType, String exp_date, String selected_coupon, String otherbankname, String cvv, String userAgent, String device, int ismobile){

        Intent intent = new Intent(this, PWEProcessPaymentActivity.class);
        intent.putExtra("access_key", access_key);
        intent.putExtra("paymentoption",paymentoption);
        intent.putExtra("bankname", bankname);
        intent.putExtra("card_num", card_num);
        intent.putExtra("name_on_card", name_on_card);
        intent.putExtra("cardType", cardType);
        intent.putExtra("exp_date",exp_date);
        intent.putExtra("selected_coupon", selected_coupon);
        intent.putExtra("otherbankname", otherbankname);
        intent.putExtra("cvv", cvv);
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("device", device);
        intent.putExtra("ismobile", ismobile);
        intent.putExtra("flag_save_card", "");
        intent.putExtra("saved_card_cvv", "");
        intent.putExtra("card_id", "");
        intent.putStringArrayListExtra("selectedCouponIdList",selectedCouponIds);
        intent.putExtra("bankCode", selectedBankCode);


        startActivityForResult(intent,100);

    }


    }
