/*
 * Lists wallets with a radio each and filters them by name. It keeps two copies of the caller's
 * list: allWallets, which is never filtered, and wallets, the filtered view that getCount, getItem
 * and getView read. The copies share the model objects, so setting is_selected on a tap changes
 * the caller's objects too. A tap marks only the tapped wallet across the full set, redraws, then
 * tells the PWEWalletListener.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import java.util.ArrayList;

import datamodels.CashCardWalletDataModel;
import datamodels.PWEStaticDataModel;
import helper.PWEGeneralHelper;
import listeners.PWEWalletListener;

/** The wallets, searchable by name; a tap marks the wallet and tells the screen. */
public class WalletListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<CashCardWalletDataModel> allWallets;
    private final ArrayList<CashCardWalletDataModel> wallets;
    private PWEWalletListener listener;

    public WalletListAdapter(Activity activity, ArrayList<CashCardWalletDataModel> wallets) {
        this.activity = activity;
        this.allWallets = new ArrayList<>(wallets);
        // A separate copy, so filter can clear it without touching allWallets or the caller's
        // list.
        this.wallets = new ArrayList<>(wallets);
    }

    public void setPWEWalletListener(PWEWalletListener listener) {
        this.listener = listener;
    }

    /** Shows the wallets whose name contains the text, ignoring case. */
    public void filter(String text) {
        // Lower-cased so that "WALL" and "wall" both match a wallet named "City Wallet"; an empty
        // text matches every wallet.
        text = text.toLowerCase();
        wallets.clear();
        for (CashCardWalletDataModel wallet : allWallets) {
            if (wallet.bank_name.toLowerCase().contains(text)) wallets.add(wallet);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wallets.size();
    }

    @Override
    public Object getItem(int position) {
        return wallets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.pwe_item_wallet, parent, false);
        final CashCardWalletDataModel wallet = wallets.get(position);
        ((TextView) row.findViewById(R.id.pwe_text_wallet_name)).setText(wallet.bank_name);
        RadioButton radio = row.findViewById(R.id.pwe_radio_wallet);
        // Set on every bind because a recycled row keeps the previous wallet's radio state.
        radio.setChecked(wallet.is_selected);
        // A relative image_url gets REST_BASE_URL in front; icon_res is passed as the placeholder
        // image.
        String url = wallet.image_url.startsWith("http") ? wallet.image_url : PWEStaticDataModel.REST_BASE_URL + wallet.image_url;
        new PWEGeneralHelper(activity).setImageToImageView(url, (ImageView) row.findViewById(R.id.pwe_image_wallet), wallet.icon_res);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag over allWallets, not just the visible rows, so a wallet picked
                // before filtering does not stay marked.
                for (CashCardWalletDataModel w : allWallets) w.is_selected = (w == wallet);
                notifyDataSetChanged();
                // position is the index in the filtered list: after filtering down to two wallets,
                // tapping the second passes 1.
                if (listener != null) listener.selectWallet(wallet, position);
            }
        };
        row.setOnClickListener(click);
        radio.setOnClickListener(click);
        return row;
    }
}
