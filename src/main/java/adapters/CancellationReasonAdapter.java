/*
 * Fills a RecyclerView with cancellation reasons, one pwe_item_cancel_reason row per model,
 * showing its getReason text and a radio checked from isSelected_flag. A tap on the row or on its
 * radio calls the listener with the reason, true and its current position. The adapter never
 * changes the selected flags itself. The radios only move when the screen updates the models in
 * the list it passed and then refreshes the adapter.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.R;

import java.util.List;

import datamodels.CancellationReasonModel;
import listeners.CancelReasonListener;

/** The cancellation reasons, one radio row each; a tap is handed to the screen's listener. */
public class CancellationReasonAdapter extends RecyclerView.Adapter<CancellationReasonAdapter.Holder> {

    private final List<CancellationReasonModel> reasons;
    private final Activity activity;
    /**
     * Null until setCancelReasonListener is called; taps before that are ignored.
     */
    private CancelReasonListener listener;

    public CancellationReasonAdapter(List<CancellationReasonModel> reasons, Context context, Activity activity) {
        this.reasons = reasons;
        this.activity = activity;
    }

    public void setCancelReasonListener(CancelReasonListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.pwe_item_cancel_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CancellationReasonModel reason = reasons.get(position);
        holder.reasonText.setText(reason.getReason());
        // Set on every bind because a recycled holder keeps the previous reason's checked state.
        holder.radio.setChecked(reason.isSelected_flag());
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than taken from bind, since rows can shift after
                // binding; NO_POSITION means the row is leaving and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) listener.selectReason(reasons.get(pos), true, pos);
            }
        };
        holder.itemView.setOnClickListener(click);
        // The radio needs the same handler because a clickable child takes its own touches, so the
        // row's listener would not fire when the circle is tapped.
        holder.radio.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView reasonText;
        final RadioButton radio;

        Holder(View view) {
            super(view);
            reasonText = view.findViewById(R.id.pwe_text_cancel_reason);
            radio = view.findViewById(R.id.pwe_radio_cancel_reason);
        }
    }
}
