/*
 * Handles the plus control of one row. For type "S" with the dialog flag set, it opens a
 * confirmation dialog and leaves the increment to PlusConfirmListener; in every other case it
 * increments at once, up to 20, stores the new quantity and calls amountAdapter.callPlusProduct
 * with the position held in the button's tag.
 */
package com.app.comingtmrw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * The fields are package-private and final so that PlusConfirmListener can reach this row's views
 * and details.
 */
class PlusClickListener implements View.OnClickListener {

    final ComingTmrwAdapter adapter;
    final ComingTmrwDetails details;
    final TextView quantityView;
    final TextView plusButton;

    PlusClickListener(ComingTmrwAdapter adapter, ComingTmrwDetails details, TextView quantityView, TextView plusButton) {
        this.adapter = adapter;
        this.details = details;
        this.quantityView = quantityView;
        this.plusButton = plusButton;
    }

    @Override
    public void onClick(final View v) {

        if (details.getSubscriptions_type().equals("S")) {

            if (details.isDialog()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
                builder.setTitle("Confirmation");
                builder.setMessage("Are you sure you would like to make the change for this day.")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new PlusConfirmListener(this))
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

                String qtyStr = quantityView.getText().toString().trim();
                int currQty = Integer.parseInt(qtyStr);
                // The count is capped at 20: 19 becomes 20, and 20 stays 20, though the stored
                // quantity is rewritten and callPlusProduct is still called.
                if (currQty != 20) {
                    currQty++;
                    quantityView.setText(String.valueOf(currQty));
                }

                ComingTommarow.changeDetection = false;

                details.setMainQuantity(quantityView.getText().toString().trim());
                adapter.amountAdapter.callPlusProduct(Integer.parseInt(plusButton.getTag().toString()));
            }

        } else {

            String qtyStr = quantityView.getText().toString().trim();
            int currQty = Integer.parseInt(qtyStr);
            if (currQty != 20) {
                currQty++;
                quantityView.setText(String.valueOf(currQty));
            }
            ComingTommarow.changeDetection = false;
            details.setMainQuantity(quantityView.getText().toString().trim());
            adapter.amountAdapter.callPlusProduct(Integer.parseInt(plusButton.getTag().toString()));
        }

        // This puts the stored quantity back into the view, which keeps the unchanged value on
        // screen while a confirmation dialog is open.
        quantityView.setText(details.getMainQuantity());
        adapter.notifyDataSetChanged();
    }
}
