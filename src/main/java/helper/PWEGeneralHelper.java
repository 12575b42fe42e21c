/*
 * Each kit screen creates its own helper on its context. The card-type and cancellation-reason
 * methods parse the JSON that MerchentPaymentInfoHandler stores on every call, so they always
 * reflect the latest stored data. setImageToImageView uses the file cache first and hands misses
 * to PWEDownloadImageManager, which fills that same cache.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import datamodels.CancellationReasonModel;
import datamodels.CardValidationModel;

/**
 * What every kit screen shares: its action bar, toasts and the offline snackbar, the Luhn check,
 * the card types and cancellation reasons the entry screen stored, and image loading.
 */
public class PWEGeneralHelper {

    private final Context context;

    public PWEGeneralHelper(Context context) {
        this.context = context;
    }

    public void setPWEActionBar(ActionBar actionBar, boolean showHome) {
        // Screens without an action bar pass null and nothing happens.
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(showHome);
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    /** Titles the kit screen's action bar with its payment option, e.g. "Credit Card". */
    public void setPWEActionBarTitle() {
        // The title comes from the activity's simple class name, so a context that is not an
        // AppCompatActivity, or a class missing from TITLES, keeps its current title.
        if (context instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            String title = TITLES.get(context.getClass().getSimpleName());
            if (actionBar != null && title != null) actionBar.setTitle(title);
        }
    }

    /**
     * Filled in the static block below when the class loads, before any call can read it.
     */
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("PWECreditCardActivity", "Credit Card");
        TITLES.put("PWEDebitCardActivity", "Debit Card");
        TITLES.put("SavedCardActivity", "Saved Cards");
        TITLES.put("PWENetBankingActivity", "Net Banking");
        TITLES.put("PWEWalletActivity", "Wallets");
        TITLES.put("PWEDebitAtmPin", "Debit Card with ATM PIN");
        TITLES.put("PWEOlaActivity", "Ola Money");
        TITLES.put("PWEProcessPaymentActivity", "Processing Payment");
        TITLES.put("PWECouponsDetailActivity", "Coupon Details");
        TITLES.put("PWECouponsActivity", "Payment Options");
    }

    /** The auto-OTP script URL when it is a usable http(s) URL, else "". */
    public String validateJS(String url) {
        if (url == null) return "";
        url = url.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        return "";
    }

    public void showPweToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showNotInternetSnack(View root) {
        Snackbar.make(root, "No internet connection", Snackbar.LENGTH_LONG).show();
    }

    /** The Luhn check: from the right, every second digit doubled (minus 9 above 9), sum divisible by 10. */
    public boolean validatePweCardByLunh(String number) {
        // Fewer than 12 digits, or any space or dash, fails at once.
        if (number == null || number.length() < 12 || !number.matches("[0-9]+")) return false;
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                // Taking 9 off a doubled digit adds its two digits, e.g. 7 doubled is 14, which
                // counts as 5. For "4111111111111111" the eight plain ones give 8, the seven
                // doubled ones 14 and the doubled 4 gives 8, so 30 passes.
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    public ArrayList<CardValidationModel> getCardTypeExpressionsList() {
        ArrayList<CardValidationModel> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(new MerchentPaymentInfoHandler(context).getCardTypeExpressions());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing image becomes "", while a missing type or pattern throws and ends the
                // list with the entries read so far.
                list.add(new CardValidationModel(o.getString("card_type"), o.getString("card_reg_exp"), o.optString("card_type_image")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches ignoring case and returns the first hit, or null when no type matches or cardType is
     * null.
     */
    public CardValidationModel getCardTypeObject(String cardType) {
        for (CardValidationModel model : getCardTypeExpressionsList()) {
            if (model.getCard_type().equalsIgnoreCase(cardType)) return model;
        }
        return null;
    }

    /** The stored reasons, then the free-text "Other" as the last entry. */
    public List<CancellationReasonModel> getCancellationsReasonList() {
        List<CancellationReasonModel> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(new MerchentPaymentInfoHandler(context).getCancellationReasons());
            for (int i = 0; i < array.length(); i++) list.add(new CancellationReasonModel(array.getString(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added even when parsing fails, so the list always has at least this entry.
        list.add(new CancellationReasonModel("Other"));
        return list;
    }

    /** Shows the cached image of url, else the default while it downloads; "" shows the default. */
    public void setImageToImageView(String url, ImageView imageView, int defaultResId) {
        // The default goes in first, so a recycled view never keeps an old image while the
        // download runs.
        imageView.setImageResource(defaultResId);
        if (url == null || url.isEmpty()) return;
        String name = url.substring(url.lastIndexOf('/') + 1);
        Bitmap cached = PWECacheImageManager.getImage(context, name);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            new PWEDownloadImageManager(context, name).setImageView(imageView).execute(url);
        }
    }
}
