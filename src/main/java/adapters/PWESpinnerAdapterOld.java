/*
 * Backs the expiry month or year spinner with a plain string list. getView draws the closed
 * spinner and swaps position 0 for the label. getDropDownView shows every string as it is. Both
 * methods inflate pwe_item_spinner and cast the result to TextView, so that layout's root must be
 * a TextView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import java.util.ArrayList;

/**
 * The expiry month or year spinner: items are the list's strings (position 0 is "None"); the
 * closed spinner shows the label ("Month", "Year") while nothing is chosen.
 */
public class PWESpinnerAdapterOld extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items;
    private final String label;

    public PWESpinnerAdapterOld(Context context, ArrayList<String> items, String label) {
        this.context = context;
        this.items = items;
        this.label = label;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.pwe_item_spinner, parent, false));
        // With label "Month" and position 0 selected, the closed spinner reads "Month"; at
        // position 5 it reads items.get(5).
        text.setText(position == 0 ? label : items.get(position));
        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.pwe_item_spinner, parent, false));
        // No label swap here, so the open list shows the real string at position 0 too.
        text.setText(items.get(position));
        return text;
    }
}
