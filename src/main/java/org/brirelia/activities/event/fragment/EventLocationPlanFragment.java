/*
 * Fragment that reads one EventLocation by id from the database while building its view. It shows
 * the location's address and, when there is an image URL, loads the scheme image through Picasso.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.utils.L;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * One location of the event (argument "EVENT_LOCATION_KEY": its id): the address and the zoomable
 * scheme.
 */
public class EventLocationPlanFragment extends Fragment {

    public static final String FRAGMENT_TAG = EventLocationPlanFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_location_plan, container, false);
        EventLocation location = null;
        try {
            Dao<EventLocation, Long> dao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(EventLocation.class);
            // getArguments must not be null. A missing key reads as 0, and an id with no row makes
            // queryForId return null.
            location = dao.queryForId(getArguments().getLong("EVENT_LOCATION_KEY"));
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            // Release is in finally, so it matches getHelper even when getDao or the query fails.
            OpenHelperManager.releaseHelper();
        }
        // A null location, whether from no row or a failed query, leaves the inflated layout
        // unchanged.
        if (location != null) {
            ((TextView) view.findViewById(R.id.locationAddress)).setText(location.getAddress());
            // A null or empty image URL skips Picasso, so the plan view keeps what the layout
            // gives it.
            if (!TextUtils.isEmpty(location.getImage())) {
                // Picasso loads the image asynchronously and sets it on the plan view when it
                // arrives.
                Picasso.with(getActivity()).load(location.getImage()).into((ImageView) view.findViewById(R.id.locationPlan));
            }
        }
        return view;
    }
}
