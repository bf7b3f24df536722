/*
 * Shows the top three answers of one poll, ranked by likes. getInstance stores the poll id in the
 * arguments. onCreate reads it back together with the open event from EventProxy, queries the
 * matching Poll through the SurveyActivity host and sorts its answers with byLike. onCreateView
 * then binds the three winner slots from that sorted list, so loading must finish before the view
 * is built. When the view is destroyed, the host is asked to show its poll list again.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;

public class SurveyResultFragment extends Fragment {

    private Poll mPoll;
    private Event mEvent;
    /**
     * Answers of the loaded poll, sorted in place, most liked first. Stays null when the host is
     * not SurveyActivity or the query throws.
     */
    private List<PollAnswer> mPollAnswerList;

    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView avatar3;
    private TextView name1;
    private TextView name2;
    private TextView name3;
    /**
     * Container of the third slot, made INVISIBLE when the poll has exactly two answers.
     */
    private RelativeLayout thirdWinnerLayout;

    private static final String POLL_ID_KEY = "POLL_ID_KEY";
    private long mPollId;

    /**
     * The poll id goes into the fragment arguments, which the system keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static SurveyResultFragment getInstance(long pollId) {
        SurveyResultFragment resultFragment = new SurveyResultFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(POLL_ID_KEY, pollId);
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The open event scopes the query below to polls of that event.
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
        mPollId = getArguments().getLong(POLL_ID_KEY);
        // Loading here, before onCreateView, is what lets initWinners read the sorted answers.
        getPoll(mEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_result, container, false);
        initViews(view);
        initWinners();
        return view;
    }

    /**
     * Slot one takes the first answer in every case; slots two and three are filled only when that
     * many answers exist. With two answers the third container is made INVISIBLE, keeping its
     * space. With one answer, slots two and three keep their layout defaults.
     */
    private void initWinners() {
        setWinnerInfo(avatar1, name1, mPollAnswerList.get(0).getImage(),
                mPollAnswerList.get(0).getName(), getLikesCount(0));
        if (mPollAnswerList.size() == 2) {
            setWinnerInfo(avatar2, name2, mPollAnswerList.get(1).getImage(),
                    mPollAnswerList.get(1).getName(), getLikesCount(1));
            thirdWinnerLayout.setVisibility(View.INVISIBLE);
        }
        if (mPollAnswerList.size() >= 3) {
            setWinnerInfo(avatar2, name2, mPollAnswerList.get(1).getImage(),
                    mPollAnswerList.get(1).getName(), getLikesCount(1));
            setWinnerInfo(avatar3, name3, mPollAnswerList.get(2).getImage(),
                    mPollAnswerList.get(2).getName(), getLikesCount(2));
        }
    }

    /**
     * Loads the avatar, then labels it with the name and likes count; an empty name leaves only
     * the parenthesis and count.
     */
    private void setWinnerInfo(ImageView avatar, TextView name,
                               String avatarUrl, String nameValue, String likesCount) {
        loadLogoImage(avatar, avatarUrl);
        if (!nameValue.isEmpty()) {
            name.setText(nameValue + " (" + likesCount);
        } else {
            name.setText(" (" + likesCount);
        }
    }

    private String getLikesCount(int position) {
        String count = String.valueOf(mPollAnswerList.get(position).getLikes());
        return count;
    }

    /**
     * Fetches the first poll whose event_id and id both match, then sorts its answers with the
     * likes comparator. Nothing is loaded unless the host activity is a SurveyActivity; an
     * SQLException is only logged.
     */
    private void getPoll(Event event) {
        if (getActivity() instanceof SurveyActivity) {
            try {
                mPoll = ((SurveyActivity) getActivity())
                        .getHelper()
                        .getDao(Poll.class)
                        .queryBuilder()
                        .where()
                        .eq("event_id", event.getEventId())
                        .and()
                        .eq("id", mPollId)
                        .queryForFirst();

                mPollAnswerList = mPoll.getPollAnswers();
                Collections.sort(mPollAnswerList, getComparatorDesc());

            } catch (SQLException e) {
                Log.e("getPoll", e.toString());
            }
        }
    }

    /**
     * Wraps byLike in a one-step ComparisonChain, so the resulting order is exactly byLike's.
     */
    public Comparator<PollAnswer> getComparatorDesc() {
        Comparator<PollAnswer> myComparator = new Comparator<PollAnswer>() {
            @Override
            public int compare(PollAnswer pollAnswer, PollAnswer PollAnswer2) {
                return ComparisonChain.start()
                        .compare(pollAnswer, PollAnswer2, byLike)
                        .result();
            }
        };
        return myComparator;
    }

    /**
     * Orders by likes, most first: 5 likes against 3 gives -1, so the 5-like answer sorts ahead.
     * Equal counts give 0, and because Collections.sort is stable they keep their stored order.
     */
    Comparator byLike = new Comparator<PollAnswer>() {
        @Override
        public int compare(PollAnswer pollAnswer, PollAnswer pollAnswer2) {
            return pollAnswer.getLikes() < pollAnswer2.getLikes() ? 1
                    : pollAnswer.getLikes() > pollAnswer2.getLikes() ? -1 : 0;
        }
    };

    /**
     * An empty or null URL shows the bundled default avatar; otherwise Picasso loads the image
     * into the view asynchronously.
     */
    private void loadLogoImage(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity())
                    .load(url)
                    .into(view);
        } else {
            view.setImageResource(R.drawable.default_avatar_big);
        }
    }

    /**
     * Casts the host to SurveyActivity and asks it to show its poll list again as this result view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        ((SurveyActivity) getActivity()).showPollsList(true);
        super.onDestroyView();
    }

    private void initViews(View view) {
        avatar1 = (ImageView) view.findViewById(R.id.first_winner_avatar);
        avatar2 = (ImageView) view.findViewById(R.id.second_winner_avatar);
        avatar3 = (ImageView) view.findViewById(R.id.third_winner_avatar);

        name1 = (TextView) view.findViewById(R.id.first_winner_name);
        name2 = (TextView) view.findViewById(R.id.second_winner_name);
        name3 = (TextView) view.findViewById(R.id.third_winner_name);

        thirdWinnerLayout = (RelativeLayout) view.findViewById(R.id.third_winner_layout);
    }
}
