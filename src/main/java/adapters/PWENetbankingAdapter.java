/*
 * Supplies the grid of popular banks. Each cell shows the bank's name and a logo loaded through
 * PWEGeneralHelper, and the cell at selectedPosition gets the pwe_selected_bank background. The
 * list is held by reference, so the count follows whatever the screen puts in it.
 * setSelectedPosition both records the choice and redraws every cell.
 */
package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import java.util.ArrayList;

import datamodels.NetBankingChild;
import datamodels.PWEStaticDataModel;
import helper.PWEGeneralHelper;

/** The popular banks' grid (the screen fills the list it passed); the chosen bank is highlighted. */
public class PWENetbankingAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<NetBankingChild> banks;
    /**
     * Starts at -1, so no cell is highlighted until the screen picks one.
     */
    private int selectedPosition = -1;

    public PWENetbankingAdapter(Activity activity, ArrayList<NetBankingChild> banks) {
        this.activity = activity;
        this.banks = banks;
    }

    /** -1 highlights none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
        View cell = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.pwe_item_netbanking_grid, parent, false);
        NetBankingChild bank = banks.get(position);
        ((TextView) cell.findViewById(R.id.pwe_text_grid_bank)).setText(bank.getName());
        String path = bank.getImage_Path();
        // An empty path, or one starting with http, is used as it is; any other path, say
        // "/images/b.png", becomes REST_BASE_URL followed by that path.
        String url = path.isEmpty() || path.startsWith("http") ? path : PWEStaticDataModel.REST_BASE_URL + path;
        new PWEGeneralHelper(activity).setImageToImageView(url, (ImageView) cell.findViewById(R.id.pwe_image_grid_bank), PWEStaticDataModel.PWEDefaultPlaceholder);
        // Set in both cases because a recycled cell may still carry an earlier highlight.
        cell.setBackgroundColor(position == selectedPosition ? activity.getResources().getColor(R.color.pwe_selected_bank) : Color.TRANSPARENT);
        return cell;
    }
}
