/*
 * Builds its dialog entirely in code: a SearchView above a ListView inside a vertical
 * LinearLayout. Typing filters an ArrayAdapter over a copy of the items. A tap maps the filtered
 * row back to its index in the original list before calling the listener. The title, button text
 * and listener are read once in onCreateDialog, so they must be set before the dialog is shown.
 */
package com.app.SearchableSpinner;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;

/**
 * The list that SearchableSpinner opens: a search box over the spinner's items; a tap on an item
 * reports it with its position in the full list and closes the dialog.
 */
public class SearchableListDialog extends DialogFragment implements SearchView.OnQueryTextListener {

    /**
     * Receives the tapped item and its index in the unfiltered list.
     */
    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    /**
     * Kept as passed to newInstance; the adapter works on a copy, so filtering never changes this
     * list.
     */
    private List items;
    private SearchableItem searchableItem;
    private String strTitle;
    private String strPositiveButtonText;
    private DialogInterface.OnClickListener onClickListener;
    private ArrayAdapter listAdapter;

    public static SearchableListDialog newInstance(List items) {
        SearchableListDialog dialog = new SearchableListDialog();
        dialog.items = items;
        return dialog;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this.searchableItem = searchableItem;
    }

    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public void setPositiveButton(String strPositiveButton) {
        strPositiveButtonText = strPositiveButton;
    }

    public void setPositiveButton(String strPositiveButton, DialogInterface.OnClickListener onClickListener) {
        strPositiveButtonText = strPositiveButton;
        this.onClickListener = onClickListener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        SearchView searchView = new SearchView(getActivity());
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        ListView listView = new ListView(getActivity());
        // The adapter gets a copy because its filter replaces the rows it shows, while items must
        // stay whole for the index lookup below.
        listAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new java.util.ArrayList(items));
        listView.setAdapter(listAdapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list; indexOf maps it back. For example, if
                // the third item is the only match, it sits at row 0 and is reported as 2. With
                // duplicates, the first equal item's index is reported.
                Object item = listAdapter.getItem(position);
                searchableItem.onSearchableItemClicked(item, items.indexOf(item));
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchView);
        layout.addView(listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        // Defaults when the setters were not called: the title Select Item, and a CLOSE button
        // whose null listener just closes the dialog.
        builder.setTitle(strTitle == null ? "Select Item" : strTitle);
        builder.setPositiveButton(strPositiveButtonText == null ? "CLOSE" : strPositiveButtonText, onClickListener);
        return builder.create();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // false leaves the submit to the SearchView itself; filtering has already happened as the
        // text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // ArrayAdapter's filter runs asynchronously and keeps items whose lower-cased toString
        // starts with the text or has a word starting with it; returning true marks the change as
        // handled.
        listAdapter.getFilter().filter(newText);
        return true;
    }
}
