/*
 * Shows the cart held in the ItemViewModel that ItemList's item dialog adds to, together with a
 * running total. Each time the view model's item LiveData emits, the list is handed to the
 * CartAdapter and the total is recomputed from that same list.
 */
package com.valtavik.kyazanga.ui.order.offline;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavik.kyazanga.R;

import java.util.List;

import unnamed.CartAdapter;
import unnamed.ItemViewModel;

import cart.CartItem;

public final class ShoppingCartActivity extends AppCompatActivity {

    private ItemViewModel viewModel;
    private CartAdapter adapter;
    private RecyclerView recyclerView;
    private TextView totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        Button checkout = findViewById(R.id.btnCheckout);
        recyclerView = findViewById(R.id.recyclerView);
        totalPrice = findViewById(R.id.tvTotalPrice);


        // The cart view model is the one ItemList adds to.
        viewModel = new ViewModelProvider(ItemViewModel.SHARED).get(ItemViewModel.class);
        adapter = new CartAdapter();

        setupRecyclerView();
        // Observing with this activity as owner delivers updates only while it is at least started
        // and stops them when it is destroyed.
        viewModel.getItems().observe(this, items -> {
            Log.e("EER",items.toString());
            adapter.submitList(items);
            updateTotal(items);
        });

        checkout.setOnClickListener(v -> {
        });
    }

    private void setupRecyclerView() {
        // Set LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Set the adapter
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sums price times quantity in double; for example, price 3 with quantity 2 plus price 5 with
     * quantity 1 gives 11.0, and an empty cart gives 0.0.
     */
    private void updateTotal(List<CartItem> items) {
        double total = 0;
        for (CartItem item : items) {
            total += (double) item.getPrice() * item.getQuantity();
        }
        totalPrice.setText(getString(R.string.total_price, total));
    }


}
