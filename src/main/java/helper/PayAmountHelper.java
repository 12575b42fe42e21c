package helper;

import android.content.Context;

import org.json.JSONObject;

import PWESharedPreferences.MerchentPaymentInfoHandler;

/**
 * The amounts a payment screen shows, from the transaction amount the entry screen stored: the
 * convenience fee of a payment mode (its surcharge percent, when customer surcharge is on) and,
 * with a coupon applied, the discount and the discounted amount and fee. Modes are the plain ones
 * (creditcard, debitcard, savedcard, netbanking, cashcard, debitatm, ola) or the same with "view"
 * appended (the discount modes). Amounts are strings like "102.5"; zero is the literal "0.0".
 */
public class PayAmountHelper {

    private final MerchentPaymentInfoHandler payinfoHandler;

    public PayAmountHelper(Context context) {
        payinfoHandler = new MerchentPaymentInfoHandler(context);
    }

    private double amount() {
        try {
            return Double.parseDouble(payinfoHandler.getMerchantAmount());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The surcharge percent of a mode; a saved card without its own surcharge pays the credit card's. */
    private double feePercent(String mode) {
        if (payinfoHandler.getIsCustomerSurcharge() != 1) return 0;
        try {
            JSONObject details = new JSONObject(payinfoHandler.getCustomerSurchargeDetails());
            String plain = mode.endsWith("view") ? mode.substring(0, mode.length() - 4) : mode;
            if (plain.equals("savedcard") && !details.has("savedcard")) plain = "creditcard";
            return details.optDouble(plain, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String str(double value) {
        value = round(value);
        return value == 0 ? "0.0" : String.valueOf(value);
    }

    private double fee(String mode, double base) {
        return round(base * feePercent(mode) / 100);
    }

    private double discount() {
        if (!payinfoHandler.getIsDiscountCouponApplied()) return 0;
        double value;
        try {
            value = Double.parseDouble(payinfoHandler.getAppliedDiscountValue());
        } catch (Exception e) {
            return 0;
        }
        double off = "percent".equals(payinfoHandler.getAppliedDiscountType()) ? round(amount() * value / 100) : value;
        return Math.min(off, amount());
    }

    public String getInitialPaymentAmountStr() {
        return str(amount());
    }

    public String getConvenienceFeeStr(String mode) {
        return str(fee(mode, amount()));
    }

    /** The amount with the mode's convenience fee. */
    public String getPaymentAmountStr(String mode) {
        return str(amount() + fee(mode, amount()));
    }

    public String getDiscountAmountStr(String mode) {
        return str(discount());
    }

    /** The amount less the discount, before the fee. */
    public String getDiscountedAmountPayableStr(String mode) {
        return str(amount() - discount());
    }

    public String getDiscountedConvenienceFeeStr(String mode) {
        return str(fee(mode, amount() - discount()));
    }

    /** What is paid with the coupon: the discounted amount plus its fee. */
    public String getDiscountedPaymentAmountStr(String mode) {
        double base = amount() - discount();
        return str(base + fee(mode, base));
    }

    /** Stores the applied coupon (code, type "flat"/"percent", value), or clears it with (false, "", "", ""). */
    public void resetAppliedCouponFlag(boolean applied, String code, String type, String value) {
        payinfoHandler.setIsDiscountCouponApplied(applied);
        payinfoHandler.setAppliedDiscountCouponCode(code);
        payinfoHandler.setAppliedDiscountType(type);
        payinfoHandler.setAppliedDiscountValue(value);
    }
}
