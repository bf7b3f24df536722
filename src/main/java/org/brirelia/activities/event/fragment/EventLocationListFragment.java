/*
 * Fragment whose whole view is a RecyclerView listing the EventLocation rows whose event_id
 * matches the open event's id. The rows are read on the main thread while the view is built. Taps
 * go to the host activity through EventLocationAdapter.OnItemClick.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.adapter.EventLocationAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * The stored locations of the open event; a tap goes to the host activity, which opens the plan.
 */
public class EventLocationListFragment extends Fragment {

    public static final String FRAGMENT_TAG = EventLocationListFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_event_locations, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list starts empty, so the adapter gets a list even with no open event or a failed
        // query.
        List<EventLocation> locations = new ArrayList<>();
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        try {
            if (event != null) {
                // The query filters on event_id equal to the open event's id.
                locations = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(EventLocation.class)
                        .queryBuilder().where().eq("event_id", event.getEventId()).query();
            }
        } catch (SQLException e) {
            // On a failed query the list stays empty, and the error is only logged.
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // The cast requires the host activity to implement OnItemClick, or it throws
        // ClassCastException while the view is created.
        list.setAdapter(new EventLocationAdapter(locations, (EventLocationAdapter.OnItemClick) getActivity()));
        return list;
    }
}
