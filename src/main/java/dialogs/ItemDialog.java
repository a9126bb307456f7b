/*
 * Each show builds a new dialog around a digits-only field prefilled with 1. Confirming turns the
 * item's id into text, parses its price as a float and the field as an int, and adds the resulting
 * CartItem to the view model; cancelling adds nothing.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import app.farm.Item2;
import cart.CartItem;
import unnamed.ItemViewModel;

/**
 * Shows a catalogue item, asks how many, and puts them in the cart.
 */
public class ItemDialog {

    private final Context context;
    private final ItemViewModel viewModel;

    public ItemDialog(Context context, ItemViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    public void show(Item2 item) {
        EditText quantity = new EditText(context);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setText("1");
        new AlertDialog.Builder(context)
                .setTitle(item.getName())
                .setMessage("Price: " + item.getPrice() + " UGX\nQuantity:")
                .setView(quantity)
                .setPositiveButton("Add to cart", (dialog, which) -> {
                    String text = quantity.getText().toString();
                    // An emptied field closes the dialog without adding anything; 0 passes this
                    // check and is added as quantity 0.
                    if (!text.isEmpty()) {
                        viewModel.addItem(new CartItem(String.valueOf(item.getId()), item.getName(),
                                Float.parseFloat(item.getPrice()), Integer.parseInt(text)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
