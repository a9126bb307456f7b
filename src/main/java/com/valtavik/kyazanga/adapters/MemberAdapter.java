package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Buyer;

import java.util.ArrayList;

/**
 * Shows the attendees of a training. It works on the very list it is given, so the screen's own edits of that
 * list show after notifyDataSetChanged. An attendee is kept in a Buyer: district holds the first name,
 * displayName the surname, village the member id and county the phone number.
 */
public class MemberAdapter extends ArrayAdapter<Buyer> {

    public MemberAdapter(Context context, ArrayList<Buyer> members) {
        super(context, 0, members);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attendee_row, parent, false);
        }
        Buyer member = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtMemberName)).setText(member.getDistrict() + " " + member.getDisplayName());
        ((TextView) convertView.findViewById(R.id.txtMemberId)).setText(member.getVillage());
        ((TextView) convertView.findViewById(R.id.txtPhoneNumber)).setText(member.getCounty());
        return convertView;
    }
}
