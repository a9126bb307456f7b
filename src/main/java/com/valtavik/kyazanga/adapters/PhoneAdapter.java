package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The suggestions of the phone number field; it starts empty.
 */
public class PhoneAdapter extends ArrayAdapter<String> {

    public PhoneAdapter(Context context, int resource) {
        super(context, resource);
    }
}
