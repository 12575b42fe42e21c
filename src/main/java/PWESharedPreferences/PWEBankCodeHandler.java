package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bank codes of the running transaction, as the entry screen stores them: a JSON array of
 * {category ("Cash Card"|"Debit Card"|"Net Banking"), bank_name, bank_id, image, bank_code, eb_category ("major"|..)}.
 */
public class PWEBankCodeHandler {

    private final SharedPreferences prefs;

    public PWEBankCodeHandler(Context context) {
        prefs = context.getSharedPreferences("pwe_bank_codes", Context.MODE_PRIVATE);
    }

    public void setBankCodeString(String json) {
        prefs.edit().putString("bank_codes", json).commit();
    }

    public String getBankCodeString() {
        return prefs.getString("bank_codes", "[]");
    }
}
