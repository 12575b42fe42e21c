/*
 * Binds PrefernceDetails items to rows of the preference_time_item layout, one time string per
 * row, and reuses row views through a ViewHolder kept in each view's tag. The adapter keeps its
 * own copy of the rows: getCount, getItem and getView read it, and add appends to it.
 */
package com.app.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteza.R;

import java.util.ArrayList;

public class PrefernceAdapter extends ArrayAdapter<PrefernceDetails> {
    private ArrayList<PrefernceDetails> details;
    private Context context;

    public PrefernceAdapter(Context context, int textViewResourceId, ArrayList<PrefernceDetails> details) {
        super(context, textViewResourceId, details);
        this.details = new ArrayList<PrefernceDetails>(details);
        this.context = context;

    }
    @Override
    public int getCount() {
        return details.size();
    }
    @Override
    public PrefernceDetails getItem(int position) {
        return details.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed in. Caching the label in the
        // tag avoids repeating findViewById while scrolling.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.preference_time_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.text1);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // The position falls within the adapter's own list, which getCount counts.
        PrefernceDetails item = details.get(position);
        holder.label.setText(item.getTime());
        return rowView;
    }
    @Override
    public void add(PrefernceDetails item) {
        details.add(item);
    }
    public class ViewHolder {
        TextView label;
    }
}
