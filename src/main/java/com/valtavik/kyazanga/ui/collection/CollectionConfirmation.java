/*
 * Shows the collection confirmation layout and nothing more; it keeps no state and reads nothing
 * from its intent.
 */
package com.valtavik.kyazanga.ui.collection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.kyazanga.R;

public final class CollectionConfirmation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_confirmation);
    }
}
