/*
 * Lists Supplier records in member_row rows and narrows them with a text filter. The constructor
 * keeps the given list as the shown list `members` and as the full list `allMembers` that the
 * filter searches. publishResults swaps the shown list and redraws. The row image is downloaded
 * with Picasso from a path in the website field, or else drawn as a letter tile from the type
 * field. A tap on a row passes the member at that position in the shown list to the listener.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter2 extends RecyclerView.Adapter<MemberAdapter2.MemberViewHolder> implements Filterable {

    private static final String TAG = MemberAdapter2.class.getSimpleName();
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder drawableBuilder = TextDrawable.builder().beginConfig().withBorder(2).endConfig().round();

    Context context;
    List<Supplier> members;
    MemberFilter filter;
    Helper helper;

    private OnMemberClickListener listener;
    private List<Supplier> allMembers;
    private List<Integer> selectedIds;

    public MemberAdapter2(Context context, List<Supplier> members, OnMemberClickListener listener){

        this.context = context;
        this.members = members;
        this.helper = helper;
        this.listener = listener;

        // Both fields start as the same list object; only publishResults later points `members`
        // elsewhere.
        allMembers = members;
        selectedIds = new ArrayList<>();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_row, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {

        // Position indexes the shown list, which may be a filtered subset of allMembers.
        final Supplier member = members.get(position);


        // The image view is skipped when the layout has none, so the rest of the row still binds.
        if (holder.imageView != null) {
            // Website must be non-null; an empty value or the text "null" counts as having no
            // picture.
            if(!member.getWebsite().isEmpty() && !member.getWebsite().equals("null")) {
                // The website value is appended to the fixed prefix as it stands, with nothing
                // added between them.
                Picasso.get()
                        .load( "https://members.example" + member.getWebsite() )
                        .into(holder.imageView);
            }
            else {
                // A download the holder started for an earlier member must not land here later.
                Picasso.get().cancelRequest(holder.imageView);
                // An empty type leaves the image as it was after the cancel. Example: type "Dairy"
                // gives a tile with "D", coloured by "Dairy".
                if(member.getType().length() > 0) {
                    Log.v(TAG, "Image " + member.getWebsite());
                    TextDrawable drawable = drawableBuilder.build(String.valueOf(member.getType().charAt(0)), colorGenerator.getColor(member.getType()));
                    holder.imageView.setImageDrawable(drawable);
                }
            }
        }
        // Code and type are joined by a space, so code "M01" with type "Dairy" shows "M01 Dairy".
        holder.nameText.setText(member.getCode() + " " + member.getType());
        holder.phoneText.setText(member.getAddress());
        holder.animalCountText.setText(member.getNotes());
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a filter only matching members are laid out.
        return members.size();
    }

    public interface OnMemberClickListener {
        public void onMemberClick(Supplier member);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;
        TextView nameText;
        TextView phoneText;
        TextView animalCountText;
        LinearLayout wrapLayout;

        public MemberViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.circleViewCo);
            checkBox = view.findViewById(R.id.checkBoxFarmer);
            nameText = view.findViewById(R.id.txtMemberName);
            phoneText = view.findViewById(R.id.txtPhoneNumber);
            animalCountText = view.findViewById(R.id.txtAnimalcount);
            wrapLayout = view.findViewById(R.id.memberWrap);

            wrapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member is read from the current shown list at tap time, so a filtered
                    // row reports the filtered member.
                    listener.onMemberClick( getOuter().members.get( getAdapterPosition() ) );
                }
            });

        }
        final MemberAdapter2 getOuter() {
            return MemberAdapter2.this;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later query.
        if(filter == null) filter = new MemberFilter();
        return filter;
    }

    class MemberFilter extends Filter {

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
                    // Type, code and notes must all be non-null. Example: query "m0" becomes "M0"
                    // and matches code "m01", which upper-cases to "M01".
                    if(member.getType().toUpperCase().contains(constraint) || member.getCode().toUpperCase().contains(constraint)|| member.getNotes().toUpperCase().contains(constraint)) {
                        filteredMembers.add(member);

                    }
                }
                result.count = filteredMembers.size();
                result.values = filteredMembers;
            } else {
                result.count = allMembers.size();
                // The full list itself is returned, so clearing the query makes `members` and
                // `allMembers` the same object again.
                result.values = allMembers;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering only stores a List<Supplier> in values.
            members = (List<Supplier>)results.values;
            notifyDataSetChanged();
        }
    }
}
