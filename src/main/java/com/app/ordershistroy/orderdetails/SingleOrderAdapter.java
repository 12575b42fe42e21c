/*
 * Builds one list row per order line, inflating the row layout only when no view is recycled and
 * keeping its text views in a holder stored as the view's tag. Rows are read by position from the
 * list passed to the constructor. The row count comes from ArrayAdapter's own store, which starts
 * empty and grows only through add. Callers must therefore add each line to both, in the same
 * order.
 */
package com.app.ordershistroy.orderdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solteza.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SingleOrderAdapter extends ArrayAdapter<SingleOrderDetail> {

    private Context context;
    private ArrayList<SingleOrderDetail> items = new ArrayList<>();
    public RowHolder holder = null;

    public SingleOrderAdapter(Context context, int textViewResourceId,
                              ArrayList<SingleOrderDetail> values) {
        super(context, textViewResourceId);
        this.items = values;
        this.context = context;
    }

    private class RowHolder {
        TextView nameText, totalPriceText,calculationText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A recycled view already carries its holder in the tag, so findViewById runs only for
        // freshly inflated rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_order_rowitem, null);
            holder = new RowHolder();
            holder.nameText = convertView.findViewById(R.id.name);
            holder.totalPriceText = convertView.findViewById(R.id.total_price);
            holder.calculationText = convertView.findViewById(R.id.calculation);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        SingleOrderDetail line = items.get(position);
        // These two views are looked up on every call rather than kept in the holder.
        TextView chargeText = convertView.findViewById(R.id.delivery_charge2);
        LinearLayout chargeLayout = convertView.findViewById(R.id.deliveryCharge1);
        chargeText.setText(line.getPrepaid_charge());
        // The charge block shows only for a line that has a delivery charge.
        if(line.getPrepaid_charge().equals("0")){
            chargeLayout.setVisibility(View.GONE);
        }
        else{
           chargeLayout.setVisibility(View.VISIBLE);
        }
        // A null name part prints as the word "null" in the joined text.
        holder.nameText.setText(line.getName_brand() + " " + line.getName_product() + " " + line.getName_package());
        // Decimal prices are allowed: "12.5" × "3" gives 37.5, and "25" × "3" gives 75.
        String totalPrice = new DecimalFormat("0.##").format(Double.parseDouble(line.getPrice()) * Double.parseDouble(line.getQuantity_order()));
        // The total keeps at most two decimals and drops trailing zeros, so 12.345 × 2 shows as
        // 24.69. A null or non-numeric price or quantity throws out of getView.
        holder.totalPriceText.setText(totalPrice);
        // Holds text such as "3X12.5", built by the details screen.
        holder.calculationText.setText(line.getCalculation());
        return convertView;
    }
}
