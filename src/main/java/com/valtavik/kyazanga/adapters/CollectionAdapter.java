/*
 * Binds produce collections, held as Member objects, to collection_row rows in a RecyclerView.
 * onCreateViewHolder inflates a row and caches its five TextViews in a CollectionViewHolder.
 * onBindViewHolder then fills those views from the Member at that position, using the field
 * mapping in the class comment. The list is held by reference, so changes to it show only after
 * the owner notifies the adapter.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Member;

import java.util.List;

/**
 * Shows produce collections. The list screens keep a collection in a Member: name holds the date, parish the
 * farmer, notes the product, region the quantity, title the unit price, description the total and email the
 * reference.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

    Context context;
    /**
     * Shared with the caller, not copied; getItemCount and onBindViewHolder read it directly on
     * each call.
     */
    List<Member> collections;

    public CollectionAdapter(Context context, List<Member> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collection_row, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        Member collection = collections.get(position);
        holder.farmerText.setText(collection.getParish());
        // Builds the product line from product, quantity and unit price. For example, notes
        // "Coffee", region "50" and title "3000" give "Coffee: 50 x 3000".
        holder.productText.setText(collection.getNotes() + ": " + collection.getRegion() + " x " + collection.getTitle());
        // The total gets the currency suffix, so a description of "150000" shows as "150000 UGX".
        holder.totalText.setText(collection.getDescription() + " UGX");
        holder.dateText.setText(collection.getName());
        holder.referenceText.setText(collection.getEmail());
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only has to set text.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        TextView farmerText;
        TextView productText;
        TextView totalText;
        TextView dateText;
        TextView referenceText;

        public CollectionViewHolder(View view) {
            super(view);
            farmerText = view.findViewById(R.id.txtFarmer);
            productText = view.findViewById(R.id.txtProduct);
            totalText = view.findViewById(R.id.txtTotal);
            dateText = view.findViewById(R.id.txtDate);
            referenceText = view.findViewById(R.id.txtReference);
        }
    }
}
