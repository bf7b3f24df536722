/*
 * Shows one answer picture of a poll, with its number, name and a like button, and sends a like or
 * unlike for it. getInstance packs the poll id and the answer's position, and onCreate loads the
 * poll from the host SurveyActivity's database. onCreateView picks the answer at that position and
 * draws its image and like state. A click changes the like flags on the poll and the answer in
 * memory and sends a PollLikeRequest. On success a background thread adjusts the answer's like
 * count, saves both rows and then has the activity rebuild its list on the UI thread; on failure
 * the flags are flipped back.
 */
package org.brirelia.activities.event.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.api.PollLikeRequest;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SurveyPictureFragment extends Fragment implements View.OnClickListener, OnRefreshFragment {
    private static final String QUESTION_KEY = "QUESTION_KEY";
    private static final String POSITION_KEY = "POSITION_KEY";

    private long mPollId;
    private int mImagePosition;
    private Event mEvent;
    private Poll mPoll;
    private PollAnswer mPollAnswer;
    private ImageView mPictureLikeImageView;

    public static SurveyPictureFragment getInstance(long pollId, int imagePosition) {
        SurveyPictureFragment fragment = new SurveyPictureFragment();
        Bundle args = new Bundle();
        args.putLong(QUESTION_KEY, pollId);
        args.putInt(POSITION_KEY, imagePosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from getInstance's arguments; the position indexes the poll's answer
        // list in onCreateView.
        mPollId = getArguments().getLong(QUESTION_KEY);
        mImagePosition = getArguments().getInt(POSITION_KEY);

        EventProxy mEventEventProxy = EventProxyUtil.getEventProxy();
        mEvent = mEventEventProxy.getOpenEvent();
        // mPoll is loaded only when the host is SurveyActivity; otherwise it stays null.
        getPoll(mEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_syrvey_picture, container, false);
        ImageView pictureGetAwayLikeImageView = (ImageView) view.findViewById(R.id.pictureGetAwayLikeImageView);
        pictureGetAwayLikeImageView.setOnClickListener(this);
        mPictureLikeImageView = (ImageView) view.findViewById(R.id.pictureLikeImageView);
        mPictureLikeImageView.setOnClickListener(this);
        ImageView pictureImageView = (ImageView) view.findViewById(R.id.pictureImageView);
        // mImagePosition must be a valid index into the poll's answers, since List.get throws for
        // any other value.
        mPollAnswer = mPoll.getPollAnswers().get(mImagePosition);
        // Runs after mPictureLikeImageView is bound, because initLikeState sets that view's image.
        initLikeState(mPollAnswer);
        loadLogoImage(getActivity(), pictureImageView, mPollAnswer.getImage());
        TextView pictureName = (TextView) view.findViewById(R.id.pictureName);
        // For an answer with id 12 and name Sunset this shows № 12 Sunset.
        pictureName.setText(String.format("№ %s %s", String.valueOf(mPollAnswer.getId()), mPollAnswer.getName()));
        return view;
    }

    private void loadLogoImage(Context context, ImageView view, String imageURL) {
        // A null or empty URL falls back to the default avatar. Otherwise Picasso scales the image
        // to fill the view and crops what overflows.
        if (!TextUtils.isEmpty(imageURL)) {
            Picasso.with(context).load(imageURL).fit().centerCrop().into(view);
        } else {
            view.setImageResource(R.drawable.default_avatar_big);
        }
    }

    private void getPoll(Event mEvent) {
        if (getActivity() instanceof SurveyActivity) {
            try {
                Dao<Poll, Long> mPollsDao = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class);
                mPoll = mPollsDao.queryBuilder().where().eq("event_id", mEvent.getEventId()).and().eq("id", mPollId).queryForFirst();
            } catch (SQLException e) {
                Log.e(getClass().getSimpleName(), "getPoll : " + e.toString());
            }
        }
    }

    private void initLikeState(PollAnswer pollAnswer) {
        // like_red marks a liked answer and like an unliked one; the same method redraws the icon
        // after a successful request.
        if (pollAnswer.getLiked()) {
            mPictureLikeImageView.setImageResource(R.drawable.like_red);
        } else {
            mPictureLikeImageView.setImageResource(R.drawable.like);
        }
    }

    @Override
    public void onClick(View v) {
        // A like is refused if the poll already holds one. An unlike on an answer that isn't liked
        // does nothing. In the remaining cases the flags on the poll and the answer change and
        // the choice is sent; the reply stores the new count.
        if (v.getId() == R.id.pictureLikeImageView && mPoll.isLiked()) {
            Toast.makeText(getActivity(), R.string.you_already_voted, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.pictureGetAwayLikeImageView && !mPollAnswer.getLiked()) {

        } else if (mPollAnswer == null) {

        } else {
            switch (v.getId()) {
                case R.id.pictureLikeImageView:
                    mPoll.setLiked(true);
                    mPollAnswer.setLiked(true);
                    break;
                case R.id.pictureGetAwayLikeImageView:
                    mPoll.setLiked(false);
                    mPollAnswer.setLiked(false);
                    break;
            }
            // The HTTP method follows the answer's new flag: liked sends POST and unliked sends
            // DELETE. The success listener receives mPoll so that this object is the one saved.
            RequestQueueUtil.addRequest(getActivity(), new PollLikeRequest(mPollAnswer.getLiked() ? Request.Method.POST : Request.Method.DELETE,
                    String.valueOf(mEvent.getEventId()), String.valueOf(mPoll.getPollId()), mPollAnswer.getId(),
                    getSuccessPollAnswerListener(mPoll), getErrorListener()));
        }

    }

    private void updateSurveyList() {
        // Called from the worker thread, so the UI work is posted to the activity's UI thread;
        // with no activity attached it does nothing.
        final SurveyActivity activity = (SurveyActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the activity's survey list for the event and then refreshes its current
                // fragment.
                activity.initAdapter(mEvent);
                activity.updateFragment();
            }
        });
    }

    private Response.Listener<JSONObject> getSuccessPollAnswerListener(final Poll poll) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Redraws the heart from the flag set in onClick before the database work starts.
                initLikeState(mPollAnswer);
                final SurveyActivity activity = (SurveyActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // The rows are written on a new thread that uses the activity captured above for
                // its database helper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Dao<Poll, Long> pollDao = activity.getHelper().getDao(Poll.class);
                            Dao<PollAnswer, Long> pollAnswerDao = activity.getHelper().getDao(PollAnswer.class);

                            int likes = mPollAnswer.getLikes();

                            // The count follows the new flag: a like adds one, and an unlike
                            // removes one but never goes below zero. With 4 likes a like gives 5,
                            // and an unlike at 0 stays 0.
                            if (mPollAnswer.getLiked())
                                mPollAnswer.setLikes(++likes);
                            else if (likes != 0)
                                mPollAnswer.setLikes(--likes);
                            mPollAnswer.setLikes(likes);
                            // The poll is stored with its multiple flag set to true, along with
                            // its like state.
                            poll.setMultiple(true);
                            pollDao.createOrUpdate(poll);
                            pollAnswerDao.createOrUpdate(mPollAnswer);
                            // Runs only after both rows are written, so the rebuilt list reads the
                            // new count.
                            updateSurveyList();
                        } catch (SQLException e) {
                            Log.e(getClass().getSimpleName(), "getPoll : " + e.toString());
                        } catch (JsonParseException e) {
                            Log.e(getClass().getSimpleName(), "getSuccessPollListener" + e.toString());
                        }
                    }
                }).start();
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes onClick by inverting the answer's flag and copying the result to the poll
                // as well. After a failed like both become false, and after a failed unlike both
                // become true. This happens before the isAdded check, so it applies even when the
                // fragment is detached.
                if (mPollAnswer != null && mPoll != null) {
                    boolean liked = mPollAnswer.getLiked();
                    mPoll.setLiked(!liked);
                    mPollAnswer.setLiked(!liked);
                }
                if (!isAdded() || error == null || error.getMessage() == null) {
                    return;
                }
                L.d(error.getMessage());
                // Only a failed host-name lookup gets the no-connection toast; other messages are
                // only logged.
                if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
                error.getStackTrace();
                error.printStackTrace();
            }
        };
    }

    @Override
    public void onRefresh() {
        // Reloads mPoll for the currently open event; mPollAnswer and the views keep their earlier
        // objects until onCreateView runs again.
        EventProxy mEventEventProxy = EventProxyUtil.getEventProxy();
        mEvent = mEventEventProxy.getOpenEvent();
        getPoll(mEvent);
    }


}
