package datamodels;

/** A discount code: "flat" (amount off) or "percent", usable in the payment modes listed. */
public class DiscountCodeDataModel {

    public String code, title, discount_type, discount_value, bank_code;

    public DiscountCodeDataModel(String code, String title, String discount_type, String discount_value, String bank_code) {
        this.code = code;
        this.title = title;
        this.discount_type = discount_type;
        this.discount_value = discount_value;
        this.bank_code = bank_code;
    }
}
