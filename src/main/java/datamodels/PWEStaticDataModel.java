package datamodels;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellalix.payment.kit.R;

/**
 * The payment kit's shared statics: the gateway bases (a setting points them at the gateway, no
 * trailing slash), the RSA public key card fields are encrypted with, the session timer's
 * remaining time, the running entry screen and the default icons.
 */
public class PWEStaticDataModel {

    /** Live and test gateway bases; "/webservice/" is appended to them. */
    public static String REST_BASE_URL = "https://pay.example/pay";
    public static String REST_BASE_URL_TEST = "https://testpay.example/pay";

    /** X.509 (SubjectPublicKeyInfo) RSA public key, Base64; the gateway holds the private half. */
    public static String public_key_for_rsa = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAszvtt2mkCjuStjNr5FY+hFWeFFE7laUXg8UO2Kl6UYjsw+P1VENNmJZDMBzjQqMiHhVP65y19ttz8xYy6+femHAYhIMYPL5yZtmp8xI9RpT983sWk0oqZjHqDDLrBBxgoQBX/qiuJ9JCUmodBrEntRe5fNFisZyg3fg+PuzO+5pjyTavOKcSvr1fT20euoRv1JeC7cZoY0xFVqS0yINHpZzDCzUOAF0gQKGL9CRzIRNxAoXm2t79GiqQYpYBhf2C7ODbxtJWJHc0r0EinhvmUGDL751/ezPTSmWVBpaSOW5NGIU9eY23614f4kiIJWih2+WPWC2N4/Vqz0PSz/6BxwIDAQAB";

    /** The kit's entry screen while it runs (null otherwise). */
    public static PWECouponsActivity topActivityCoup = null;

    public static int PWE_LOADER_STYLE = 1;
    public static int IS_APP_MINIMIZE = 0;
    /** The session time left, written by the entry screen's timer before each tick broadcast. */
    public static int TXN_SESSION_UPDATED_MINUTES = 0;
    public static int TXN_SESSION_UPDATED_SECONDS = 0;

    public static String CUSTOMER_PHONE = "";
    public static String ERROR_DESC_STR = "Your transaction could not be completed. Please try again.";
    public static String BANK_BACK_PRESSED_STR = "Transaction stopped by the user.";
    public static String SERVER_ERROR_STR = " Please try again later.";

    public static int PWEDefaultCardTypeIcon = R.drawable.pwe_default_card_type;
    public static int PWEDefaultCloseIcon = R.drawable.pwe_close;
    public static int PWEDefaultForwardIcon = R.drawable.pwe_forward;
    public static int PWEDefaultDiscountIcon = R.drawable.pwe_discount;
    public static int PWEDefaultPlaceholder = R.drawable.pwe_placeholder;
    public static int PWEDefaultWalletIcon = R.drawable.pwe_wallet;
}
