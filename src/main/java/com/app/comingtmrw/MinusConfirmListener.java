/*
 * Positive-button handler of the minus confirmation dialog, which performs the decrement that
 * MinusClickListener deferred, using that listener's row views and details.
 */
package com.app.comingtmrw;

import android.content.DialogInterface;

class MinusConfirmListener implements DialogInterface.OnClickListener {
    final MinusClickListener clickListener;

    MinusConfirmListener(MinusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // The static ComingTommarow flags are written before the dialog closes, with the same
        // values as the No button of callDialog.
        ComingTommarow.subscriptionType = false;
        ComingTommarow.subscriptionDelte = true;
        dialog.cancel();
        ComingTommarow.changeDetection = false;
        String qtyStr = clickListener.quantityView.getText().toString().trim();
        int currQty = Integer.parseInt(qtyStr);
        // The count stops at zero, so confirming on a quantity of 0 keeps 0 and still calls
        // callMinusProduct.
        if (currQty != 0) {
            currQty = currQty - 1;
            clickListener.quantityView.setText(String.valueOf(currQty));
        }
        // Clearing the dialog flag makes later minus clicks on this item take MinusClickListener's
        // immediate branch, without asking again.
        clickListener.details.setDialog(false);
        clickListener.details.setDialogAction(2);
        clickListener.details.setMainQuantity(String.valueOf(currQty));
        clickListener.adapter.amountAdapter.callMinusProduct(Integer.parseInt(clickListener.minusButton.getTag().toString()));
        // Unlike the immediate path, this one does not remove the row when the quantity reaches
        // zero; it only refreshes the list.
        clickListener.adapter.notifyDataSetChanged();
    }
}
