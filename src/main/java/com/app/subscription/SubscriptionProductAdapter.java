package com.app.subscription;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SubscriptionProductAdapter extends ArrayAdapter<SubscriptionProductDetails> {

    public SubscriptionProductAdapter(Context context, NotifyDataAdapter notifyData, int resource, ArrayList<SubscriptionProductDetails> items) {
        super(context, resource);
    }
}
