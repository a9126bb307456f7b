/*
 * Carries a product variation's price, product name, product reference and id, all as strings,
 * through Android Parcels. Instances are built through CREATOR from a Parcel or filled through the
 * setters, and toString exposes the product name for text display.
 */
package com.valtavik.kyazanga.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductVariationPrice implements Parcelable {

    /**
     * Price is kept as a string, so no numeric parsing or rounding happens in this class.
     */
    private String price;
    private String product__name;
    private String id;
    private String product;


    /**
     * Returns the product name, so views that render the object as text show it rather than the
     * price or id.
     */
    @Override
    public String toString() {
        return product__name;
    }


    public static final Creator<ProductVariationPrice> CREATOR = new Creator<ProductVariationPrice>() {
        @Override
        public ProductVariationPrice createFromParcel(Parcel in) {
            return new ProductVariationPrice(in);
        }

        @Override
        public ProductVariationPrice[] newArray(int size) {
            return new ProductVariationPrice[size];
        }
    };

    /**
     * Reads price, product__name, product and id in exactly the order writeToParcel writes them;
     * swapping the order on either side would put values into the wrong fields.
     */
    protected ProductVariationPrice(Parcel parcel) {

        price = parcel.readString();
        product__name = parcel.readString();
        product = parcel.readString();
        id = parcel.readString();
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getProduct__name() {
        return product__name;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProduct__name(String product__name) {
        this.product__name = product__name;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(product__name);
        dest.writeString(product);
        dest.writeString(id);
    }
}
