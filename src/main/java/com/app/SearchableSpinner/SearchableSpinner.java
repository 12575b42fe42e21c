/*
 * Replaces the spinner's usual dropdown with a SearchableListDialog. On a touch down it copies the
 * adapter's current items into a list the dialog was created over, then shows the dialog; picking
 * an entry there selects the same item in the spinner. Every constructor ends in init, so the
 * dialog and touch handling exist before any setter is called.
 */
package com.app.SearchableSpinner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener, SearchableListDialog.SearchableItem {

    private SearchableListDialog dialog;
    /**
     * The same list instance is handed to the dialog in init, so refilling it on each touch
     * changes what the dialog shows without recreating the dialog.
     */
    private List items;
    private Context context;

    public SearchableSpinner(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Array list for spinner adapter
        items = new ArrayList();
        dialog = SearchableListDialog.newInstance(items);
        dialog.setOnSearchableItemClickListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void onSearchableItemClicked(Object item, int position) {
        // indexOf returns the first equal element, so with duplicate entries the earliest matching
        // position is selected.
        setSelection(items.indexOf(item));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press opens the dialog; returning true consumes every touch event, so the
        // spinner's own dropdown does not open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ArrayAdapter adapter = (ArrayAdapter) getAdapter();

            // With no adapter set, the touch is still consumed but nothing opens.
            if (adapter != null) {
                items.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    items.add(adapter.getItem(i));
                }
                // The context must be an Activity or this cast throws; the dialog is shown through
                // the framework fragment manager.
                dialog.show(((Activity) context).getFragmentManager(), "TAG");
            }
        }
        return true;
    }

    /**
     * These setters forward to the dialog created in init.
     */
    public void setPositiveButton(String strPositiveButton) {
        dialog.setPositiveButton(strPositiveButton);
    }

    public void setTitle(String strTitle) {
        dialog.setTitle(strTitle);
    }

    public void setPositiveButton(String strPositiveButton, DialogInterface.OnClickListener listener) {
        dialog.setPositiveButton(strPositiveButton, listener);
    }
}
