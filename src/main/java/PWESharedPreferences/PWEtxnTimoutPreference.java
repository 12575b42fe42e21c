package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session flags shared by the kit's screens and the entry screen's session timer: whether the
 * session has expired and whether the visible kit screen is minimized.
 */
public class PWEtxnTimoutPreference {

    private final SharedPreferences prefs;

    public PWEtxnTimoutPreference(Context context) {
        prefs = context.getSharedPreferences("pwe_txn_timeout", Context.MODE_PRIVATE);
    }

    public void setIsTxnSessionExpire(boolean expired) {
        prefs.edit().putBoolean("is_txn_session_expire", expired).commit();
    }

    public boolean IsTxnSessionExpire() {
        return prefs.getBoolean("is_txn_session_expire", false);
    }

    public void setIsMinimize(boolean minimized) {
        prefs.edit().putBoolean("is_minimize", minimized).commit();
    }

    public boolean IsMinimize() {
        return prefs.getBoolean("is_minimize", false);
    }
}
