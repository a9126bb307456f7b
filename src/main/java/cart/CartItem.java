package cart;

/**
 * An item in the cart: the catalogue item's id and name, its unit price and the quantity asked for.
 */
public class CartItem {

    private final String id;
    private final String name;
    private final float price;
    private final int quantity;

    public CartItem(String id, String name, float price, int quantity) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return "CartItem{id=" + id + ", name=" + name + ", price=" + price + ", quantity=" + quantity + "}";
    }
}
