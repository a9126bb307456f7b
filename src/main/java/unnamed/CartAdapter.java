/*
 * Lists the cart through ListAdapter: each submitted list is diffed against the last with
 * SAME_INSTANCE. Each row shows the item's name, and its quantity and price joined by " x ".
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import cart.CartItem;
import com.valtavik.kyazanga.R;

/**
 * Shows the items of the cart.
 */
public class CartAdapter extends ListAdapter<CartItem, CartAdapter.CartViewHolder> {

    /** Cart items do not change once made, so one instance is one unchanged row. */
    private static final DiffUtil.ItemCallback<CartItem> SAME_INSTANCE = new DiffUtil.ItemCallback<CartItem>() {
        @Override
        public boolean areItemsTheSame(CartItem oldItem, CartItem newItem) {
            // Identity, not equality: two separately added items with the same values are
            // different rows.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(CartItem oldItem, CartItem newItem) {
            // A row kept from the old list is never rebound, since its instance cannot have
            // changed.
            return true;
        }
    };

    public CartAdapter() {
        super(SAME_INSTANCE);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_row, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        CartItem item = getItem(position);
        holder.nameText.setText(item.getName());
        holder.quantityText.setText(item.getQuantity() + " x " + item.getPrice());
    }

    public static class CartViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView quantityText;

        public CartViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, not on every bind.
            nameText = view.findViewById(R.id.txtItemName);
            quantityText = view.findViewById(R.id.txtQuantity);
        }
    }
}
