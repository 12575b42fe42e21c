/*
 * Binds wallet transaction entries to list rows. getView inflates item_wallet_histroy only when no
 * recycled view is given, caches the row's five TextViews in a ViewHolder kept as the view tag,
 * then fills them from the entry at that position. Rows come from the adapter's own list items,
 * filled by the constructor and by add, and getCount reports that list's size.
 */
package com.app.wallethistroy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteza.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WalletHistroyAdapter extends ArrayAdapter<WalletHistroyDetails> {
	private ArrayList<WalletHistroyDetails> items = new ArrayList<WalletHistroyDetails>();
	public  ViewHolder holder = null;
	private Context context;

    public WalletHistroyAdapter(Context context, int textViewResourceId, ArrayList<WalletHistroyDetails> objects) {
        super(context, textViewResourceId, objects);
        // Copies the entries into items; getView, getCount and add all read or change items, not
        // the list handed to super.
        items.addAll(objects);
        this.context = context;
    }
	      

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A recycled row already carries the holder tag set below, so the findViewById lookups run
        // once per inflated view.
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_wallet_histroy, null);
            holder = new ViewHolder();

            holder.dateText = (TextView)v.findViewById(R.id.date);
            holder.typeText = (TextView)v.findViewById(R.id.type);
            holder.descriptionText = (TextView)v.findViewById(R.id.type_text);
            holder.orderIdText = (TextView)v.findViewById(R.id.type_order_id);
            holder.amountText = (TextView)v.findViewById(R.id.money);

            v.setTag(holder);
        }else {
        	holder = (ViewHolder) v.getTag();
        }
        WalletHistroyDetails entry = items.get(position);
        
        // Only the text before the first space is used; it is parsed as yyyy-MM-dd and printed as
        // day, full month name and year. If parsing fails the exception is caught, the row still
        // renders, and dateText keeps whatever text the view had before.
        String timestampParts[]=entry.getTimestamp().split(" ");
        try{
        	String calendarStartDate = timestampParts[0];
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
        	Date startDate = sdf.parse(calendarStartDate);
        	sdf.applyPattern("dd MMMM, yyyy");
        	holder.dateText.setText(sdf.format(startDate));
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        holder.typeText.setText(entry.getType());
        holder.amountText.setText(entry.getAmount());
        
        // Any type other than the exact string Credit is shown as a debit. Text size and order-id
        // visibility are set in each debit branch because a recycled view carries them over from
        // its previous row.
        if(entry.getType().equals("Credit")){
        	holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.credit_wallet_histroy, 0, 0, 0);
        	holder.typeText.setText("Credit - ");
        	holder.descriptionText.setText(entry.getReason());
        	holder.orderIdText.setText("");
        }else{
        	holder.typeText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dedit_wallet_histroy, 0, 0, 0);
        	holder.typeText.setText("Debit - ");
        	
        	// A Product Plan debit shows the description itself and hides the order id; any other
        	// debit treats description as an order number, so a description of 1042 shows For
        	// Order next to #1042.
        	if(entry.getReason().equals("Product Plan")){
				holder.descriptionText.setTextSize(13);
				holder.descriptionText.setText(entry.getDescription());
				holder.orderIdText.setVisibility(View.GONE);
			}else{
				holder.descriptionText.setText("For Order ");
				holder.descriptionText.setTextSize(14);
				 
				holder.orderIdText.setVisibility(View.VISIBLE);
				holder.orderIdText.setText("#"+entry.getDescription());
			}
        }
    	return v;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void add(WalletHistroyDetails object) {
        items.add(object);
        notifyDataSetChanged();
    }
    private class ViewHolder {
    	TextView descriptionText;
    	 
    	TextView dateText;
    	TextView orderIdText;
    	TextView typeText;
    	TextView amountText;
       
    }

   
}
