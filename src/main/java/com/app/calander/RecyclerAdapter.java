/*
 * Binds a list of month entries to RecyclerView rows, each a single TextView showing the month
 * name. onCreateViewHolder inflates a row and the ViewHolder keeps its TextView. onBindViewHolder
 * then styles the row from the entry's selection flag. The list is kept by reference, so a caller
 * that changes it must notify the adapter before the rows update.
 */
package com.app.calander;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteza.R;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>{
	
	private ArrayList<NewCalenderDetails> items;
	private Context context;

	public RecyclerAdapter(Context context, ArrayList<NewCalenderDetails> items){
		this.items = items;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		
		final NewCalenderDetails monthEntry= items.get(position);
	
		viewHolder.monthText.setText(monthEntry.getMonthName());
	
		//change background for selected and unselected date.
		if(monthEntry.getIsSelected()==0){
			viewHolder.monthText.setBackgroundResource(R.drawable.btn_selector_unselect);
			viewHolder.monthText.setTextColor(context.getResources().getColor(R.color.cal_text));
		}else{		
			viewHolder.monthText.setBackgroundResource(R.drawable.button_selector);
			viewHolder.monthText.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflates against the parent with attachToRoot false, so the row gets RecyclerView layout
		// params while RecyclerView does the attaching itself.
		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.calender_rec_row, viewGroup, false);
		
		return new ViewHolder(itemView);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{
		
		private TextView monthText;
		
		public ViewHolder(View view){
			super(view);
			monthText = (TextView)view.findViewById(R.id.tv_month);
			
		}
	}

}
