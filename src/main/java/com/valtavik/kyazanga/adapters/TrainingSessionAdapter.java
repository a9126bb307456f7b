/*
 * Displays training sessions in a RecyclerView list and narrows them with a text filter. The
 * constructor stores one list as both the full set and the visible set. onCreateViewHolder
 * inflates a row, onBindViewHolder fills its text views from the visible list, and getItemCount
 * sizes the list from it. The nested filter builds a new visible list from the full set, swaps it
 * in and redraws. Tapping a row passes the id of the session shown there to the listener given at
 * construction.
 */
package com.valtavik.kyazanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.models.TrainingSession;
import com.valtavik.kyazanga.utils.AlertHelper;

import java.util.ArrayList;
import java.util.List;

public class TrainingSessionAdapter extends RecyclerView.Adapter<TrainingSessionAdapter.TrainingSessionViewHolder> implements Filterable {

    Context context;
    /**
     * Sessions currently shown; each filter result replaces it, and binding, counting and click
     * handling all read from it.
     */
    List<TrainingSession> visibleSessions;
    /**
     * Unfiltered source for every filter pass; starts as the same list object as visibleSessions.
     */
    private List<TrainingSession> allSessions;


    @Override
    public Filter getFilter() {

        // Created on first request, so repeated calls share one filter instance.
        if(sessionFilter == null)
            sessionFilter = new SessionFilter();

        return sessionFilter;
    }

    SessionFilter sessionFilter;

    /**
     * Receives the id of a tapped session rather than its position, so the receiver does not
     * depend on the current filter.
     */
    public interface OnSessionClickListener{
        void onSessionClick(int id);
    }

    private OnSessionClickListener listener;
    /**
     * Formats the start and end date strings for each row.
     */
    AlertHelper  dateFormatter;



    @Override
    public TrainingSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.training_session_row, parent, false);
        return new TrainingSessionViewHolder(v);

    }


    @Override
    public void onBindViewHolder(TrainingSessionViewHolder holder, int position) {

                // - get element from your dataset at this position
                // - replace the contents of the view with that element
                TrainingSession session = visibleSessions.get(position);
                // The count gets a label, so a session with 12 members reads "Members: 12".
                holder.membersText.setText("Members: " + String.valueOf(session.getMemberCount()));
                holder.trainerText.setText(session.getTrainer());
                holder.thematicText.setText(session.getThematic());
                holder.topicText.setText(session.getTopic());
                holder.startDateText.setText(dateFormatter.formatDate(session.getStartDate()));
                holder.endDateText.setText(dateFormatter.formatDate(session.getEndDate()));
    }

    @Override
    public int getItemCount() {
        return visibleSessions.size();
    }

    public TrainingSessionAdapter(Context context, List<TrainingSession> sessionList, OnSessionClickListener listener){
        this.context = context;
        this.visibleSessions = sessionList;
        this.allSessions = sessionList;
        this.listener = listener;
        this.dateFormatter = new AlertHelper(context);
    }


    class SessionFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // A null or empty constraint restores the full list instead of running the match loop.
            if(constraint != null && constraint.length() > 0) {

                // Upper-casing both the query and the fields makes the match case-insensitive:
                // "soil" becomes "SOIL" and matches a thematic of "Soil Health" through "SOIL
                // HEALTH".
                constraint = constraint.toString().toUpperCase();

                List<TrainingSession> tempSessionList = new ArrayList<>();

                for (int i = 0; i < allSessions.size(); i++) {

                    TrainingSession session = allSessions.get(i);

                    // A session is kept when its thematic or its venue contains the query as a
                    // substring, and kept sessions stay in full-list order.
                    if (session.getThematic().toUpperCase().contains(constraint) || session.getVenue().toUpperCase().contains(constraint)) {

                        tempSessionList.add(session);

                    }

                }

                filterResults.count = tempSessionList.size();
                filterResults.values = tempSessionList;

            }
            else{
                filterResults.count = allSessions.size();
                filterResults.values = allSessions;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The Filter base class runs this on the UI thread after performFiltering; the cast
            // holds because both branches store a List of sessions.
            visibleSessions = (List<TrainingSession>) results.values;

            // The whole list is redrawn because any subset of rows may have appeared or
            // disappeared.
            notifyDataSetChanged();

        }
    }






    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class TrainingSessionViewHolder extends RecyclerView.ViewHolder {

        TextView trainerText;
        TextView membersText;
        TextView thematicText;
        TextView topicText;
        TextView startDateText;
        TextView endDateText;

        LinearLayout sessionRow;



        public TrainingSessionViewHolder(View itemView) {

            super(itemView);
            trainerText = itemView.findViewById(R.id.txtTrainer);
            membersText = itemView.findViewById(R.id.txtMembers);
            thematicText = itemView.findViewById(R.id.txtThematic);
            topicText = itemView.findViewById(R.id.txtTopic);
            startDateText = itemView.findViewById(R.id.txtStartDate);
            endDateText = itemView.findViewById(R.id.txtEndDate);

            sessionRow = itemView.findViewById(R.id.llTrainingSession);

            sessionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time and looked up in the visible list, so after
                    // filtering the id comes from the session shown in that row, not the one at
                    // the same index in the full list.
                    listener.onSessionClick(getAdapter().visibleSessions.get(getAdapterPosition()).getId());
                }
            });


        }

       /**
        * Gives the anonymous click listener a reference to the enclosing adapter.
        */
       final TrainingSessionAdapter getAdapter(){
           return  TrainingSessionAdapter.this;
        }

    }
}
