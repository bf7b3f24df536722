/*
 * Fragment that shows one speaker, passed as a Parcelable CheckInPeopleResponse, and lists the
 * speaker's schedule themes in a RecyclerView. SpeakerThemesListAdapter receives this fragment as
 * its SendFavoriteTheme. sendRqquest turns a theme's current favourite state into a POST or DELETE
 * ScheduleFavoriteRequest, queued through RequestQueueUtil.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.brirelia.R;
import org.brirelia.activities.event.SendFavoriteTheme;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.event.fragment.adapter.SpeakerThemesListAdapter;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * A speaker of the event (argument "speaker_details_key", as EventSpeakersFragment puts it): photo, name, work,
 * about, and the talks, whose star marks them as the user's favourites.
 */
public class EventSpeakerDetails extends Fragment implements SendFavoriteTheme {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_speaker_details, container, false);
        // getArguments must not be null. A missing key gives null, which leaves the whole layout
        // unfilled.
        CheckInPeopleResponse speaker = getArguments().getParcelable("speaker_details_key");
        if (speaker != null) {
            ImageView avatar = (ImageView) view.findViewById(R.id.speakerAvatar);
            // The default avatar is set first, so it shows while Picasso loads and stays when the
            // URL is empty.
            avatar.setImageResource(R.drawable.default_avatar_big);
            if (!TextUtils.isEmpty(speaker.getAvatarUrl())) {
                // error() puts the default avatar back if the download fails.
                Picasso.with(getActivity()).load(speaker.getAvatarUrl()).error(R.drawable.default_avatar_big).into(avatar);
            }
            ((TextView) view.findViewById(R.id.speakerName)).setText(speaker.getName());
            ((TextView) view.findViewById(R.id.speakerWork)).setText(TextUtils.join(", ", nonEmpty(speaker.getPosition(), speaker.getCompany())));
            ((TextView) view.findViewById(R.id.speakerDescription)).setText(speaker.getDescription());
            RecyclerView themes = (RecyclerView) view.findViewById(R.id.speakerThemes);
            themes.setLayoutManager(new LinearLayoutManager(getActivity()));
            // A null theme list becomes an empty one, so the adapter always gets a list.
            themes.setAdapter(new SpeakerThemesListAdapter(getActivity(), speaker.getScheduleThemeList() == null
                    ? new ArrayList<ScheduleEvents>() : speaker.getScheduleThemeList(), this));
        }
        return view;
    }

    /**
     * Keeps only non-null, non-empty values in their order, so the speakerWork join puts a comma
     * only between parts that are present. Position "Lead" with company "" gives "Lead", while
     * "Lead" and "Lab" give "Lead, Lab".
     */
    private static ArrayList<String> nonEmpty(String... values) {
        ArrayList<String> result = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                result.add(value);
            }
        }
        return result;
    }

    @Override
    public void sendRqquest(ScheduleEvents theme) {
        // A theme that is already a favourite gets DELETE to unmark it, and any other theme gets
        // POST to mark it. The theme's own flag is not changed here.
        int method = theme.isFavorite() ? Request.Method.DELETE : Request.Method.POST;
        // The theme id becomes the URL's session id. The null listeners mean neither the response
        // nor any error is handled here.
        RequestQueueUtil.addRequest(getActivity(), new ScheduleFavoriteRequest(method, String.valueOf(theme.getId()), null, null));
    }
}
