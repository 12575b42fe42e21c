/*
 * Replaces the spinner's own dropdown with a dialog. performClick copies the adapter's items and
 * lists them under a search field. Typing narrows the list, and a tapped row is mapped back to its
 * index in the full list to set the spinner's selection.
 */
package listfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a dialog listing its adapter's items with a search box; picking one
 * selects it in the spinner.
 */
public class SearchableSpinner extends AppCompatSpinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Without an adapter there is nothing to list, so the normal spinner behaviour runs.
        if (getAdapter() == null) return super.performClick();
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < getAdapter().getCount(); i++) items.add(getAdapter().getItem(i));
        // items stays the full snapshot, while shown backs the dialog's adapter; filtering
        // rewrites shown in place so that same adapter sees the change.
        final List<Object> shown = new ArrayList<>(items);
        final ArrayAdapter<Object> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(getContext());
        search.setHint("Search");
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        content.addView(search);
        content.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(content).setNegativeButton("Close", null).create();

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The match is a case-insensitive substring: typing "lake" keeps "Lake View", and
                // an empty text matches every item and restores the full list.
                String text = s.toString().toLowerCase();
                shown.clear();
                for (Object item : items) if (item.toString().toLowerCase().contains(text)) shown.add(item);
                listAdapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // position indexes the filtered list, so it is mapped through the snapshot;
                // indexOf returns the first equal item, so duplicate labels select the earliest.
                setSelection(items.indexOf(shown.get(position)));
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true marks the click handled without opening the platform dropdown.
        return true;
    }
}
