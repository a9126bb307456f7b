/*
 * Shows OrderItem lines in order_item_row rows with name, unit price, total price and quantity,
 * straight from the list it is given, with no copy and no filter. When the context class is named
 * OrderCreateActivity, each row's cancel image is made visible. Tapping the cancel image removes
 * that item from the list and tells RecyclerView which rows moved.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.OrderItem;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder> {

    private static final String TAG = MemberAdapter2.class.getSimpleName();
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    Context context;
    List<OrderItem> items;

    public OrderItemAdapter(Context context, List<OrderItem> items){

        this.context = context;
        // The list is kept by reference, so removeItem also changes the caller's list.
        this.items = items;
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item_row, parent, false);
        return new OrderItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, int position) {

        final OrderItem item = items.get(position);

        holder.itemText.setText(item.getName());
        holder.unitPriceText.setText(item.getUnitPrice());
        holder.totalPriceText.setText(item.getPrice());
        holder.quantityText.setText(item.getQuantity());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OrderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemText;
        TextView unitPriceText;
        TextView quantityText;
        TextView totalPriceText;
        ImageView cancelImage;


        public OrderItemViewHolder(View view) {
            super(view);


            itemText = view.findViewById(R.id.txtItem);
            unitPriceText = view.findViewById(R.id.txtUnitPrice);
            quantityText = view.findViewById(R.id.txtQuantity);
            totalPriceText = view.findViewById(R.id.txtTotalPrice);
            cancelImage = view.findViewById(R.id.imgCancel);

            // Only this branch changes the cancel image; elsewhere it keeps the visibility the
            // layout gives it.
            if(context.getClass().getSimpleName().equals("OrderCreateActivity")){
                cancelImage.setVisibility(View.VISIBLE);
            }

            cancelImage.setOnClickListener(this);
            // Row taps also reach onClick, which acts only when the tapped view is the cancel
            // image.
            view.setOnClickListener(this);

        }

        /**
         * notifyItemRemoved lets RecyclerView animate the removed row, and notifyItemRangeChanged
         * rebinds the rows after it. Example: with 5 items, removing position 1 leaves 4, so the
         * range starts at 1 with a count of 4.
         */
        public void removeItem(int position) {
            items.remove(position);
            OrderItemAdapter.this.notifyItemRemoved(position);
            OrderItemAdapter.this.notifyItemRangeChanged(position, items.size());
        }

        @Override
        public void onClick(View view) {

            // A second tap before the removed row leaves the list has no position: it is ignored.
            if (view.equals(cancelImage) && getAdapterPosition() != RecyclerView.NO_POSITION) {
                removeItem(getAdapterPosition());
            }
        }

    }

}
