package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The merchant's payment info for the running transaction, as the kit's entry screen stores it
 * (access key, txn id, amount, payment mode, saved cards, card types, cancel reasons, discount
 * codes, surcharge, auto-OTP settings), plus the applied-coupon state that PayAmountHelper writes.
 */
public class MerchentPaymentInfoHandler {

    public static final String PREF_NAME = "pwe_merchant_payment_info";
    private final SharedPreferences prefs;

    public MerchentPaymentInfoHandler(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void setPaymentMode(String mode) { put("payment_mode", mode); }
    public String getPaymentMode() { return prefs.getString("payment_mode", ""); }

    public void setMerchantAccessKey(String key) { put("access_key", key); }
    public String getMerchantAccessKey() { return prefs.getString("access_key", ""); }

    public void setMerchantTxnId(String txnId) { put("txnid", txnId); }
    public String getMerchantTxnId() { return prefs.getString("txnid", ""); }

    /** The transaction amount, e.g. "250.0". */
    public void setMerchantAmount(String amount) { put("amount", amount); }
    public String getMerchantAmount() { return prefs.getString("amount", "0"); }

    /** JSON array of {saved_card_id:int, saved_card_number, card_type}. */
    public void setSavedCards(String json) { put("saved_cards", json); }
    public String getSavedCards() { return prefs.getString("saved_cards", "[]"); }

    /** JSON array of {card_type, card_reg_exp, card_type_image}. */
    public void setCardTypeExpressions(String json) { put("card_types", json); }
    public String getCardTypeExpressions() { return prefs.getString("card_types", "[]"); }

    /** JSON array of reason strings; the kit adds the free-text "Other" as the last one. */
    public void setCancellationReasons(String json) { put("cancel_reasons", json); }
    public String getCancellationReasons() { return prefs.getString("cancel_reasons", "[]"); }

    public void setIsCReasonEabled(int enabled) { prefs.edit().putInt("is_cancel_reason_enabled", enabled).commit(); }
    public int getIsCReasonEabled() { return prefs.getInt("is_cancel_reason_enabled", 0); }

    public void setIsDiscountCouponEnabled(boolean enabled) { prefs.edit().putBoolean("is_discount_enabled", enabled).commit(); }
    public boolean getIsDiscountCouponEnabled() { return prefs.getBoolean("is_discount_enabled", false); }

    /** JSON array of {code, title, discount_type ("flat"|"percent"), discount_value, payment_modes:[..view], bank_code}. */
    public void setDiscountCodes(String json) { put("discount_codes", json); }
    public String getDiscountCodes() { return prefs.getString("discount_codes", "[]"); }

    public void setIsDiscountCouponApplied(boolean applied) { prefs.edit().putBoolean("is_discount_applied", applied).commit(); }
    public boolean getIsDiscountCouponApplied() { return prefs.getBoolean("is_discount_applied", false); }

    public void setAppliedDiscountCouponCode(String code) { put("applied_discount_code", code); }
    public String getAppliedDiscountCouponCode() { return prefs.getString("applied_discount_code", ""); }

    /** "flat" or "percent". */
    public void setAppliedDiscountType(String type) { put("applied_discount_type", type); }
    public String getAppliedDiscountType() { return prefs.getString("applied_discount_type", ""); }

    public void setAppliedDiscountValue(String value) { put("applied_discount_value", value); }
    public String getAppliedDiscountValue() { return prefs.getString("applied_discount_value", "0"); }

    public void setIsCustomerSurcharge(int surcharge) { prefs.edit().putInt("is_customer_surcharge", surcharge).commit(); }
    public int getIsCustomerSurcharge() { return prefs.getInt("is_customer_surcharge", 0); }

    /** JSON object: plain mode (creditcard, debitcard, savedcard, netbanking, cashcard, debitatm, ola) -> fee percent. */
    public void setCustomerSurchargeDetails(String json) { put("customer_surcharge_details", json); }
    public String getCustomerSurchargeDetails() { return prefs.getString("customer_surcharge_details", "{}"); }

    public void setAutoOtpJURL(String url) { put("auto_otp_js_url", url); }
    public String getAutoOtpJURL() { return prefs.getString("auto_otp_js_url", ""); }

    public void setAutoOtpRegEx(String regex) { put("auto_otp_regex", regex); }
    public String getAutoOtpRegEx() { return prefs.getString("auto_otp_regex", ""); }

    public void setAutoOtpExtraData(String data) { put("auto_otp_extra_data", data); }
    public String getAutoOtpExtraData() { return prefs.getString("auto_otp_extra_data", ""); }
}
