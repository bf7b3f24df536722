/*
 * Reuses the meeting list layout as a plain text page. It hides the list, asks the MeetingProxy
 * registered in Model for the meeting whose request id came in the "position" argument, and writes
 * that meeting into the layout's empty view.
 */
package org.brirelia.activities.meeting.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Model;

/**
 * Short view of one meeting inside MyMeetingActivity: argument "position" is its request id; shows
 * the other user's name and the message.
 */
public class MyMeetingDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_meeting_fragment, container, false);
        // The layout is shared with the list tabs, so only the empty TextView is left showing
        // here.
        view.findViewById(R.id.listViewEvent).setVisibility(View.GONE);
        MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME);
        // getArguments() must carry "position", because the code reads it without a null check.
        MeetingVO meeting = proxy.getMeetingByRequestId(getArguments().getInt("position"));
        // When no meeting has that request id, the empty view keeps the text the layout gives it.
        if (meeting != null) {
            ((TextView) view.findViewById(R.id.empty)).setText(StringUtils.join(new String[]{
                    meeting.getFirstName(), meeting.getLastName(), "\n", meeting.getMessage()}, " ").trim());
        }
        return view;
    }
}
