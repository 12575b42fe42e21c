/*
 * ArrayAdapter over the other banks, drawing the same icon-and-name row for the closed spinner and
 * for the dropdown. The caller supplies the row layout, which must contain text_netbanking_child
 * and image_netbanking_child. The icon is a bundled drawable when the bank has one, otherwise a
 * logo loaded from its image path.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import java.util.ArrayList;

import datamodels.NetBankingChild;
import datamodels.PWEStaticDataModel;
import helper.PWEGeneralHelper;

/** The other banks' spinner (the screen fills the list it passed); each row shows the bank's icon and name. */
public class SearchableSpinnerAdapter extends ArrayAdapter<NetBankingChild> {

    private final Activity activity;
    private final int layout;

    public SearchableSpinnerAdapter(Activity activity, int layout, ArrayList<NetBankingChild> banks) {
        // The list goes to ArrayAdapter, so getCount and getItem read the caller's list by
        // reference.
        super(activity, layout, banks);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        NetBankingChild bank = getItem(position);
        ((TextView) row.findViewById(R.id.text_netbanking_child)).setText(bank.getName());
        ImageView image = row.findViewById(R.id.image_netbanking_child);
        // 0 is never a valid Android resource id, so it marks a bank with no bundled drawable.
        if (bank.getImage() != 0) {
            image.setImageResource(bank.getImage());
        } else {
            String path = bank.getImage_Path();
            // Same rule as the grid: empty or http-prefixed paths pass unchanged, and any other
            // path gets REST_BASE_URL in front.
            String url = path.isEmpty() || path.startsWith("http") ? path : PWEStaticDataModel.REST_BASE_URL + path;
            new PWEGeneralHelper(activity).setImageToImageView(url, image, PWEStaticDataModel.PWEDefaultPlaceholder);
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
