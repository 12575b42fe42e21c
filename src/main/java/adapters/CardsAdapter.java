/*
 * Lists saved cards as pwe_item_saved_card rows showing card_str and card_type. A row tap calls
 * the CvvListener's selectCard and the delete icon calls deleteCard, each with the card and its
 * position at tap time. Without a listener, both taps do nothing. The adapter never removes a card
 * itself. Once the card is gone, the screen passes the resulting list to removeCard, which swaps
 * the reference and redraws all rows.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.R;

import java.util.ArrayList;

import datamodels.CardDataModel;
import listeners.CvvListener;

/** The customer's saved cards: a tap picks the card, the bin button deletes it. */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.Holder> {

    /**
     * Not final because removeCard replaces the whole list rather than editing it.
     */
    private ArrayList<CardDataModel> cards;
    private final Activity activity;
    private CvvListener listener;

    public CardsAdapter(ArrayList<CardDataModel> cards, Context context, Activity activity) {
        this.cards = cards;
        this.activity = activity;
    }

    public void setSelectedCvvListener(CvvListener listener) {
        this.listener = listener;
    }

    /** Shows the list as it is after a card was removed. */
    public void removeCard(ArrayList<CardDataModel> cards) {
        this.cards = cards;
        // Rebinds every row, since the index of the removed card is not known here.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.pwe_item_saved_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CardDataModel card = cards.get(position);
        holder.number.setText(card.card_str);
        holder.type.setText(card.card_type);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, so a card that moved after binding still
                // reports its current index; taps at NO_POSITION are dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) listener.selectCard(cards.get(pos), pos);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Only reports the card and its index; removing it is left to the listener.
                if (listener != null && pos != RecyclerView.NO_POSITION) listener.deleteCard(cards.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number, type;
        final ImageView delete;

        Holder(View view) {
            super(view);
            number = view.findViewById(R.id.pwe_text_saved_card_number);
            type = view.findViewById(R.id.pwe_text_saved_card_type);
            delete = view.findViewById(R.id.pwe_btn_delete_saved_card);
        }
    }
}
