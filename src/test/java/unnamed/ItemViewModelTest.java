/*
 * Robolectric test that two ItemViewModels taken from ItemViewModel.SHARED share one cart, so an
 * item added through one appears in the other's LiveData as a new list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import androidx.lifecycle.ViewModelProvider;

import cart.CartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemViewModelTest {

    @Test
    public void whatTheCatalogueAddsShowsInTheCart() {
        // each screen takes the cart as ItemList and ShoppingCartActivity do
        ItemViewModel catalogue = new ViewModelProvider(ItemViewModel.SHARED).get(ItemViewModel.class);
        ItemViewModel cart = new ViewModelProvider(ItemViewModel.SHARED).get(ItemViewModel.class);
        List<List<CartItem>> seen = new ArrayList<>();
        // observeForever delivers the current list at once, so seen.get(0) is the cart before the
        // add; counting from it lets the test pass on a non-empty cart.
        cart.getItems().observeForever(seen::add);
        int before = seen.get(0).size();

        catalogue.addItem(new CartItem("33", "Maize seed", 6600f, 2));

        List<CartItem> shown = seen.get(seen.size() - 1);
        assertEquals(before + 1, shown.size());
        assertEquals(6600f, shown.get(before).getPrice(), 0f);
        // The add must publish a new list object rather than change the one already delivered.
        assertNotSame(seen.get(0), shown);
    }
}
