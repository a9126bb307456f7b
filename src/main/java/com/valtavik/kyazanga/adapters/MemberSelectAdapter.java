/*
 * Lists Supplier records whose rows can be chosen by tap, and keeps the chosen ones as a list of
 * their notes values. The listener gets that list after every bind and every tap. The row layout
 * depends on the class name of the context: on the MemberList screen rows use member_row with an
 * image, elsewhere member_row_other with a checkbox. A text filter swaps the shown list `members`
 * while the full list `allMembers` stays as the search base. selectedIds is kept across filtering,
 * so members hidden by a filter stay selected.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.Supplier;
import com.valtavik.kyazanga.ui.member.MemberList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MemberSelectAdapter extends RecyclerView.Adapter<MemberSelectAdapter.SelectableMemberViewHolder> implements Filterable {

    private static final String TAG = MemberSelectAdapter.class.getSimpleName();
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder drawableBuilder = TextDrawable.builder().beginConfig().withBorder(2).endConfig().round();

    Context context;
    List<Supplier> members;
    SelectableMemberFilter filter;
    Helper helper;
    /**
     * When true, each row that binds is marked selected and its notes added, whatever was chosen
     * before.
     */
    boolean selectable;
    private OnSelectionChangedListener listener;
    private List<Supplier> allMembers;
    /**
     * Holds notes values, not positions or ids, so two members with equal notes share one
     * selection. Adds check contains first, so a value appears at most once.
     */
    private ArrayList<String> selectedIds;

    public MemberSelectAdapter(Context context, List<Supplier> members, OnSelectionChangedListener listener, boolean selectable){

        this.context = context;
        this.members = members;
        this.helper = helper;
        this.listener = listener;

        // Both fields start as the same list object until a filter publishes a new one.
        allMembers = members;
        selectedIds = new ArrayList<>();
        this.selectable = selectable;
    }

    @Override
    public SelectableMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The member list screen uses the plain row, other screens the selectable one
        if(context.getClass().getSimpleName().equals(MemberList.class.getSimpleName())) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.member_row, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.member_row_other, parent, false);
        }
        return new SelectableMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectableMemberViewHolder holder, int position) {

        final Supplier member = members.get(position);


        if (holder.imageView != null) {
            // Website must be non-null; an empty value or the text "null" means no picture.
            if(!member.getWebsite().isEmpty() && !member.getWebsite().equals("null")) {
                Picasso.get()
                        .load( "https://members.example/" + member.getWebsite() )
                        .into(holder.imageView);
            }
            else {
                Log.v(TAG, "Image " + member.getWebsite());
                // No length check on this path, so type must be non-empty when there is no
                // picture. Example: type "Dairy" gives a "D" tile.
                TextDrawable drawable = drawableBuilder.build(String.valueOf(member.getType().charAt(0)), colorGenerator.getColor(member.getType()));
                holder.imageView.setImageDrawable(drawable);
            }
        }
        // Code and type are joined by a space, e.g. "M01 Dairy".
        holder.nameText.setText(member.getCode() + " " + member.getType());
        holder.phoneText.setText(member.getAddress());
        holder.animalCountText.setText(member.getNotes());
        // member_row (the MemberList screen) has neither txtShares nor the checkbox.
        if (holder.sharesText != null) holder.sharesText.setText(member.getPhone());

        // A row the user chose stays chosen when it binds again.
        if(selectable || selectedIds.contains(member.getNotes())){
            holder.wrapLayout.setBackgroundColor(Color.parseColor("#cdf3b7"));
            if (holder.checkBox != null) holder.checkBox.setChecked(true);
            // The contains check keeps a row that binds again from adding its notes twice.
            if (!selectedIds.contains(member.getNotes())) selectedIds.add(member.getNotes());
            Log.v("SFRA", "Farmer ids Add" + selectedIds.toString());
        }else{
            holder.wrapLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            if (holder.checkBox != null) holder.checkBox.setChecked(false);
            if(selectedIds.size() > 0) {
                // remove drops the first equal notes value and does nothing if it is absent.
                selectedIds.remove(member.getNotes());
            }
            Log.v("SFRA", "Farmer ids Remove" + selectedIds.toString());
        }
        // Runs on every bind, so scrolling reports the same selection again. The listener gets the
        // adapter's own list object, which later taps change.
        listener.onSelectionChanged(selectedIds);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    public interface OnSelectionChangedListener {
        public void onSelectionChanged(ArrayList<String> selectedIds);
    }

    public class SelectableMemberViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;
        TextView nameText;
        TextView phoneText;
        TextView animalCountText;
        TextView sharesText;
        LinearLayout wrapLayout;

        public SelectableMemberViewHolder(View view) {
            super(view);

            // Only one of imageView and checkBox is looked up, the other stays null; the null
            // checks in bind and in the tap handler rely on this.
            if(context.getClass().getSimpleName().equals(MemberList.class.getSimpleName())) {
                imageView = view.findViewById(R.id.circleViewCo);
            }else {
                checkBox = view.findViewById(R.id.checkBoxFarmer);
                checkBox.setChecked(false);
            }
            nameText = view.findViewById(R.id.txtMemberName);
            phoneText = view.findViewById(R.id.txtPhoneNumber);
            animalCountText = view.findViewById(R.id.txtAnimalcount);
            // Stays null when the layout has no txtShares view.
            sharesText = view.findViewById(R.id.txtShares);
            wrapLayout = view.findViewById(R.id.memberWrap);

            wrapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whether the member is already selected decides whether a tap selects or
                    // deselects. The background colour and the checkbox (if any) follow it.
                    if(!selectedIds.contains(getOuter().members.get(getAdapterPosition()).getNotes())) {
                        wrapLayout.setBackgroundColor(Color.parseColor("#cdf3b7"));
                        if (checkBox != null) checkBox.setChecked(true);
                        selectedIds.add(getOuter().members.get(getAdapterPosition()).getNotes());
                        Log.v("SFRA", "Farmer ids Add" + getAdapterPosition());
                    }else{
                        wrapLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        if (checkBox != null) checkBox.setChecked(false);
                        selectedIds.remove(getOuter().members.get(getAdapterPosition()).getNotes());
                        Log.v("SFRA", "Farmer ids Remove" + selectedIds.toString());
                    }
                    // The listener is called after both a select and a deselect, with the list
                    // already updated.
                    listener.onSelectionChanged(selectedIds);
                    Log.v("SFRA", "Farmer ids Selected" + selectedIds.toString());
                }
            });
        }
        final MemberSelectAdapter getOuter() {
            return MemberSelectAdapter.this;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later query.
        if(filter == null) filter = new SelectableMemberFilter();
        return filter;
    }

    class SelectableMemberFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.length() > 0) {

                constraint = constraint.toString().toUpperCase();

                List<Supplier> filteredMembers = new ArrayList<>();
                // The scan always starts from allMembers, so a shorter query widens the result
                // again.
                for(int i = 0; i < allMembers.size(); i++) {
                    Supplier member = allMembers.get(i);
                    // Type, code and notes must all be non-null. Example: query "n7" becomes "N7"
                    // and matches notes "n7".
                    if(member.getType().toUpperCase().contains(constraint) || member.getCode().toUpperCase().contains(constraint)|| member.getNotes().toUpperCase().contains(constraint)) {
                        filteredMembers.add(member);
                    }
                }
                result.count = filteredMembers.size();
                result.values = filteredMembers;
            } else {
                result.count = allMembers.size();
                // The full list itself is returned, so clearing the query restores the original
                // list object.
                result.values = allMembers;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rows that bind again after the swap take their marking from selectedIds or from the
            // selectable flag.
            members = (List<Supplier>)results.values;
            notifyDataSetChanged();
        }
    }
}
