/*
 * Shows Product records as member rows in a RecyclerView and narrows them with a text filter. The
 * constructor keeps the given list twice: as the shown list `farmers` and as the full list
 * `allFarmers` that the filter searches. Filter runs performFiltering off the UI thread and then
 * publishResults on it, which swaps `farmers` and redraws. Binding picks the row image from the
 * product's image bytes, or else a round letter tile from the barcode. A tap on a row hands the
 * product at that position in the shown list to the listener.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.farm.Product;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.valtavik.kyazanga.R;

import java.util.ArrayList;
import java.util.List;

public class FarmerAdapter extends RecyclerView.Adapter<FarmerAdapter.FarmerViewHolder> implements Filterable {

    private static final String TAG = FarmerAdapter.class.getSimpleName();
    /**
     * The MATERIAL palette picks a colour from the key's hash, so a given barcode gets the same
     * tile colour on every bind.
     */
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Configured once with a border of 2 and a round shape; each bind only calls build with a
     * letter and a colour.
     */
    private TextDrawable.IBuilder drawableBuilder = TextDrawable.builder().beginConfig().withBorder(2).endConfig().round();

    Context context;
    /**
     * The list currently on screen; after filtering it is the filtered list, so positions index
     * this list and not allFarmers.
     */
    List<Product> farmers;
    FarmerFilter filter;
    Helper helper;

    private OnFarmerClickListener listener;
    private List<Product> allFarmers;
    private List<Integer> selectedIds;

    public FarmerAdapter(Context context, List<Product> farmers, OnFarmerClickListener listener){

        this.context = context;
        this.farmers = farmers;
        this.helper = helper;
        this.listener = listener;

        // Both fields start as the same list object, so before any filter the shown list and the
        // searched list are one and the same.
        allFarmers = farmers;
        selectedIds = new ArrayList<>();
    }

    @Override
    public FarmerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_row, parent, false);
        return new FarmerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FarmerViewHolder holder, int position) {

        final Product farmer = farmers.get(position);

        Log.v(TAG, "Image " + farmer.getImage());
        // The bytes are decoded again on every bind. With no image and an empty barcode, neither
        // branch runs and the ImageView keeps whatever it showed before.
        if (farmer.getImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(farmer.getImage(), 0, farmer.getImage().length);
            holder.imageView.setImageBitmap(bitmap);
        }
        else if (farmer.getBarcode().length() > 0) {
            // Barcode must be non-null here. Example: barcode "K102" gives a tile with the letter
            // "K", coloured by the whole string "K102".
            TextDrawable drawable = drawableBuilder.build(String.valueOf(farmer.getBarcode().charAt(0)), colorGenerator.getColor(farmer.getBarcode()));
            holder.imageView.setImageDrawable(drawable);
        }
        // Title and barcode are joined by one space, so title "Ann" with barcode "K102" shows "Ann
        // K102".
        holder.nameText.setText(farmer.getTitle() + " " + farmer.getBarcode());
        holder.phoneText.setText(farmer.getPrice());
        holder.animalCountText.setText(farmer.getTags());

        // The tick and the card icon are cleared first: a filter rebinds a position's holder to
        // another product.
        holder.syncImage.setImageDrawable(null);
        holder.cardImage.setVisibility(View.GONE);
        // The green tick needs both an active product and non-null tags; either one alone leaves
        // the tick cleared.
        if(farmer.getActive()){
            if(farmer.getTags() != null) {
                holder.syncImage.setImageResource(R.drawable.green_tick);
            }
        }

        // The card icon shows only for a non-null manufacturer whose text does not contain "null"
        // anywhere.
        if(farmer.getManufacturer() != null){
            if(!farmer.getManufacturer().contains("null")){
                Log.e(TAG, farmer.getManufacturer().length() + " >>>>>>>>>>><<<<<<<<<<< " + farmer.getManufacturer());
                holder.cardImage.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public int getItemCount() {
        // Any exception from size(), such as a null shown list, is logged and the count falls back
        // to 0.
        try {
            return farmers.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    public interface OnFarmerClickListener {
        public void onFarmerClick(Product farmer);
    }


    public class FarmerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;
        TextView nameText;
        TextView phoneText;
        TextView animalCountText;
        ImageView syncImage;
        ImageView cardImage;
        LinearLayout wrapLayout;

        public FarmerViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.circleViewCo);
            checkBox = view.findViewById(R.id.checkBoxFarmer);
            nameText = view.findViewById(R.id.txtMemberName);
            phoneText = view.findViewById(R.id.txtPhoneNumber);
            animalCountText = view.findViewById(R.id.txtAnimalcount);
            syncImage = view.findViewById(R.id.imageViewSync);
            cardImage = view.findViewById(R.id.imgVCard);
            wrapLayout = view.findViewById(R.id.memberWrap);

            // The product is looked up at tap time in the adapter's current shown list, so after
            // filtering the listener gets the filtered item.
            wrapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFarmerClick( getOuter().farmers.get( getAdapterPosition() ) );
                }
            });

        }
        /**
         * Gives the click handler the enclosing adapter, so it reads the current `farmers` field
         * rather than the list from when the holder was built.
         */
        final FarmerAdapter getOuter() {
            return FarmerAdapter.this;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later query.
        if(filter == null) filter = new FarmerFilter();
        return filter;
    }

    class FarmerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty query skips the scan and restores the full list.
            if(constraint != null && constraint.length() > 0) {

                // The constraint is upper-cased, so matching is a case-insensitive substring test.
                // Barcode and title must be non-null; a member without tags matches on the others.
                constraint = constraint.toString().toUpperCase();

                List<Product> filteredFarmers = new ArrayList<>();
                // The scan always runs over allFarmers, so shortening a query from "AB" to "A"
                // widens the result again.
                for(int i = 0; i < allFarmers.size(); i++) {
                    Product farmer = allFarmers.get(i);
                    // Example: query "k1" becomes "K1" and matches barcode "k102", whose
                    // upper-cased form "K102" contains it.
                    if(farmer.getBarcode().toUpperCase().contains(constraint) || farmer.getTitle().toUpperCase().contains(constraint)|| (farmer.getTags() != null && farmer.getTags().toUpperCase().contains(constraint))) {
                        filteredFarmers.add(farmer);

                    }
                }
                result.count = filteredFarmers.size();
                result.values = filteredFarmers;
            } else {
                result.count = allFarmers.size();
                // The full list itself is returned, not a copy, so after clearing the query
                // `farmers` and `allFarmers` are again the same object.
                result.values = allFarmers;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering only stores a List<Product> in values.
            farmers = (List<Product>)results.values;
            notifyDataSetChanged();
        }
    }
}
