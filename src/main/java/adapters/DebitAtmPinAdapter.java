package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import java.util.ArrayList;

import datamodels.DebitAtmPinBankModel;
import datamodels.PWEStaticDataModel;
import helper.PWEGeneralHelper;

/**
 * The banks for a debit card with ATM PIN. The filter rewrites the screen's own list in place
 * (the screen reads its list by the tapped position) and keeps the full list aside.
 */
public class DebitAtmPinAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<DebitAtmPinBankModel> banks;
    private final ArrayList<DebitAtmPinBankModel> allBanks;

    public DebitAtmPinAdapter(Activity activity, ArrayList<DebitAtmPinBankModel> banks) {
        this.activity = activity;
        this.banks = banks;
        this.allBanks = new ArrayList<>(banks);
    }

    /** Keeps the banks whose name contains the (lower-case) text. */
    public void filter(String text) {
        banks.clear();
        for (DebitAtmPinBankModel bank : allBanks) {
            if (bank.bank_name.toLowerCase().contains(text)) banks.add(bank);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.pwe_item_bank, parent, false);
        DebitAtmPinBankModel bank = banks.get(position);
        ((TextView) row.findViewById(R.id.pwe_text_bank_name)).setText(bank.bank_name);
        String url = bank.image.equals("NA") ? "" : bank.image.startsWith("http") ? bank.image : PWEStaticDataModel.REST_BASE_URL + bank.image;
        new PWEGeneralHelper(activity).setImageToImageView(url, (ImageView) row.findViewById(R.id.pwe_image_bank), PWEStaticDataModel.PWEDefaultPlaceholder);
        return row;
    }
}
