/*
 * Lists Item2 catalogue entries in item_row rows that show the name and price, and reports a
 * tapped row's Item2 to the listener given at construction. Each ViewHolder installs its click
 * handler once, when it is created. On a tap the handler looks up the item by the holder's current
 * adapter position, so it still picks the right item after the row is rebound to another position.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.farm.Item2;
import com.valtavik.kyazanga.R;

import java.util.List;

/**
 * Shows the items of the offline catalogue; a tap on a row goes to the listener.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    Context context;
    List<Item2> items;
    /**
     * Called from every row's click handler; the constructor stores it as given.
     */
    private OnItemClickListener listener;

    public ItemAdapter(Context context, List<Item2> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Item2 item = items.get(position);
        holder.nameText.setText(item.getName());
        // Appends the currency to the price, so 2500 shows as "2500 UGX".
        holder.priceText.setText(item.getPrice() + " UGX");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Item2 item);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView priceText;

        public ItemViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtItemName);
            priceText = view.findViewById(R.id.txtItemPrice);
            // The position is read at tap time rather than captured here, because one holder is
            // reused for many positions.
            view.setOnClickListener(v -> listener.onItemClick(items.get(getAdapterPosition())));
        }
    }
}
