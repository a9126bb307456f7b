/*
 * Keeps the item names and their picked flags in two arrays of equal length, indexed alike;
 * setItems replaces both and clears every pick. performClick opens a check-box dialog over these
 * arrays, and onClick records each toggle. Every change rewrites the adapter's single entry with
 * the picked names, which is what the spinner shows.
 */
package com.valtavik.kyazanga.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that picks several of its items: a tap opens a list of check boxes, and the spinner shows the picked
 * items joined by commas.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Empty until setItems, so the dialog and the joined text work beforehand and show nothing.
     */
    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private final ArrayAdapter<String> adapter;

    public MultiSelectionSpinner(Context context) {
        this(context, null);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which indexes items and selected alike, as the dialog lists the items in order.
        selected[which] = isChecked;
        showSelection();
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Returning true without calling super.performClick keeps the default drop-down from
        // opening.
        return true;
    }

    public void setItems(List<String> items) {
        this.items = items.toArray(new String[0]);
        selected = new boolean[this.items.length];
        showSelection();
    }

    /**
     * Picks the items named in the list, and only those.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < items.length; i++) {
            // Names not among the items are ignored: for items [Maize, Beans] and selection
            // [Beans, Rice] the flags become [false, true] and the spinner shows Beans.
            selected[i] = selection.contains(items[i]);
        }
        showSelection();
    }

    public String getSelectedItemsAsString() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selected[i]) {
                names.add(items[i]);
            }
        }
        // No picks give an empty string, shown as an empty row.
        return String.join(", ", names);
    }

    private void showSelection() {
        adapter.clear();
        adapter.add(getSelectedItemsAsString());
    }
}
