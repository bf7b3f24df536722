/*
 * Lets the user pick answers for one poll of the open event and send them to the server.
 * getInstance stores the poll id in the arguments, and onCreate uses it to load the poll from the
 * host SurveyActivity's database. onCreateView shows the poll's name and a list of answers built
 * by SurveyAnswerRecyclerAdapter. Pressing the button gathers the selected answer ids from that
 * adapter and, when the device is online and at least one is chosen, queues a PollAnswerRequest
 * through Volley. The success path and errors that carry a message call the activity's backStack,
 * and destroying the view asks the activity to show the poll list again.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.json.JSONArray;

import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.api.PollAnswerRequest;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.adapter.SurveyAnswerRecyclerAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SurveyAnswerFragment extends Fragment implements View.OnClickListener {
    private RecyclerView answersList;
    private Button btnAnswer;
    public static final String POLL_ID_KEY = "poll_id_key";
    public Event mEvent;
    private long mPollId;
    private Poll mPoll;
    private TextView pollTitle;
    private int[] answers;
    private int choseAnswer;
    private SurveyAnswerRecyclerAdapter surveyAnswerRecyclerAdapter;

    public static SurveyAnswerFragment getInstance(long poll_id_key) {
        SurveyAnswerFragment surveyAnswerFragment = new SurveyAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(POLL_ID_KEY, poll_id_key);
        surveyAnswerFragment.setArguments(bundle);
        return surveyAnswerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id set by getInstance chooses which poll of the open event is loaded.
        mPollId = getArguments().getLong(POLL_ID_KEY);
        EventProxy mEventEventProxy = EventProxyUtil.getEventProxy();
        mEvent = mEventEventProxy.getOpenEvent();
        getPollAnswers(mEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_answer_fragment, container, false);
        answersList = ((RecyclerView) view.findViewById(R.id.answersList));
        pollTitle = (TextView) view.findViewById(R.id.pollsTitle);
        // Reads mPoll loaded in onCreate, so this relies on onCreate having run before
        // onCreateView.
        pollTitle.setText(mPoll.getName());
        btnAnswer = (Button) view.findViewById(R.id.answerButton);
        btnAnswer.setOnClickListener(this);
        initAnswersList();
        return view;
    }

    private void getPollAnswers(Event mEvent) {
        // The poll is loaded only when the host is SurveyActivity, whose helper supplies the DAO;
        // in any other host mPoll stays null.
        if (getActivity() instanceof SurveyActivity) {
            try {
                Dao<Poll, Long> mPollsDao = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class);
                // Matches both the open event's id and the poll id; queryForFirst returns null
                // when no row matches.
                mPoll = mPollsDao.queryBuilder().where().eq("event_id", mEvent.getEventId()).and().eq("id", mPollId).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAnswersList() {
        answersList.setLayoutManager(new LinearLayoutManager(getContext()));
        surveyAnswerRecyclerAdapter = new SurveyAnswerRecyclerAdapter(getContext(), mPoll);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        answersList.addItemDecoration(itemDecorator);
        answersList.setAdapter(surveyAnswerRecyclerAdapter);
    }

    @Override
    public void onClick(View v) {
        // Reads the current selection from the adapter before any check, so answers and
        // choseAnswer reflect what is ticked now.
        initAnswers();
        if (Utils.isOnline()) {
            // An empty array means nothing is selected, which is reported with the
            // polls_not_selected toast instead of a request.
            if (answers.length != 0) {
                PollAnswerRequest pollsAnswersRequest = new PollAnswerRequest(
                        String.valueOf(mEvent.getEventId()),
                        String.valueOf(mPoll.getPollId()),
                        choseAnswer,
                        answers,
                        getSuccessListener(),
                        getErrorListener());
                // The back stack is popped once the server has counted the vote, or on an error.
                RequestQueueUtil.getQueue(getActivity()).add(pollsAnswersRequest);
            } else {
                Toast.makeText(getContext(),
                        R.string.polls_not_selected,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(),
                    R.string.please_turn_internet,
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void initAnswers() {
        answers = new int[surveyAnswerRecyclerAdapter.getArraySize()];
        // The adapter's array replaces the one allocated just above, so answers holds exactly the
        // ids the adapter reports.
        answers = surveyAnswerRecyclerAdapter.getAnswerId();
        // choseAnswer is set only for a single-choice poll with exactly one selected id; for
        // example, [7] gives 7. Otherwise it keeps its previous value, 0 at first, and the request
        // relies on the answers array.
        if (!mPoll.isMultiple() && answers.length == 1)
            choseAnswer = answers[0];
    }

    private Response.Listener<JSONArray> getSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // isAdded guards the cast, so backStack is only called while the fragment is
                // attached to its activity.
                if (isAdded()) {
                    ((SurveyActivity) getActivity()).backStack();
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A detached fragment, a null error or an error without a message returns before
                // backStack, so in those cases the screen stays where it is.
                if (!isAdded() || error == null || error.getMessage() == null) {
                    return;
                }
                L.d(error.getMessage());
                // Only a failed host-name lookup gets the no-connection toast; other messages are
                // just logged before going back.
                if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
                ((SurveyActivity) getActivity()).backStack();
            }
        };
    }

    /**
     * Asks the host SurveyActivity to show the poll list again before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        ((SurveyActivity) getActivity()).showPollsList(true);
        super.onDestroyView();
    }
}
