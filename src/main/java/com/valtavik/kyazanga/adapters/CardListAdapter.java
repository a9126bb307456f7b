/*
 * Backs a ListView with CardNumber rows, one plain text line per card showing its number.
 * updateCards swaps the whole list and asks the view to redraw, and getView reuses row views when
 * it can.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.farm.CardNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the card numbers read on this device in a ListView.
 */
public class CardListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied. Only updateCards turns a null list into an empty one; the
     * constructor stores whatever it is given.
     */
    List<CardNumber> cards;

    public CardListAdapter(Context context, List<CardNumber> cards) {
        this.context = context;
        this.cards = cards;
    }

    /**
     * Shows these cards instead; null shows none.
     */
    public void updateCards(List<CardNumber> cards) {
        this.cards = cards != null ? cards : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardNumber getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a card's id changes when updateCards brings a
        // different list or order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is what lets the cast below work
            // on both new and recycled views.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getNumber());
        return convertView;
    }
}
