package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import cart.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart. The catalogue and the cart screen both take it from {@link #SHARED}, so what one adds the other shows.
 */
public class ItemViewModel extends ViewModel {

    private static final ViewModelStore STORE = new ViewModelStore();

    /** The owner of the one cart of the app, for {@code new ViewModelProvider(ItemViewModel.SHARED)}. */
    public static final ViewModelStoreOwner SHARED = () -> STORE;

    private final MutableLiveData<List<CartItem>> items = new MutableLiveData<>(new ArrayList<>());

    public LiveData<List<CartItem>> getItems() {
        return items;
    }

    /**
     * Publishes a new list, so that ListAdapter.submitList sees a change.
     */
    public void addItem(CartItem item) {
        List<CartItem> list = new ArrayList<>(items.getValue());
        list.add(item);
        items.setValue(list);
    }
}
