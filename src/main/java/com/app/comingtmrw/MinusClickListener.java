/*
 * Handles the minus control of one row. For type "S" it either opens a confirmation dialog,
 * handing the decrement to MinusConfirmListener, or decrements at once and calls
 * amountAdapter.callMinusProduct, and then it removes the row when the stored quantity is zero.
 * For other types it decrements, then either starts deleteSubricptionsProcess when the count
 * reaches zero or calls callMinusProduct otherwise. Each instance is tied to the views and
 * position of a single bind.
 */
package com.app.comingtmrw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * The fields are package-private and final so that MinusConfirmListener can read this row's views
 * and details after the dialog closes.
 */
class MinusClickListener implements View.OnClickListener {
    final ComingTmrwAdapter adapter;
    final ComingTmrwDetails details;
    final TextView quantityView;
    final TextView minusButton;
    final int position;
    final TextView headingText;
    final TextView packageText;

    MinusClickListener(ComingTmrwAdapter adapter, ComingTmrwDetails details, TextView quantityView, TextView minusButton, int position, TextView headingText, TextView packageText) {
        this.adapter = adapter;
        this.details = details;
        this.quantityView = quantityView;
        this.minusButton = minusButton;
        this.position = position;
        this.headingText = headingText;
        this.packageText = packageText;
    }

    @Override
    public  void onClick(final View v) {

        if (details.getSubscriptions_type().equals("S")) {

            if (details.isDialog()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
                builder.setTitle("Confirmation");
                builder.setMessage("Are you sure you would like to make the change for this day.")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new MinusConfirmListener(this))
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                if (!((Activity) adapter.getContext()).isFinishing()) {
                    alert.show();
                }
            } else {

                // The quantity is read back from the displayed text and stops at zero: 3 becomes
                // 2, 1 becomes 0, and 0 stays 0.
                String qtyStr = quantityView.getText().toString().trim();
                int currQty = Integer.parseInt(qtyStr);
                if (currQty != 0) {
                    currQty--;
                    quantityView.setText(String.valueOf(currQty));
                }

                ComingTommarow.changeDetection = false;

                details.setMainQuantity(quantityView.getText().toString().trim());
                adapter.amountAdapter.callMinusProduct(Integer.parseInt(minusButton.getTag().toString()));
            }

            // In the dialog branch the stored quantity is still the value before the click, so the
            // zero check below sees that value, not the result of the later confirmation.
            adapter.notifyDataSetChanged();

            // Example: a stored "1" with no dialog pending drops to 0 here, so the entry at the
            // captured position is removed from items and notifyAdapter is refreshed.
            if (Integer.parseInt(details.getMainQuantity()) == 0) {
                adapter.items.remove(position);
                adapter.notifyDataSetChanged();
                adapter.notifyAdapter.updateValues("");
            }

        }else{
            String qtyStr = quantityView.getText().toString().trim();
            int currQty = Integer.parseInt(qtyStr);
            if (currQty != 0) {
                currQty--;
                quantityView.setText(String.valueOf(currQty));
            }

            ComingTommarow.changeDetection = false;

            details.setMainQuantity(quantityView.getText().toString().trim());

            // Zero is reached either by a decrement from 1 or by a click when the quantity was
            // already 0; in both cases the server delete is started with the subscription id and
            // row position from the two tags.
            if(currQty==0)
            {
                String[] detailMain = {headingText.getTag().toString(), packageText.getTag().toString()};
                adapter.new deleteSubricptionsProcess().execute(detailMain);

            }
            else{
                adapter.amountAdapter.callMinusProduct(Integer.parseInt(minusButton.getTag().toString()));
            }

        }

    }
}
