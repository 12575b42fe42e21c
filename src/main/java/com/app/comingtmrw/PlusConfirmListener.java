/*
 * Positive-button handler of the plus confirmation dialog: it sets the static ComingTommarow
 * flags, increments the quantity up to 20, clears the item's dialog flag and calls
 * amountAdapter.callPlusProduct with the row position.
 */
package com.app.comingtmrw;

import android.content.DialogInterface;

class PlusConfirmListener implements DialogInterface.OnClickListener {
    final PlusClickListener clickListener;

    PlusConfirmListener(PlusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        ComingTommarow.subscriptionType = false;
        ComingTommarow.subscriptionDelte = true;

        dialog.cancel();
        String qtyStr = clickListener.quantityView.getText().toString().trim();
        int currQty = Integer.parseInt(qtyStr);
        // The 20 cap matches PlusClickListener, and changeDetection is cleared only when an
        // increment actually happens: at 20 the flag is left unchanged.
        if (currQty != 20) {
            currQty++;
            clickListener.quantityView.setText(String.valueOf(currQty));
            ComingTommarow.changeDetection = false;
        }
        clickListener.details.setDialogAction(2);
        // With the dialog flag cleared, later plus clicks on this item take PlusClickListener's
        // immediate branch without asking.
        clickListener.details.setDialog(false);
        clickListener.details.setMainQuantity(clickListener.quantityView.getText().toString().trim());
        // callPlusProduct runs even at the cap, with the position stored in the plus button's tag
        // during the bind.
        clickListener.adapter.amountAdapter.callPlusProduct(Integer.parseInt(clickListener.plusButton.getTag().toString()));
        clickListener.adapter.notifyDataSetChanged();
    }
}
