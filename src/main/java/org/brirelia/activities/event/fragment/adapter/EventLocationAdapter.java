/*
 * Binds a list of event locations to RecyclerView rows that show the address, and reports a tapped
 * row's location to the OnItemClick given at construction. The adapter holds the list by
 * reference, so after the list changes this adapter must be notified before the rows follow.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.EventLocation;

/**
 * The locations of an event by address; a tap goes to OnItemClick.
 */
public class EventLocationAdapter extends RecyclerView.Adapter<EventLocationAdapter.LocationViewHolder> {

    private final List<EventLocation> mLocations;
    private final OnItemClick mOnItemClick;

    public EventLocationAdapter(List<EventLocation> locations, OnItemClick onItemClick) {
        mLocations = locations;
        mOnItemClick = onItemClick;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_location, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        final EventLocation location = mLocations.get(position);
        holder.name.setText(location.getAddress());
        // Each bind sets a new listener that captures the location now at this position, so a
        // recycled row never reports the item it showed before. The listener is called without a
        // null check, so the adapter needs a non-null OnItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClick.itemClick(location);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        LocationViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.locationName);
        }
    }

    public interface OnItemClick {
        void itemClick(EventLocation eventLocation);
    }
}
