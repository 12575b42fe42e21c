/*
 * Runs the net-banking step of the payment flow: it builds a grid of "major" banks and a
 * searchable spinner of the other banks from stored bank-code JSON, shows the amount with optional
 * discount coupons, and starts PWEProcessPaymentActivity for the chosen bank. Selection listeners
 * fill shared fields such as bankname, otherbankname and the two selected bank codes. setBankCode
 * turns these into bankCode and bankName, which validateAllFields, validateOpenDiscountSheet and
 * the payment intent read. Cancelling can first show a reason panel, then posts a Retrofit cancel
 * request with a retry dialog. A timer broadcast updates the session menu title and ends the
 * screen when the session times out.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.PWENetbankingAdapter;
import adapters.SearchableSpinnerAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import datamodels.DiscountCodeDataModel;
import datamodels.NetBankingChild;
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

import listfilter.SearchableSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One onClick serves every clickable view that bindViews registers with this, and chooses the
 * action by view id, so a new button needs both a setOnClickListener(this) there and an id branch
 * in onClick.
 */
public class PWENetBankingActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Adapter over popularBanks. Its selected position is set to -1 when a bank is picked from the
	 * spinner, so only one of the two pickers shows a choice at a time.
	 */
	PWENetbankingAdapter netBankingAdapter;
	private Dialog loaderDialog;
	/**
	 * Filled by loadBankList with the banks whose eb_category is "major"; shown in the
	 * three-column grid.
	 */
	ArrayList<NetBankingChild> popularBanks;
	/**
	 * Filled by loadBankList with the remaining net-banking banks, then given a "Try Other Bank"
	 * placeholder at index 0, so spinner position n maps straight to otherBanks.get(n).
	 */
	ArrayList<NetBankingChild> otherBanks;
	private PWEGeneralHelper generalHelper;
	public MerchentPaymentInfoHandler payinfoHandler;
	/**
	 * Registered in onCreate for the timer broadcast and unregistered in onDestroy.
	 */
	private BroadcastReceiver sessionReceiver;
	/**
	 * Holds the minimized and session-expired flags that onPause, onResume and showSessionTimeOut
	 * use to decide when the timeout result may be delivered.
	 */
	private PWEtxnTimoutPreference txnTimeoutPreference;


	public Button buttonUserCancell;private PWECustomComponentHelper customComponentHelper;

	Button proceedButton;
	ExpandableHeightGridView popularBanksGrid;

	SearchableSpinner bankSpinner;
	SearchableSpinnerAdapter spinnerAdapter;

	public TextView tv_internet_label;
	private TextView payOptionsAmountText;
	private TextView totalPaymentAmountText;
	private TextView convFeeText;
	private LinearLayout rootLayout;

	/**
	 * Coupon ids passed in by the caller under "selectedCouponIdList". They are copied to
	 * selectedCouponIdsForPayment once a bank is chosen online.
	 */
	private ArrayList<String> selectedCouponIds;
	private ArrayList<String> selectedCouponIdsForPayment;

	private Menu optionsMenu;
	private LinearLayout testNotificationHolder;

	private RecyclerView cancellationReasonsList;
	private LinearLayoutManager cancellationLayoutManager;
	private CancellationReasonAdapter cancellationAdapter;
	LinearLayout cancellationReasonHolder;
	LinearLayout netBankingViewHolder;
	LinearLayout payButtonHolder;
	LinearLayout otherReasonTextHolder;
	private EditText otherReasonEdit;
	/**
	 * True while the last ("other") reason is selected; validateCancellation then takes the reason
	 * from otherReasonEdit instead of cancelReason.
	 */
	private boolean isOtherReasonSelected;
	private Button continueButton;
	private Button abortButton;
	private Button failButton;
	/**
	 * 1 when cancellation reasons are enabled. The cancel button then opens the reason panel
	 * instead of going straight to the confirm dialog.
	 */
	private int cancelReasonMode;
	/**
	 * Static, so it outlives this instance; onCreate resets it to "". It is set by setCancelReason
	 * or validateCancellation and sent with the cancel request.
	 */
	private static String cancelReason = "";
	/**
	 * Set to 1 in the confirm dialog before the first cancel request; the retry dialog resends
	 * with whatever value is stored here.
	 */
	private static int cancelType;
	/**
	 * Counts failed cancel requests: 1 shows the retry dialog, 2 shows the failure dialog and
	 * resets it to 0.
	 */
	public static int retry_cancel_count;
	/**
	 * Set to 1 when the payment screen returns invalid_input_data; returnBackResult passes it back
	 * as continue_same_txn.
	 */
	public static int do_continue_same_trxn;

	/**
	 * On activity result.
	 *
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 100) {
			// Request code 100 is the one startPaymentActivity uses. A null data intent or a
			// missing result extra throws here, and the empty catch leaves this screen open.
			try {
				String paymentResult = data.getStringExtra("result");
				if(paymentResult.equals("invalid_input_data")){
					// The screen stays open so the user can choose again; a later back press
					// reports continue_same_txn = 1.
					do_continue_same_trxn = 1;
				}else{
					// Any other outcome is passed through to this activity's caller unchanged, and
					// this screen closes.
					setResult(resultCode,data);
					finish();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * On back pressed.
	 */

	@Override
	public void onBackPressed() {
		// returnBackResult sets a RESULT_CANCELED "back_pressed" result and finishes before the
		// default back handling runs.
		returnBackResult();
		super.onBackPressed();
	}

	/**
	 * On click. Handles the cancel, discount code and proceed buttons.
	 *
	 * @param viewObj
	 *            the view obj
	 */

	@Override
	public void onClick(View viewObj) {
        // The id checks are separate ifs rather than else-ifs; a view has one id, so at most one
        // branch acts per click.
        int id = viewObj.getId();
        if (id == R.id.button_cancel_trxn) {
            // With reasons enabled, the first cancel press only swaps in the reason panel; the
            // abort button there leads to the confirm dialog.
            if (cancelReasonMode == 1) {

                setPaymentViewVisible(false);
            } else {

                confirmCancelTransaction();
            }
        }

        // Continue returns from the reason panel to the bank list and pay button.
        if (id ==  R.id.btn_continue_txn) {

            if (cancelReasonMode == 1) {
                setPaymentViewVisible(true);
            }
        }

        if (id ==  R.id.btn_abort_txn) {

            confirmCancelTransaction();
        }


		if (id ==  R.id.image_apply_discount_forward || id ==  R.id.text_applied_discount_code_n ||  id ==  R.id.linear_apply_discount_holder_n) {

			// setBankCode must run first because validateOpenDiscountSheet reads the bankCode it derives.
			setBankCode();
			// A false status means no bank is selected or no codes are available, and its
			// error_message is shown as a toast instead of opening the sheet.
			JSONObject validateData = validateOpenDiscountSheet();
			try {
				if (validateData.getBoolean("status")) {
					discountCodeHelper.openBottomSheetApplyCoupon(this);
				} else {
					generalHelper.showPweToast(validateData.getString("error_message"));
				}
			} catch (JSONException jExp) {
				jExp.printStackTrace();
			}
		}

		// Clearing the applied-coupon flag and then refreshing switches the amount views back to
		// the undiscounted layout.
		if (id ==  R.id.btn_reset_applied_discount_code_n) {
			pamtHelper.resetAppliedCouponFlag(false,"","","");
			refreshPaymentAmounts();
		}

		if (id ==  R.id.button_proceed_for_payment) {
			// bankName, which validateAllFields checks, exists only after setBankCode has run on
			// the current selection.
			setBankCode();
            if (validateAllFields()) {
                //Handle the Proceed for transaction button requests
                ConnectionDetector connectionDetector = new ConnectionDetector(this);
                if (connectionDetector.isConnectingToInternet()) {
					// open_payment_option works as a one-shot guard, so repeated taps don't start
					// the payment screen twice. onResume and the offline branches set it back to
					// true.
					if(open_payment_option){
						open_payment_option = false;
						// The card fields and cvv are never set on this screen and stay null; they
						// are still sent because the payment screen takes one shared set of
						// extras.
						startPaymentActivity(access_key, paymentoption, bankname,
								card_num, name_on_card, cardType, exp_date,
								selectedCouponIdsForPayment, otherbankname,
								cvv, userAgent, device, ismobile);
					}
                } else {
					open_payment_option = true;
                    generalHelper.showNotInternetSnack(rootLayout);
                }

            }

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwenet_banking);
		// The component helper must exist before the loader dialog is built from it.
		customComponentHelper=new PWECustomComponentHelper(this);
		loaderDialog=customComponentHelper.getPWELoader(this,PWEStaticDataModel.PWE_LOADER_STYLE);

		payinfoHandler = new MerchentPaymentInfoHandler(this);
		generalHelper = new PWEGeneralHelper(this);
		pamtHelper = new PayAmountHelper(this);

		txnTimeoutPreference = new PWEtxnTimoutPreference(this);
		// Clears flags from any earlier session so that onResume doesn't end this screen at once.
		txnTimeoutPreference.setIsTxnSessionExpire(false);
		txnTimeoutPreference.setIsMinimize(false);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		generalHelper.setPWEActionBar(getSupportActionBar(), true);

		mode_selected = "netbanking";

		open_payment_option = true;

		is_discount_enabled = false;

		// set pref for reset amounts while looking back
		pamtHelper.resetAppliedCouponFlag(false,"","","");

		// Read after the reset above; a false value hides the whole discount section in
		// refreshPaymentAmounts.
		is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();

		// The discount code list is fetched once here. validateOpenDiscountSheet and the available-count
		// label both use this snapshot.
		discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, mode_selected);
		discountCodes = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
		// validateApplyDiscountCode rejects every code while this merchant transaction id is
		// empty.
		txn_id = payinfoHandler.getMerchantTxnId();
		// The sheet calls back here: setBasicPaymentInfo re-renders the amounts, and
		// validateApplyDiscount reuses this activity's checks; applying a selected code does
		// nothing here.
		discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
			@Override
			public void setBasicPaymentInfo() {
				refreshPaymentAmounts();
			}

			@Override
			public void applySelectedDiscountCode(DiscountCodeDataModel selectedDC, int pos) {

			}

			@Override
			public JSONObject validateApplyDiscount(String _code) { return validateApplyDiscountCode(_code); }
		});

		// The base URL decides which server receives the Retrofit cancel request in
		// submitCancelRequest.
		if (payinfoHandler.getPaymentMode().equals("test")) {
			baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
		} else {
			baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
		}
		generalHelper.setPWEActionBarTitle();
		PWEStaticDataModel.IS_APP_MINIMIZE = 0;
		cancelReason = "";
		// bindViews must come before refreshPaymentAmounts and the listeners below, because it
		// assigns every view they touch and loads the bank lists.
		bindViews();
		initCancelReasons();
		// getStringArrayListExtra returns null when the caller sent no such extra, and that null
		// is then forwarded to the payment screen.
		selectedCouponIds = getIntent().getStringArrayListExtra("selectedCouponIdList");
		retry_cancel_count = 0;
		do_continue_same_trxn = 0;

		// Stays 0 until the menu exists, so updateSessionTimer doesn't touch optionsMenu before
		// onCreateOptionsMenu has run.
		menuReady = 0;
		refreshPaymentAmounts();
		//Registering receiver for updating txn session
		sessionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isSessionExpired = intent.getBooleanExtra("is_session_expired",false);
				updateSessionTimer(isSessionExpired);

			}
		};
		registerReceiver(sessionReceiver, new IntentFilter("pwe_timer_broad_cast"));

		popularBanksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Choosing a popular bank moves the spinner back to its placeholder row and drops
				// any applied coupon, so a coupon applied for the earlier bank no longer counts.
				netBankingAdapter.setSelectedPosition(position);

				bankSpinner.setSelection(0);

				pamtHelper.resetAppliedCouponFlag(false,"","","");
				refreshPaymentAmounts();

				ConnectionDetector netDetector = new ConnectionDetector(PWENetBankingActivity.this);
				NetBankingChild child = (NetBankingChild) parent.getItemAtPosition(position);
				// Only one of the two bank codes is kept non-empty; setBankCode checks the popular
				// code first.
				selectedPopularBankCode = child.getBankCode();
				selectedOtherBankCode = "";

				// When offline the highlight and code still change, but bankname and the other
				// payment fields keep their earlier values.
				if (netDetector.isConnectingToInternet()) {
					access_key = payinfoHandler.getMerchantAccessKey();
					paymentoption = "netbankingview";
					// For popular banks bankname holds the bank id itself, which setBankCode
					// copies into bankName.
					bankname = child.getBankId();
					userAgent = "android";
					device = "mobile";
					ismobile = 1;
					selectedCouponIdsForPayment = selectedCouponIds;
					otherbankname = null;

				} else {
					open_payment_option = true;
					generalHelper.showNotInternetSnack(rootLayout);
				}
			}
		});

		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ConnectionDetector netDetector = new ConnectionDetector(PWENetBankingActivity.this);
				if (netDetector.isConnectingToInternet()) {

					// Position 0 is the "Try Other Bank" placeholder inserted by loadBankList, not
					// a real bank.
					if (position != 0) {
						// -1 clears the grid highlight so that the spinner choice is the only
						// visible selection.
						netBankingAdapter.setSelectedPosition(-1);

						pamtHelper.resetAppliedCouponFlag(false,"","","");
						refreshPaymentAmounts();

						access_key = payinfoHandler.getMerchantAccessKey();
						paymentoption = "netbankingview";
						// The "otherbank" marker tells setBankCode to take bankName from
						// otherbankname.
						bankname = "otherbank";

						otherbankname = otherBanks.get(position).getBankId();

						userAgent = "android";
						device = "mobile";
						ismobile = 1;
						selectedCouponIdsForPayment = selectedCouponIds;

						selectedPopularBankCode = "";
						selectedOtherBankCode = otherBanks.get(position).getBankCode();

					} else {
						// Going back to the placeholder clears the other-bank values. If bankname
						// is still "otherbank", setBankCode then yields bankName "" and Proceed
						// asks for a bank.
						otherbankname = null;
						selectedOtherBankCode = "";

						pamtHelper.resetAppliedCouponFlag(false,"","","");
						refreshPaymentAmounts();
					}

				} else {
					open_payment_option = true;
					generalHelper.showNotInternetSnack(rootLayout);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pwe_menu, menu);
		// From here updateSessionTimer may write the countdown into this menu's session item.
		optionsMenu = menu;
		menuReady = 1;
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; both that and any Error are swallowed so teardown still reaches
			// super.onDestroy.
			unregisterReceiver(sessionReceiver);
		} catch (Exception e) {

		} catch (Error e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Set shared preference to mark the the app is gone on pause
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
		// Set boolean shared preference to set if the application is not minimized
		open_payment_option = true;
		txnTimeoutPreference.setIsMinimize(false);
		// A session that expired while minimized was not ended by showSessionTimeOut, so the
		// timeout result is delivered now that the screen is visible again.
		boolean isTimeout  = txnTimeoutPreference.IsTxnSessionExpire();
		if(isTimeout){
			setTimoutResult();
		}
		super.onResume();
	}

	public ImageView buttonResetAppliedDiscount;
	public ImageView imageDiscountIcon,imageDiscountIcon2;
	public ImageView ivShowDiscountCodePopup;
	public PayAmountHelper pamtHelper;

	public LinearLayout linearDiscountCodeHolder;
	public LinearLayout linearApplyDiscountCodeHolder;
	public LinearLayout linearAppliedDiscountCodeHolder;
	public LinearLayout linearConvFeeWithDiscountHolder;
	public LinearLayout linearDiscountedAmountHolder;
	public TextView tvAvailableCodesCount;
	public TextView tvAppliedDiscountCode;
	public TextView tvAppliedDiscountType;
	public TextView tvDiscountAmount;
	public TextView tvConvFeeWithDiscount;
	public TextView tvDiscountedAmount;
	public TextView tvAmtPayablelabel;
	public View viewDiscountDivider;

	/**
	 * Payment extras forwarded by startPaymentActivity. Net banking sets only access_key,
	 * paymentoption, bankname, otherbankname, userAgent, device and ismobile.
	 */
	public String access_key = null;
	public String paymentoption = null;
	public String bankname = null;
	public String card_num = null;
	public String name_on_card = null;
	public String cardType = null;
	public String exp_date = null;
	public String otherbankname = null;
	public String cvv = null;
	public String userAgent = null;
	public String device = null;
	public int ismobile = 1;

	public String discount_code = "";
	public String txn_id = "";
	public String mode_selected = "netbanking";
	/**
	 * Matches the paymentoption value "netbankingview" and is the mode under which discount codes
	 * are fetched and discounted amounts are looked up.
	 */
	public String mode_selected_for_discount = "netbankingview";
	/**
	 * Both stay empty on this screen; they are still included in the validateApplyDiscountCode
	 * result.
	 */
	public String bin_number = "";
	public String bank_wallet_name = "";
	public boolean is_discount_available = false;
	public boolean is_discount_enabled = false;
	public boolean open_payment_option = true;

	private PWEDiscountCodeHelper discountCodeHelper;

	public String discount_validation_error = "";

	private ArrayList<DiscountCodeDataModel> discountCodes = new ArrayList<DiscountCodeDataModel>();

	String baseUrl = "";

	@TargetApi(23)
	private void bindViews() {

		popularBanksGrid = (ExpandableHeightGridView)findViewById(R.id.popular_banks_grid);
		bankSpinner = (SearchableSpinner)findViewById(R.id.search_spinner);
		tv_internet_label = (TextView) findViewById(R.id.no_internet_text);

        proceedButton = (Button) findViewById(R.id.button_proceed_for_payment);

		// Registered with this activity, so presses reach the button_proceed_for_payment branch of
		// onClick.
		proceedButton.setOnClickListener(this);

		linearAppliedDiscountCodeHolder = findViewById(R.id.linear_applied_discount_code_holder_n);
		linearApplyDiscountCodeHolder = findViewById(R.id.linear_apply_discount_holder_n);
		linearApplyDiscountCodeHolder.setOnClickListener(this);
		viewDiscountDivider= findViewById(R.id.view_divider_discount_code);
		ivShowDiscountCodePopup= findViewById(R.id.image_apply_discount_forward);
		tvAvailableCodesCount = findViewById(R.id.text_available_discount_count);
		ivShowDiscountCodePopup.setOnClickListener(this);

		tvAppliedDiscountCode = findViewById(R.id.text_applied_discount_code_n);
		tvAppliedDiscountType = findViewById(R.id.text_applied_discount_type);
		tvDiscountAmount = findViewById(R.id.text_discount_amount);
		buttonResetAppliedDiscount = findViewById(R.id.btn_reset_applied_discount_code_n);
		buttonResetAppliedDiscount.setOnClickListener(this);

		// Set up the default icons through the image cache
		PWECacheImageManager.saveDefaultIconIntoCache(this,
				getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),
				PWEStaticDataModel.PWEDefaultCloseIcon,buttonResetAppliedDiscount);

		PWECacheImageManager.saveDefaultIconIntoCache(this,
				getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),
				PWEStaticDataModel.PWEDefaultForwardIcon,ivShowDiscountCodePopup);

		imageDiscountIcon = findViewById(R.id.img_discount_icon1);
		imageDiscountIcon2 = findViewById(R.id.img_discount_icon2);

		PWECacheImageManager.saveDefaultIconIntoCache(this,
				getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),
				PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon);
		PWECacheImageManager.saveDefaultIconIntoCache(this,
				getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),
				PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon2);


		linearDiscountCodeHolder = findViewById(R.id.linear_discount_code_holder);
		tvDiscountedAmount = findViewById(R.id.text_discounted_amount);
		tvConvFeeWithDiscount = findViewById(R.id.text_discounted_conv_fee);
		linearDiscountedAmountHolder = findViewById(R.id.linear_discounted_amount_holder);
		linearConvFeeWithDiscountHolder = findViewById(R.id.linear_discounted_conv_fee_holder);
		tvAmtPayablelabel = findViewById(R.id.text_amt_payable_label);

		testNotificationHolder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
		// A banner is shown only when the stored payment mode is "test", the same check that picks
		// the test base URL.
		if (payinfoHandler.getPaymentMode().equals("test")) {
			testNotificationHolder.setVisibility(View.VISIBLE);
		} else {
			testNotificationHolder.setVisibility(View.GONE);
		}

		cancellationLayoutManager = new LinearLayoutManager(this);
		cancellationReasonsList = (RecyclerView)findViewById(R.id.rvCancellationReasons);
		cancellationReasonsList.setLayoutManager(cancellationLayoutManager);
		cancellationReasonsList.setHasFixedSize(true);

		failButton = (Button) findViewById(R.id.button_fail_txn);

		// The fail button is never shown on this screen.
		failButton.setVisibility(View.GONE);

		continueButton = (Button) findViewById(R.id.btn_continue_txn);
		continueButton.setOnClickListener(this);

		abortButton = (Button) findViewById(R.id.btn_abort_txn);
		abortButton.setOnClickListener(this);

		cancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
		netBankingViewHolder = (LinearLayout) findViewById(R.id.linear_nb_view_holder);
		payButtonHolder = (LinearLayout) findViewById(R.id.linear_pay_button_holder);

		otherReasonEdit = (EditText) findViewById(R.id.edit_other_reason);
		otherReasonTextHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
		// Kept hidden until the last ("other") cancellation reason is chosen.
		otherReasonTextHolder.setVisibility(View.GONE);


		popularBanks = new ArrayList<>();
		netBankingAdapter = new PWENetbankingAdapter(this, popularBanks);
		popularBanksGrid.setAdapter(netBankingAdapter);
		// setExpanded(true) lets the grid take its full height, which the three columns need to
		// show every major bank.
		popularBanksGrid.setNumColumns(3);
		popularBanksGrid.setExpanded(true);

		otherBanks = new ArrayList<>();
		spinnerAdapter = new SearchableSpinnerAdapter(this, R.layout.item_netbanking_child, otherBanks);
		bankSpinner.setAdapter(spinnerAdapter);

		// Must run after both adapters are built, since it fills their backing lists and calls
		// notifyDataSetChanged on them.
		loadBankList();

		convFeeText = (TextView) findViewById(R.id.txt_conv_fee);
		payOptionsAmountText = (TextView) findViewById(R.id.text_payble_amt_pay_options);
		totalPaymentAmountText = (TextView) findViewById(R.id.text_total_payment_amount);
		// Root view used to anchor the no-internet snackbar.
		rootLayout = (LinearLayout) findViewById(R.id.linear_root_pwenet);

		buttonUserCancell= findViewById(R.id.button_cancel_trxn);
		buttonUserCancell.setOnClickListener(this);

	}

	private void showRetryDialog() {
		// First failure: Ok re-validates the reason and resends with the stored cancelType and
		// cancelReason; Cancel just closes the dialog.
		if(retry_cancel_count == 1){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setCancelable(false);

			// set dialog message
			alertDialogBuilder
					.setMessage("Please retry ")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									if (validateCancellation()) {
										submitCancelRequest();
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.dismiss();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}

		if(retry_cancel_count == 2){
			// Reset before the dialog is shown, so a later cancel attempt starts counting from
			// zero again.
			retry_cancel_count = 0;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setCancelable(false);
			// set title
			alertDialogBuilder.setTitle("Failed");

			// set dialog message
			alertDialogBuilder
					.setMessage("Please check your internet connection !")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									JSONObject jCancel = new JSONObject();
									try {
										// The fixed error text is sent back as payment_response
										// with result user_cancelled, the same keys
										// handleCancelResponse uses.
										jCancel.put("error", "This transaction is dropped because weak internet connection.");
									} catch (JSONException jException) {
										jException.printStackTrace();
									}
									Intent intent = new Intent();
									intent.putExtra("result", "user_cancelled");
									intent.putExtra("payment_response", jCancel.toString());
									setResult(RESULT_CANCELED, intent);
									finish();
									dialog.dismiss();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}

	}

	private void submitCancelRequest(){

		// Read fresh from preferences for each request rather than relying on the field set by a
		// bank selection.
		access_key = payinfoHandler.getMerchantAccessKey();
		Call< String > call ;

		try {
			loaderDialog.show();
		} catch (Exception e) {
		}
		// A new Retrofit client is built for each request; ToStringConverterFactory lets the
		// response body arrive as a raw String.
		Retrofit retroFit = new Retrofit.Builder().baseUrl(baseUrl)
				.addConverterFactory(new ToStringConverterFactory()).build();
		RetroAPI retroAPI = retroFit.create(RetroAPI.class);

		// cancelType and cancelReason are the static fields set by the confirm dialog and the
		// reason picker.
		call = retroAPI.userCancelRequest(access_key,cancelType,cancelReason);
		call.enqueue(new Callback<String>() {

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				if(loaderDialog != null){
					loaderDialog.dismiss();
				}

				// Trace: the first failure makes the count 1 and shows the retry dialog, and the
				// second makes it 2 and shows the failure dialog, which resets it to 0.
				retry_cancel_count++;
				if(retry_cancel_count <= 2){
					showRetryDialog();
				}
			}

			@Override
			public void onResponse(Call<String> call,Response<String> callResponse) {
				if(loaderDialog != null){
					loaderDialog.dismiss();
				}
				try {

					// A null body throws here and only a "Please try again." toast is shown; the
					// screen stays open.
					String response = callResponse.body().toString();
					handleCancelResponse(response);
				} catch (Exception e) {
					generalHelper.showPweToast("Please try again.");
				}
			}
		});

	}

	/**
	 * Starts from the undiscounted defaults, picks one of three layouts (discount off, discount on
	 * but none applied, coupon applied), then writes every amount view. For example, with a coupon
	 * applied the fee line is hidden because convenienceFee stays "0.0".
	 */
	private void refreshPaymentAmounts(){

		String paymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
		// Built even when no coupon is applied; its view sits inside the applied-code holder,
		// which is hidden in that case.
		String infoAppliedDiscountType = " (" + payinfoHandler.getAppliedDiscountType() + ")";
		String convenienceFee = "0.0";
		String discountAMount = "0.0";
		String discountedAmount = "0.0";
		String discountedConvenienceFee = "0.0";
		String discountedPaymentAmount = "0.0";
		String appliedDiscountCode = "";
		String amountPayableText = " Payable Amount";
		if(is_discount_enabled){
			// Discount is enabled
			linearDiscountCodeHolder.setVisibility(View.VISIBLE);

			// The count comes from the list fetched once in onCreate, so it doesn't change while
			// the screen is open.
			tvAvailableCodesCount.setText(discountCodes.size() + " discount code available");

			if(payinfoHandler.getIsDiscountCouponApplied()){
				// Has user applied any discount
				linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
				linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
				linearDiscountedAmountHolder.setVisibility(View.VISIBLE);

				linearApplyDiscountCodeHolder.setVisibility(View.GONE);

				// With a coupon applied, the top amount shows the initial amount and the total
				// line shows the discounted amount.
				paymentAmount = pamtHelper.getInitialPaymentAmountStr();

				appliedDiscountCode = payinfoHandler.getAppliedDiscountCouponCode()+" Applied";

				discountAMount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);

				discountedAmount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
				discountedPaymentAmount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
				discountedConvenienceFee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
				amountPayableText = "Transaction Amount";
				convenienceFee = "0.0";
			}else{
				// User have not applied discount
				linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
				linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
				linearDiscountedAmountHolder.setVisibility(View.GONE);

				linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);

				discountedPaymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
				convenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);

			}
		}else{
			// Discount is disabled mode
			linearApplyDiscountCodeHolder.setVisibility(View.GONE);
			linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
			linearDiscountCodeHolder.setVisibility(View.GONE);
			viewDiscountDivider.setVisibility(View.GONE);

			discountedPaymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
			convenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);
		}

		payOptionsAmountText.setText(" " + this.getApplicationContext().getString(R.string.rupees) + " "+ paymentAmount);
		// Visibility depends on the exact text "0.0", so the fee row is hidden only when the
		// helper returns that string.
		if("0.0".equals(convenienceFee)){
			convFeeText.setVisibility(View.GONE);
		}else{
			convFeeText.setVisibility(View.VISIBLE);
			convFeeText.setText(this.getApplicationContext().getString(R.string.rupees) + " "+ convenienceFee + " ( Convenience fee )");
		}

		tvAppliedDiscountCode.setText(appliedDiscountCode);
		tvAppliedDiscountType.setText(infoAppliedDiscountType);
		tvDiscountAmount.setText("- " + this.getApplicationContext().getString(R.string.rupees) + " "+ discountAMount);

		// Hides the discounted-fee row whenever no discounted fee was computed, which includes
		// both layouts without an applied coupon.
		if("0.0".equals(discountedConvenienceFee)){
			tvConvFeeWithDiscount.setVisibility(View.GONE);
			linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
		}else{
			tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
			tvConvFeeWithDiscount.setText("+ " + this.getApplicationContext().getString(R.string.rupees) + " "+ discountedConvenienceFee);
		}
		tvDiscountedAmount.setText(" " + this.getApplicationContext().getString(R.string.rupees) + " "+ discountedAmount);
		totalPaymentAmountText.setText(" " +  this.getApplicationContext().getString(R.string.rupees) + " "+ discountedPaymentAmount);
		tvAmtPayablelabel.setText(amountPayableText);
	}

	/**
	 * Return back result to pwemerchent sdk caller app
	 */
	private void returnBackResult() {
		// Also called from onBackPressed, which runs the default back handling after this finish.
		Intent intent = new Intent();
		intent.putExtra("result", "back_pressed");
		intent.putExtra("continue_same_txn", do_continue_same_trxn);
		setResult(RESULT_CANCELED,intent);
		finish();
	}

	/**
	 * Show confirm dialog when user wants to cancel the payment
	 */
	private void confirmCancelTransaction() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,5);
		alertDialogBuilder.setCancelable(false);

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you really want to cancel the transaction ?")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								if(validateCancellation()) {
									// Set only after validation passes, so the request always
									// carries a reason when reasons are enabled.
									cancelType = 1;
									submitCancelRequest();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Method to load cancellation reasons
	 */
	private void initCancelReasons() {
		// Reasons are enabled only when the stored flag equals 1; any other value means the cancel
		// button goes straight to the confirm dialog.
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
	 * Null until the first setBankCode call, and "" when no bank is selected;
	 * validateOpenDiscountSheet and the payment intent read it.
	 */
	private String bankCode = null;
	String selectedPopularBankCode = "";
	String selectedOtherBankCode = "";
	private List<CancellationReasonModel> cancellationReasons =  new ArrayList<>();
	private int menuReady = 0;

	/**
	 * Trace: after a spinner pick, bankname is "otherbank" and otherbankname holds the bank id, so
	 * bankName becomes that id and bankCode the other code. After a grid pick, bankName is
	 * bankname itself. With no pick, both stay "", and the discount helper keeps whatever code it
	 * had before.
	 */
	public void setBankCode() {
		if(!selectedPopularBankCode.equals("")){
			discountCodeHelper.setBankCode(selectedPopularBankCode);
			bankCode = selectedPopularBankCode;
		}else if(!selectedOtherBankCode.equals("")){
			discountCodeHelper.setBankCode(selectedOtherBankCode);
			bankCode = selectedOtherBankCode;
		}else{
			bankCode = "";
		}
		// The nulls become "" so that the equals calls below can't fail on a bank that was never
		// picked.
		if(bankname == null){
			bankname = "";
		}
		if(otherbankname == null){
			otherbankname = "";
		}
		if(bankname.equals("") ||bankname==null || bankname.equals("otherbank")){
			// bankName takes otherbankname only when bankname is exactly "otherbank" and
			// otherbankname is non-empty; otherwise it is "".
			if(otherbankname.equals("") ||otherbankname == null || !bankname.equals("otherbank")){
				bankName = "";
			}else{
				bankName = otherbankname;
			}
		}else{
			bankName = bankname;
		}
	}

	/**
	 * Method to setup Cancellation Reason Recycler View
	 */
	private void setupCancelReasonAdapter() {
		// Each selectReason callback updates the selected flags on the shared cancellationReasons
		// list.
		cancellationAdapter = new CancellationReasonAdapter(cancellationReasons,getApplicationContext(),this);

		cancellationReasonsList.setAdapter(cancellationAdapter);

		//Reason selection listener for Cancellation
		cancellationAdapter.setCancelReasonListener(new CancelReasonListener() {

			@Override
			public void selectReason(CancellationReasonModel aReason, boolean selectedFlag, int position) {

				// Keeps a single selection by marking only the tapped position and clearing all
				// the others.
				for (int i = 0 ; i < cancellationReasons.size() ; i ++) {
					if (i == position) {
						cancellationReasons.get(i).setSelected_flag(true);
					} else {
						cancellationReasons.get(i).setSelected_flag(false);
					}
				}

				cancellationAdapter.notifyDataSetChanged();

				//Last position is always gives OTHER reason
				if (position == (cancellationReasons.size() - 1)) {
					otherReasonTextHolder.setVisibility(View.VISIBLE);
					isOtherReasonSelected = true;
					// Clearing the stored reason makes validateCancellation read the typed text
					// instead of an earlier list choice.
					setCancelReason("");
				} else {
					otherReasonTextHolder.setVisibility(View.GONE);
					isOtherReasonSelected = false;
					setCancelReason(aReason.getReason());
				}
			}
		});
	}

	/**
	 * Static because cancelReason is static; it returns its argument unchanged.
	 */
	static String setCancelReason(String aCancelReason) {
		cancelReason = aCancelReason;
		return aCancelReason;
	}

	/**
	 * Set payment view visible of not
	 * @param isBankListView whether bank lis to be shown or no
	 */
	private void setPaymentViewVisible(boolean isBankListView) {
		// true shows the bank list and pay button; false shows the reason panel in their place.
		if (isBankListView) {
			netBankingViewHolder.setVisibility(View.VISIBLE);
			cancellationReasonHolder.setVisibility(View.GONE);
			payButtonHolder.setVisibility(View.VISIBLE);
		} else {
			netBankingViewHolder.setVisibility(View.GONE);
			cancellationReasonHolder.setVisibility(View.VISIBLE);
			payButtonHolder.setVisibility(View.GONE);
		}
	}

	//Method to update session time
	private void updateSessionTimer(boolean isSessionExpired) {

		// Menu updates are skipped until menuReady is 1, so early ticks only act on an expired
		// session.
		MenuItem session_menuItem = null ;
		if (menuReady == 1) {
			session_menuItem = optionsMenu.findItem(R.id.menu_txn_session_time);
		}

		if (isSessionExpired) {
			if (menuReady == 1) {
				//Code to set title on UI thread

				final MenuItem menuItemObj = session_menuItem;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						menuItemObj.setTitle("Session Expired");
					}
				});
			}
			// Runs even before the menu exists; it ends the screen only if the app is not
			// minimized.
			showSessionTimeOut();
		} else {

			// The values are zero-padded to two digits, so 4 minutes and 7 seconds show as " 04:07
			// ".
			final String minutes = String.format("%02d",PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
			final String seconds = String.format("%02d",PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

			if (menuReady == 1) {

				final MenuItem menuItemObj = session_menuItem;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						menuItemObj.setTitle(" "+minutes+":"+seconds+" ");
					}
				});

			}

		}
	}

	/**
	 * Load bank list
	 */
	private void loadBankList() {
		//Fetching banks from Net Banking
		PWEBankCodeHandler bankCodeInfoHandler = new PWEBankCodeHandler(this);
		// The JSON array of banks comes from stored preferences; nothing is fetched over the
		// network here.
		String bankCodeList = bankCodeInfoHandler.getBankCodeString();

		try {
			JSONArray bankCodeArray = new JSONArray(bankCodeList);
			for (int i = 0;i<bankCodeArray.length();i++) {
				JSONObject aBank = bankCodeArray.getJSONObject(i);
				// Entries in other categories are skipped; "major" net-banking banks go to the
				// grid and all others to the spinner list.
				if (aBank.getString("category").equals("Net Banking")) {
					if (aBank.getString("eb_category").equals("major")) {
						NetBankingChild aNBBank =  new NetBankingChild();
						aNBBank.setName(aBank.getString("bank_name"));
						aNBBank.setBankId(aBank.getString("bank_id"));
						aNBBank.setImage_Path(aBank.getString("image"));
						aNBBank.setBankCode(aBank.optString("bank_code"));

						// The image name is the last path segment, so "img/banks/x.png" gives
						// "x.png".
						String[] bankDetails = aBank.getString("image").split("/");
						aNBBank.setImageName(bankDetails[bankDetails.length-1]);
						popularBanks.add(aNBBank);
					} else {
						NetBankingChild aNBBank =  new NetBankingChild();
						aNBBank.setName(aBank.getString("bank_name"));
						aNBBank.setBankId(aBank.getString("bank_id"));
						aNBBank.setImage_Path(aBank.getString("image"));
						aNBBank.setBankCode(aBank.optString("bank_code"));

						String[] bankDetails = aBank.getString("image").split("/");
						aNBBank.setImageName(bankDetails[bankDetails.length-1]);

						otherBanks.add(aNBBank);
					}
				}
			}
			netBankingAdapter.notifyDataSetChanged();

			NetBankingChild anotherBank = new NetBankingChild();
			anotherBank.setName("Try Other Bank");
			anotherBank.setImage(R.drawable.search_icon_grey);
			// The placeholder is inserted after the loop, which shifts the real other banks to
			// index 1 and up, as the spinner listener expects.
			otherBanks.add(0, anotherBank);
			spinnerAdapter.notifyDataSetChanged();

		} catch (Exception jExp) {
			jExp.printStackTrace();
		}
	}

	/**
	 * Show session time out
	 */

	public void showSessionTimeOut() {
		// While minimized nothing happens here; onResume reads the expired flag and delivers the
		// timeout result on return.
		if (!txnTimeoutPreference.IsMinimize()) {
            setTimoutResult();
		} else {

		}
    }


	/**
	 * Ends the screen with RESULT_CANCELED, result txn_session_timeout and a JSON error as
	 * payment_response.
	 */
	public void setTimoutResult(){
		JSONObject jExp = new JSONObject();
		try {
			jExp.put("error", "Transaction timeout.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("result", "txn_session_timeout");
		intent.putExtra("payment_response", jExp.toString());
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Handle cancel response
	 * @param response the cancel request response
	 */
	private void handleCancelResponse(String response){

		// If the response doesn't parse or has no final_response, null is sent as payment_response
		// but the screen still finishes as user_cancelled.
		JSONObject cancelresponse = null;
		String final_response = null;
		try {
			cancelresponse = new JSONObject(response);
			final_response = cancelresponse.getString("final_response");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra("result", "user_cancelled");
		intent.putExtra("payment_response", final_response);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	// Validate data
	private String bankName = "";
	/**
	 * Checks only bankName, so setBankCode must run first for the current selection to count.
	 */
	boolean validateAllFields() {
		boolean is_ok = true;
		if (bankName == null || bankName.equals("")) {
			is_ok = false;
			generalHelper.showPweToast("Please select bank.");
		}
		return is_ok;
	}

	/**
	 * Validates the discount code before it is applied
	 * @param _code the discount code
	 * @return validation status and error message
	 */
	public JSONObject validateApplyDiscountCode(String _code){

		// The checks run in order and each failure overwrites the message, so the last failing
		// check wins. For example, an empty code with a coupon already applied reports "Remove
		// existing discount code".
		discount_validation_error = "";

		JSONObject resultObj = new JSONObject();
		boolean status = true;

		try {
			_code = _code.trim();
			if (_code == null || _code.isEmpty() || _code.equals("")) {
				status = false;
				discount_validation_error = "Please enter valid discount code";
			}

			if(payinfoHandler.getIsDiscountCouponApplied()){
				status = false;
				discount_validation_error = "Remove existing discount code";
			}

			if (txn_id == null || txn_id.isEmpty() || txn_id.equals("")) {
				status = false;
				discount_validation_error = "Invalid transaction id";
			}

			resultObj.put("status", status);
			resultObj.put("bin_number", bin_number);
			resultObj.put("bank_wallet_name", bank_wallet_name);
			resultObj.put("card_id", "");
			resultObj.put("error_message", discount_validation_error);
		} catch (JSONException iExp) {
			iExp.printStackTrace();
		}
		return resultObj;
	}



	/** Validate transaction cancellation
	 *
	 */
	public boolean validateCancellation() {
		// With reasons disabled this returns true and the request is sent with whatever
		// cancelReason holds, "" after onCreate.
		boolean status = true;

		if (payinfoHandler.getIsCReasonEabled() == 1) {

			if (isOtherReasonSelected) {
				// Copies the typed text into the static field, which submitCancelRequest then
				// sends.
				cancelReason = otherReasonEdit.getText().toString();
				if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
					status = false;
					otherReasonEdit.setError("Please enter reason");
				}
			} else {
				if (cancelReason == null || cancelReason.equals("") || cancelReason.isEmpty()) {
					status = false;
					generalHelper.showPweToast("Please select cancellation reason.");
				}
			}
		}
		return status;
	}

	/**
	 * Checks that a bank is selected and discount codes are available
	 * @return validation status and error message
	 */
	public JSONObject validateOpenDiscountSheet(){

		// The bank check comes first, so with no bank selected the code count is never looked at.
		JSONObject resultObj = new JSONObject();
		boolean status = false;
		String errorMessage = "";

		if (bankCode == null || bankCode.equals("")) {
			status = false;
			errorMessage = "Please select bank before applying discount code";
		}else if(discountCodes.size()<1) {
			status = false;
			errorMessage = "Discount codes are not available for this payment mode";
		}else {
			status = true;
			errorMessage = "";
		}
		try {
			resultObj.put("status", status);
			resultObj.put("error_message", errorMessage);

		}catch (JSONException jExp){
			jExp.printStackTrace();
		}

		return resultObj;
	}

	/**
	 * Its coupon parameter shadows the field: "selected_coupon" gets the parameter and
	 * "selectedCouponIdList" gets the field. The saved-card extras are sent as empty strings, and
	 * request code 100 routes the result to onActivityResult.
	 */
	private void startPaymentActivity(String access_key, String paymentoption,
									  String bankname, String card_num, String name_on_card,
									  String cardType, String exp_date, ArrayList<String> selectedCouponIds, String otherbankname,
									   String cvv, String userAgent, String device, int ismobile){

		Intent new_intent = new Intent(PWENetBankingActivity.this, PWEProcessPaymentActivity.class);
		new_intent.putExtra("access_key",access_key);
		new_intent.putExtra("paymentoption",paymentoption);
		new_intent.putExtra("bankname",bankname);
		new_intent.putExtra("card_num",card_num);
		new_intent.putExtra("name_on_card",name_on_card);
		new_intent.putExtra("cardType",cardType);
		new_intent.putExtra("exp_date",exp_date);
		new_intent.putExtra("selected_coupon",selectedCouponIds);
		new_intent.putExtra("otherbankname",otherbankname);
		new_intent.putExtra("cvv",cvv);
		new_intent.putExtra("userAgent",userAgent);
		new_intent.putExtra("device",device);
		new_intent.putExtra("ismobile",ismobile);

		new_intent.putExtra("flag_save_card","");
		new_intent.putExtra("saved_card_cvv","");
		new_intent.putExtra("card_id","");
		new_intent.putStringArrayListExtra("selectedCouponIdList",this.selectedCouponIds);
		// bankCode is whatever setBankCode derived just before this call in the proceed branch.
		new_intent.putExtra("bankCode",bankCode);

		startActivityForResult(new_intent,100);

	}
}
