package org.brirelia.activities.meeting.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.brirelia.R;

/**
 * The "from QR" tab of my meetings. Meetings don't record whether they came from a scanned QR code,
 * so the tab has no rows to list and shows its empty view.
 */
public class FromQrMeetingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_meeting_fragment, container, false);
        ((ListView) view.findViewById(R.id.listViewEvent)).setEmptyView(view.findViewById(R.id.empty));
        return view;
    }
}
