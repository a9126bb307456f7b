/*
 * Shows the result of a saved collection from the two strings that CollectionCreateActivity
 * passes: the submitted payload as collection and the full server reply as data. The member name
 * and running totals come from the reply's data object. The product, unit price, quantity and line
 * total come from the payload.
 */
package com.valtavik.kyazanga.ui.collection;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.kyazanga.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollectionDetail extends AppCompatActivity {

    private final String tag = CollectionDetail.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);
        Log.e(tag, "Collection " + getIntent().getStringExtra("collection"));
        Log.e(tag, "Collection " + getIntent().getStringExtra("data"));
        try {
            JSONObject collection = new JSONObject(getIntent().getStringExtra("collection"));
            JSONObject response = new JSONObject(getIntent().getStringExtra("data"));
            // Android's getString turns a nested object into its JSON text, so data parses whether
            // the server sent it as an object or as an encoded string.
            JSONObject data = new JSONObject(response.getString("data"));
            // Every value is read before any view is filled. A single missing key throws, which
            // skips every setText and leaves the layout's own text in place.
            String memberName = data.getString("member_name");
            String totalQty = data.getString("total_collection_quantity");
            String totalAmt = data.getString("total_collection_amount");
            String totalCollection = data.getString("total_collection_count");
            String memberId = collection.getString("member");
            String phoneNumber = collection.getString("phone_number");
            Object product = collection.get("product");
            Object productName = collection.get("product_name");
            Object quantity = collection.get("quantity");
            Object unitPrice = collection.get("unit_price");
            Object totalPrice = collection.get("total_price");

            TextView member = findViewById(R.id.txvMemberName);
            TextView productContainer = findViewById(R.id.txvProduct);
            TextView unitPriceView = findViewById(R.id.txvUnitPrice);
            TextView collectedView = findViewById(R.id.txvCollected);
            TextView totalAmount = findViewById(R.id.txvTotalAmount);
            TextView txvTotalNumberCollection = findViewById(R.id.txvTotalNumberCollection);
            TextView totalCollectionAmount = findViewById(R.id.totalCollectionAmount);
            Log.e(tag, "Name: {" + memberName + "}, Phone Number: {" + phoneNumber + "}");

            member.setText(memberName);
            // Payload values are read as plain objects and shown through toString, so the strings
            // CollectionCreateActivity sent appear as typed.
            productContainer.setText(productName.toString());
            unitPriceView.setText(unitPrice.toString());
            collectedView.setText(quantity.toString());
            totalAmount.setText(totalPrice.toString());
            txvTotalNumberCollection.setText(totalCollection);
            totalCollectionAmount.setText(totalAmt);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
