package com.app.product;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SubProductAdapter extends ArrayAdapter<SubProductDetails> {

    public SubProductAdapter(Context context, NotifyDataAdapter notifyData, int resource, ArrayList<SubProductDetails> items) {
        super(context, resource);
    }
}
