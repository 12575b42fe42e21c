/*
 * Reads the stored discount codes, keeps those for the mode given at construction and lists them
 * in a bottom sheet. Tapping a row and pressing the apply button both lead to applyCode. Through
 * DiscountCodeListener the host screen is told of a tapped row, asked to validate a code first,
 * and asked to redraw once PayAmountHelper has stored the coupon. With no listener set, those
 * steps are skipped.
 */
package helper;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mellalix.payment.kit.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import datamodels.DiscountCodeDataModel;
import listeners.DiscountCodeListener;

/**
 * The discount codes of a payment mode (stored by the entry screen) and the sheet that applies
 * one: the screen validates its own fields, the code must be one of the mode's codes (and of the
 * chosen bank when the code names one), then the coupon is stored and the screen redraws.
 */
public class PWEDiscountCodeHelper {

    private final Activity activity;
    private final String modeForDiscount;
    private DiscountCodeListener listener;
    /**
     * Starts as "", so a code bound to a bank is rejected until setBankCode gives that bank.
     */
    private String bankCode = "";

    public PWEDiscountCodeHelper(Activity activity, String modeForDiscount, String mode) {
        this.activity = activity;
        this.modeForDiscount = modeForDiscount;
    }

    public void setDiscountCodeListener(DiscountCodeListener listener) {
        this.listener = listener;
    }

    public void setBankCode(String bankCode) {
        // Null is stored as "", so the comparison in applyCode never meets null.
        this.bankCode = bankCode == null ? "" : bankCode;
    }

    /**
     * Parses the stored JSON on each call. An entry without "payment_modes" belongs to every mode;
     * otherwise one matching mode is enough, e.g. ["creditcardview","netbankingview"] is kept for
     * "netbankingview".
     */
    public ArrayList<DiscountCodeDataModel> getDiscountCodeList(String modeForDiscount) {
        ArrayList<DiscountCodeDataModel> list = new ArrayList<>();
        try {
            JSONArray codes = new JSONArray(new MerchentPaymentInfoHandler(activity).getDiscountCodes());
            for (int i = 0; i < codes.length(); i++) {
                JSONObject c = codes.getJSONObject(i);
                JSONArray modes = c.optJSONArray("payment_modes");
                boolean forMode = modes == null;
                for (int j = 0; modes != null && j < modes.length(); j++) forMode |= modes.getString(j).equals(modeForDiscount);
                // A missing type, value or bank code becomes "flat", "0" or "". A missing "code"
                // throws and ends the scan.
                if (forMode) list.add(new DiscountCodeDataModel(c.getString("code"), c.optString("title"),
                        c.optString("discount_type", "flat"), c.optString("discount_value", "0"), c.optString("bank_code")));
            }
        } catch (Exception e) {
            // Parsing stops at the first failure, and the codes read before it are still returned,
            // possibly none, in which case the sheet shows no rows.
            e.printStackTrace();
        }
        return list;
    }

    public void openBottomSheetApplyCoupon(Activity host) {
        final BottomSheetDialog sheet = new BottomSheetDialog(host);
        View view = host.getLayoutInflater().inflate(R.layout.pwe_bottom_sheet_apply_coupon, null);
        sheet.setContentView(view);
        final EditText codeEdit = view.findViewById(R.id.pwe_edit_discount_code);
        final TextView errorText = view.findViewById(R.id.pwe_text_discount_error);
        LinearLayout codesHolder = view.findViewById(R.id.pwe_linear_discount_codes);
        // Read once when the sheet opens; row taps and the apply button both check against this
        // list.
        final ArrayList<DiscountCodeDataModel> codes = getDiscountCodeList(modeForDiscount);
        for (int i = 0; i < codes.size(); i++) {
            final DiscountCodeDataModel code = codes.get(i);
            final int position = i;
            TextView row = (TextView) host.getLayoutInflater().inflate(R.layout.pwe_item_discount_code, codesHolder, false);
            row.setText(code.code + "  " + code.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears of the tap before any check, so it is told even when
                    // applyCode then rejects the code.
                    if (listener != null) listener.applySelectedDiscountCode(code, position);
                    applyCode(code.code, codes, sheet, errorText);
                }
            });
            codesHolder.addView(row);
        }
        Button applyButton = view.findViewById(R.id.pwe_btn_apply_discount);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCode(codeEdit.getText().toString(), codes, sheet, errorText);
            }
        });
        sheet.show();
    }

    /**
     * Checks run in order (the screen's own validation, membership in the mode's codes, then the
     * bank); the first failure shows its message and leaves the sheet open.
     */
    private void applyCode(String code, ArrayList<DiscountCodeDataModel> codes, BottomSheetDialog sheet, TextView errorText) {
        if (listener != null) {
            JSONObject check = listener.validateApplyDiscount(code);
            // A reply without "status" counts as false and blocks the code.
            if (!check.optBoolean("status")) {
                showError(errorText, check.optString("error_message"));
                return;
            }
        }
        DiscountCodeDataModel found = null;
        // The match ignores case and surrounding spaces, so " save10 " finds "SAVE10". The loop
        // does not stop at a match, so with duplicate codes the last one wins.
        for (DiscountCodeDataModel c : codes) if (c.code.equalsIgnoreCase(code.trim())) found = c;
        if (found == null) {
            showError(errorText, "Invalid discount code");
            return;
        }
        // An empty bank code means the code works with any bank.
        if (!found.bank_code.isEmpty() && !found.bank_code.equals(bankCode)) {
            showError(errorText, "This discount code is not valid for the selected bank");
            return;
        }
        // The coupon is stored before setBasicPaymentInfo runs, so the redraw already reads the
        // discounted amounts.
        new PayAmountHelper(activity).resetAppliedCouponFlag(true, found.code, found.discount_type, found.discount_value);
        sheet.dismiss();
        if (listener != null) listener.setBasicPaymentInfo();
    }

    private void showError(TextView errorText, String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
