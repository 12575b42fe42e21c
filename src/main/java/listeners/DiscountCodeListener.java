package listeners;

import org.json.JSONObject;

import datamodels.DiscountCodeDataModel;

/** The payment screen's side of PWEDiscountCodeHelper's coupon sheet. */
public interface DiscountCodeListener {
    /** Redraws the amounts after a coupon was applied. */
    void setBasicPaymentInfo();

    /** Checks the screen's own fields for a typed code: {status, bin_number, bank_wallet_name, card_id, error_message}. */
    JSONObject validateApplyDiscount(String code);

    void applySelectedDiscountCode(DiscountCodeDataModel discountCode, int position);
}
