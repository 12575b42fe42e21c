/*
 * A TableLayout that makes every RadioButton placed directly in its TableRows act as one
 * single-choice group, even though the buttons sit in different rows. Each row added to the layout
 * has its radio buttons wired to the layout's own click handler. That handler unchecks the
 * previous choice, checks the clicked one and remembers it so its id can be read back.
 */
package com.app.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {

    /**
     * The single button currently chosen by a click, or null until the first click; it is the only
     * button this class unchecks.
     */
    private RadioButton checkedButton;

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Only direct children of the row are scanned, so a RadioButton nested inside another
     * container in the row is not wired and stays outside the group.
     */
    private void setChildrenOnClickListener(TableRow tableRow) {
        int childCount = tableRow.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = tableRow.getChildAt(i);
            if (view instanceof RadioButton) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // Every child added to this layout must be a TableRow; any other view fails this cast.
        setChildrenOnClickListener((TableRow) child);
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setChildrenOnClickListener((TableRow) child);
    }

    public int getCheckedRadioButtonId() {
        if (checkedButton != null) {
            return checkedButton.getId();
        }
        // Returned until a button has been clicked, even if a button was checked in the layout
        // before any click.
        return View.NO_ID;
    }

    @Override
    public void onClick(View view) {
        RadioButton button = (RadioButton) view;
        // Clicking the button that is already chosen unchecks it and checks it again here, so it
        // stays the choice.
        if (checkedButton != null) {
            checkedButton.setChecked(false);
        }
        button.setChecked(true);
        checkedButton = button;
    }
}
