/*
 * Shows Order records in order_row rows: member name, order number, amount with a currency suffix,
 * and status. A text filter narrows the rows by member name or order number. The constructor keeps
 * the given list as the shown list `orders` and as the full list `allOrders` that the filter
 * searches; publishResults swaps the shown list and redraws. Only the detail text in each row is
 * clickable, and it passes the order at that position in the shown list to the listener.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> implements Filterable {

    private static final String TAG = OrderAdapter.class.getSimpleName();
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder drawableBuilder = TextDrawable.builder().beginConfig().withBorder(2).endConfig().round();

    Context context;
    List<Order> orders;
    OrderFilter filter;
    Helper helper;

    private OnOrderClickListener listener;
    private List<Order> allOrders;
    private List<Integer> selectedIds;

    public OrderAdapter(Context context, List<Order> orders, OnOrderClickListener listener){

        this.context = context;
        this.orders = orders;
        this.helper = helper;
        this.listener = listener;

        // Both fields start as the same list object until a filter publishes a new one.
        allOrders = orders;
        selectedIds = new ArrayList<>();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_row, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {

        // Position indexes the shown list, which may be a filtered subset of allOrders.
        final Order order = orders.get(position);


        holder.memberText.setText(order.getMemberName());
        holder.orderNumberText.setText(order.getOrderNumber());
        // The amount is turned into text by string concatenation, so an amount of 15000 shows
        // "15000 UGX".
        holder.amountText.setText(order.getAmount() + " UGX");
        holder.statusText.setText(order.getStatus());
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a filter only matching orders are laid out.
        return orders.size();
    }

    public interface OnOrderClickListener {
        public void onOrderClick(Order order);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView memberText;
        TextView orderNumberText;
        TextView amountText;
        TextView statusText;
        TextView detailText;

        public OrderViewHolder(View view) {
            super(view);

            memberText = view.findViewById(R.id.txtMember);
            orderNumberText = view.findViewById(R.id.txtOrderNumber);
            amountText = view.findViewById(R.id.txtAmount);
            statusText = view.findViewById(R.id.txtStatus);
            detailText = view.findViewById(R.id.txtViewDetail);

            // The listener is attached to the detail text only, so taps elsewhere in the row do
            // nothing.
            detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is read from the current shown list at tap time, so a filtered row
                    // reports the filtered order.
                    listener.onOrderClick( getOuter().orders.get( getAdapterPosition() ) );
                }
            });

        }
        final OrderAdapter getOuter() {
            return OrderAdapter.this;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later query.
        if(filter == null) filter = new OrderFilter();
        return filter;
    }

    class OrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty query skips the scan and restores the full list.
            if(constraint != null && constraint.length() > 0) {

                constraint = constraint.toString().toUpperCase();

                List<Order> filteredOrders = new ArrayList<>();
                // The scan always starts from allOrders, so a shorter query widens the result
                // again.
                for(int i = 0; i < allOrders.size(); i++) {
                    Order order = allOrders.get(i);
                    // Member name and order number must be non-null. Example: query "ord" becomes
                    // "ORD" and matches order number "Ord-12", whose upper-cased form is "ORD-12".
                    if(order.getMemberName().toUpperCase().contains(constraint) || order.getOrderNumber().toUpperCase().contains(constraint)) {
                        filteredOrders.add(order);

                    }
                }
                result.count = filteredOrders.size();
                result.values = filteredOrders;
            } else {
                result.count = allOrders.size();
                // The full list itself is returned, so clearing the query makes `orders` and
                // `allOrders` the same object again.
                result.values = allOrders;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering only stores a List<Order> in values.
            orders = (List<Order>)results.values;
            notifyDataSetChanged();
        }
    }
}
