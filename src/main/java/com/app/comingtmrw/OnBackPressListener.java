package com.app.comingtmrw;

public interface OnBackPressListener {
    /**
     * Handle the onBackPress call.
     *
     * @return <b>true</b> if the back press has been handled
     *         <b>false</b> if the back press cannot be handled here.
     */
    public boolean onBackPressed();
}
