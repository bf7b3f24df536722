/*
 * Shows one schedule session. It first loads the session from the local database by event, day and
 * session id, then fills in time, place, title, description, speakers, the favorite star, link
 * buttons and questions. Once the session is loaded, network requests fetch the users who
 * favorited it and its questions. Clicks can toggle the favorite or post a question, and each
 * refreshes its own part of the screen. The event field is set by the database load and read by
 * most other methods, and every click listener is attached only after it is non-null. A broadcast
 * receiver, registered for the fragment's lifetime, can trigger a new database load through
 * onRefresh.
 */
package org.brirelia.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.people.ProfileLinearLayout;
import org.brirelia.schedule.api.GetQuestionsJSONRequest;
import org.brirelia.schedule.api.LoadScheduleEventFromDBTask;
import org.brirelia.schedule.api.PostQuestionJSONRequest;
import org.brirelia.schedule.api.Question;
import org.brirelia.schedule.api.QuestionRequest;
import org.brirelia.schedule.api.QuestionResponse;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.api.ScheduleFavoritesRequest;
import org.brirelia.schedule.new_schedule.ScheduleFavoriteSaveRunnable;
import org.brirelia.schedule.new_schedule.adapter.ScheduleQuestionAdapter;
import org.brirelia.schedule.new_schedule.adapter.ScheduleSpeakerAdapter;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class EventDetailsScheduleFragment extends BaseFragment implements View.OnClickListener, ScheduleSpeakerAdapter.OnItemClickListener, OnRefreshFragment {
    private ScheduleEvent event;
    private ProfileLinearLayout profileLayout;
    private TextView usersTitle;
    private View space;
    private ScheduleQuestionAdapter mScheduleQuestionAdapter;
    /**
     * This is the height of one question row in pixels; resizeList multiplies it by the row count.
     */
    private float mDimen;
    /**
     * This white tint is applied over the favorite star in initFavoriteBtnColor.
     */
    private int mColor;
    private long mEventId;
    private long mDayId;
    private long mSessionId;
    /**
     * Filled from the server's JSON array in loadUsersPressedFavorite.
     */
    private List<CheckInPeopleResponse> checkInPeopleResponsesList;
    private UpdateFavoriteReceiver mUpdateFavoriteReceiver;
    /**
     * Holds the state asked for by the last favorite request: 1 to add, 0 to remove. onClick sets
     * it and the success listener reads it once the server answers.
     */
    private int mRequestedFavorite;
    private IntentFilter mIntentFilter = new IntentFilter(UpdateFavoriteReceiver.ACTION_UPDATE);

    /**
     * Stores the ids under the keys eventId, dayId and id, which onActivityCreated and initView
     * read back. Because they are set through setArguments, they are kept when the fragment is
     * recreated.
     */
    public static EventDetailsScheduleFragment newInstance(long eventId, long dayId, long id) {
        EventDetailsScheduleFragment fragment = new EventDetailsScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("eventId", eventId);
        bundle.putLong("dayId", dayId);
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDimen = getActivity().getResources().getDimension(R.dimen.schedule_question_height_size);
        mColor = getResources().getColor(R.color.white);
        return inflater.inflate(R.layout.fragment_event_details_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String trackingID = getResources().getString(R.string.ga_trackingId);
        // A new tracker is created every time the view is created, and each one sends a single
        // open_screen event.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(trackingID);
        tracker.setScreenName(EventDetailsScheduleFragment.class.getSimpleName());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Event Details Schedule Fragment")
                .build());
        usersTitle = (TextView) view.findViewById(R.id.usersTitle);
        space = view.findViewById(R.id.spaceDivider);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ids are kept in fields so that onRefresh can repeat exactly the same load later.
        mEventId = getArguments().getLong("eventId");
        mDayId = getArguments().getLong("dayId");
        mSessionId = getArguments().getLong("id");
        startScheduleLoading(mEventId, mDayId, mSessionId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here on the activity and unregistered in onDestroy, so the two calls must
        // stay paired. This fragment is given to the receiver as its refresh listener.
        mUpdateFavoriteReceiver = new UpdateFavoriteReceiver();
        mUpdateFavoriteReceiver.setOnRefreshListener(this);
        getActivity().registerReceiver(mUpdateFavoriteReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mUpdateFavoriteReceiver);
    }

    /**
     * The UI work is posted to the main thread through runOnUiThread. The isAdded check skips it
     * once the fragment is detached, when getActivity would return null.
     */
    private void startScheduleLoading(long eventId, long dayId, long id) {
        LoadScheduleEventFromDBTask loadScheduleEventFromDBTask = new LoadScheduleEventFromDBTask(getActivity(), eventId, dayId, id) {

            @Override
            protected void onResult(ScheduleEvent scheduleEvent) {
                // The field is assigned even when the result is null or the fragment is detached,
                // so a failed reload leaves event null.
                event = scheduleEvent;
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event != null) {
                                initView();
                            } else {
                                Toast.makeText(getActivity(), R.string.unable_to_retrieve_this_event_please_try_again_later, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

        };
        loadScheduleEventFromDBTask.execute();
    }

    /**
     * On success the avatar row leaves its loading state and shows the count and the placeholders.
     * On failure the row, its title and the divider above it are all hidden.
     */
    private void loadUsersPressedFavorite(long id, View view) {
        final ScheduleFavoritesRequest scheduleFavoritesRequest = new ScheduleFavoritesRequest(id, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type listType = new TypeToken<List<CheckInPeopleResponse>>() {
                }.getType();
                // A TypeToken is needed because the generic element type of List is erased at
                // runtime, and Gson needs it to build CheckInPeopleResponse objects.
                checkInPeopleResponsesList = GsonUtils.getGson().fromJson(response.toString(), listType);
                profileLayout.setIsLoading(false);
                profileLayout.setTotalPeople(checkInPeopleResponsesList.size());
                profileLayout.loadProfilePlaceholders(checkInPeopleResponsesList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                space.setVisibility(View.GONE);
                usersTitle.setVisibility(View.GONE);
                profileLayout.setVisibility(View.GONE);
            }
        });
        requestQueue.add(scheduleFavoritesRequest);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_event_details_schedule;
    }

    /**
     * Nothing happens here. The real view setup is the private no-argument initView, which runs
     * only after the database load returns a session.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favoriteImageView:
                // DELETE removes the event from favorites, POST adds it
                int action;
                if (event.isFavorite()) {
                    action = Request.Method.DELETE;
                } else {
                    action = Request.Method.POST;
                }
                // For example, a session that is already a favorite sends DELETE, so
                // mRequestedFavorite becomes 0 and the success listener stores 0.
                mRequestedFavorite = action == Request.Method.POST ? 1 : 0;
                ScheduleFavoriteRequest scheduleFavoriteRequest =
                        new ScheduleFavoriteRequest(action, String.valueOf(event.getId()), getSuccessListener(event, (ImageView) v),
                                getErrorListener());
                RequestQueueUtil.addRequest(getActivity(), scheduleFavoriteRequest);
                break;
            case R.id.presentation:
                // initBtn wires the video and presentation buttons only when their URL is not
                // empty, so openBrowser always receives a non-empty string here.
                openBrowser(event.getPresentationUrl());
                break;
            case R.id.video:
                openBrowser(event.getVideoUrl());
                break;
            case R.id.askQuestion:
                showQuestionDialog();
                break;
        }
    }

    @Override
    public void itemClick(Speaker speaker) {
        if (speaker != null) {
            // A user id of 0 marks a speaker without a profile in the app, so a toast is shown
            // instead of opening the profile screen.
            if (speaker.getUserId() == 0) {
                Toast.makeText(getActivity(), R.string.user_have_not_profile, Toast.LENGTH_SHORT).show();
            } else {
                openUserProfile(String.valueOf(speaker.getUserId()));
            }
        }
    }

    private void initView() {
        View view = getView();
        if (view != null) {
            // dayId holds seconds and is scaled to milliseconds: for example 86400 becomes
            // 86400000 before formatting.
            long dayIdInSec = getArguments().getLong("dayId");
            SimpleDateFormat sdf = DateFormatUtil.getDdMmmDateFormat();
            String day = sdf.format(new Date(dayIdInSec * 1000L));

            sdf = DateFormatUtil.getHhMmDateFormat();

            // Start and end are also in seconds. With start 3600 and end 7200, the Date values are
            // 3600000 and 7200000 ms. The 1000L factor keeps the product in long arithmetic.
            String timeInterval = sdf.format(new Date(event.getStartDate() * 1000L)) + " - " + sdf.format(new Date(event.getEndDate() * 1000L));
            setText(R.id.tvTime, String.format("%s,", timeInterval));
            Fonts.setFontRobotoRegular((TextView) view.findViewById(R.id.tvTime), getActivity());

            setText(R.id.tvDate, day);
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvDate), getActivity());

            setText(R.id.tvPlace, event.getThread() + ", " + event.getAddress());
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvPlace), getActivity());

            // A null or empty title shows as an empty string. toUpperCase uses the device's
            // default locale.
            setText(R.id.tvTitle, !TextUtils.isEmpty(event.getTitle()) ? event.getTitle().toUpperCase() : "");
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvTitle), getActivity());


            TextView txDescr = (TextView) view.findViewById(R.id.tvDescription);
            // A null or empty description hides the field completely instead of leaving a blank
            // gap.
            if (event.getDescription() != null && !event.getDescription().isEmpty()) {
                txDescr.setText(event.getDescription());
                txDescr.setVisibility(View.VISIBLE);
            } else {
                txDescr.setVisibility(View.GONE);
            }
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvDescription), getActivity());
            fillSpeakers(view);
            initBtn(view, R.id.video, event.getVideoUrl());
            initBtn(view, R.id.presentation, event.getPresentationUrl());
            view.findViewById(R.id.askQuestion).setOnClickListener(this);
            initFavoriteBtn();
            initQuestionRecyclerView(view);
            // profileLayout must be assigned before loadUsersPressedFavorite, whose callbacks use
            // it. loadQuestions relies on mScheduleQuestionAdapter, which initQuestionRecyclerView
            // creates just above.
            profileLayout = (ProfileLinearLayout) view.findViewById(R.id.usersLogoList);
            profileLayout.setIsLoading(true);
            loadUsersPressedFavorite(getArguments().getLong("id"), view);
            loadQuestions();
        }
    }

    private void initFavoriteBtn() {
        // The star lives in the host activity's layout, so this cast requires
        // EventDetailsScheduleActivity as the host. Any other host throws ClassCastException.
        ImageView imageView = ((EventDetailsScheduleActivity) getActivity()).getFavoriteImageView();
        imageView.setOnClickListener(this);
        initFavoriteBtnColor(imageView);
    }

    private void initQuestionRecyclerView(View view) {
        RecyclerView questionRecyclerView = (RecyclerView) view.findViewById(R.id.questionsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Rows animate in and out over 1000 ms.
        int duration = 1000;
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(duration);
        itemAnimator.setRemoveDuration(duration);
        questionRecyclerView.setItemAnimator(itemAnimator);
        questionRecyclerView.setLayoutManager(linearLayoutManager);
        mScheduleQuestionAdapter = new ScheduleQuestionAdapter(getActivity());
        questionRecyclerView.setAdapter(mScheduleQuestionAdapter);
    }

    /**
     * A button with no URL is hidden rather than given a listener, so onClick never receives a
     * click from it.
     */
    private void initBtn(View view, int id, String data) {
        if (!TextUtils.isEmpty(data)) {
            view.findViewById(id).setOnClickListener(this);
        } else {
            view.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a dialog with a single text field. The two branches differ only in the title and
     * button strings they pass to buildDialog.
     */
    private void showQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogComment = inflater.inflate(R.layout.ask_question_dialog, null);

        final EditText questionEdit = (EditText) dialogComment.findViewById(R.id.question);
        if ("KIOF".equals("QAFest")) {
            buildDialog(builder, dialogComment, questionEdit, getResources().getString(R.string.schedule_title_chat_3), getResources().getString(R.string.schedule_title_chat_2));
        } else {
            buildDialog(builder, dialogComment, questionEdit, getResources().getString(R.string.ask_your_question), getResources().getString(R.string.post_question));
        }
    }

    private void buildDialog(AlertDialog.Builder builder, View dialogComment, final EditText questionEdit, String title, String postQuestion) {
        builder.setView(dialogComment)
                .setMessage(title)
                .setPositiveButton(postQuestion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String questionString = questionEdit.getText().toString();
                        // An empty field opens a new dialog, because pressing the button has
                        // already dismissed this one. Text made only of spaces is still posted,
                        // since only the length is checked.
                        if (questionString.length() > 0) {
                            postQuestion(questionString);
                        } else {
                            showQuestionDialog();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void postQuestion(String questionString) {
        // After a successful post, the whole question list is fetched again rather than adding the
        // new question locally. Failures go to a VolleyErrorListener.
        PostQuestionJSONRequest postQuestionJSONRequest = new PostQuestionJSONRequest(event.getId(), new QuestionRequest(questionString),
                new VolleySuccessListener<QuestionResponse, JSONObject>() {
                    @Override
                    public void onResult(QuestionResponse questionResponse) {
                        loadQuestions();
                    }
                }, new VolleyErrorListener());
        requestQueue.add(postQuestionJSONRequest);
    }

    private void loadQuestions() {
        // Errors are ignored here, so the list and its height stay as they were.
        GetQuestionsJSONRequest getQuestionsJSONRequest = new GetQuestionsJSONRequest(event.getId(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type listType = new TypeToken<List<Question>>() {
                }.getType();
                List<Question> listQuestions = GsonUtils.getGson().fromJson(response.toString(), listType);
                // The list is resized to the new count before the adapter receives the questions.
                resizeList(listQuestions.size());
                mScheduleQuestionAdapter.addQuestionList(listQuestions);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(getQuestionsJSONRequest);
    }

    /**
     * Sets the height to one row per question plus one extra row. With mDimen at 120 px and 3
     * questions, the height becomes 480 px. If a response arrives after the view is gone, getView
     * returns null and nothing happens.
     */
    private void resizeList(int size) {

        if (getView() != null) {
            View listView = getView().findViewById(R.id.questionsRecyclerView);
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = (int) (mDimen * (size + 1));
        }
    }

    private void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking for a matching activity first avoids the ActivityNotFoundException that
        // startActivity throws when nothing can open the link.
        List<ResolveInfo> list = getActivity().getPackageManager().
                queryIntentActivities(browserIntent, 0);
        if (list.size() > 0) {
            startActivity(browserIntent);
        } else {
            Toast.makeText(getActivity(), "We are unable to found app to open this link", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the local speakers whose event id, session id and start date all match the session,
     * then sizes the list to fit them and wires clicks back to itemClick.
     */
    private void fillSpeakers(View view) {
        RecyclerView speakerRecycleView = (RecyclerView) view.findViewById(R.id.speakerRecycleView);
        Dao<Speaker, Long> speakers;
        QueryBuilder<Speaker, Long> queryBuilder = null;
        DatabaseHelper helper = null;
        try {
            // The helper is released below only if getHelper succeeded here, which keeps each get
            // matched by one release.
            helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            speakers = helper.getDao(Speaker.class);
            queryBuilder = speakers.queryBuilder();
        } catch (SQLException e) {
            L.e(e.toString());
        }
        // If getting the DAO or running the query throws, the error is logged and listSpeakers
        // stays null, so the list is left unconfigured.
        List<Speaker> listSpeakers = null;
        if (queryBuilder != null) {
            try {
                listSpeakers = queryBuilder.where()
                        .eq("event_id", event.getEventId())
                        .and()
                        .eq("session_id", event.getId())
                        .and()
                        .eq("start_date", event.getStartDate())
                        .query();
            } catch (SQLException e) {
                L.e(e.toString());
            }
        }
        if (helper != null) {
            OpenHelperManager.releaseHelper();
        }
        if (listSpeakers != null) {
            float dimen = getActivity().getResources().getDimension(R.dimen.schedule_speaker_height_size);
            // The height is one row per speaker plus half a row: with 80 px rows, 2 speakers give
            // 200 px and an empty result gives 40 px.
            int height = (int) (listSpeakers.size() * dimen + (dimen / 2));
            ScheduleSpeakerAdapter adapter = new ScheduleSpeakerAdapter(getContext());
            speakerRecycleView.getLayoutParams().height = height;
            speakerRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
            speakerRecycleView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            adapter.setSpeakerList(listSpeakers);
        }
    }

    private Response.Listener<JSONObject> getSuccessListener(final ScheduleEvent event, final ImageView imageView) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag is set to the requested state, stored as 0 or 1, and the icon drawn
                // from it.
                event.setFavorite(mRequestedFavorite);
                initFavoriteBtnColor(imageView);
                // The runnable gets the activity and the updated event, and runs on a cached
                // thread pool so its work does not block the main thread.
                ExecutorServiceUtil.getCachedThreadPoolService()
                        .submit(new ScheduleFavoriteSaveRunnable(getActivity(), event));
            }
        };
    }

    /**
     * Draws the star for the current state.
     */
    private void initFavoriteBtnColor(ImageView imageView) {
        // The star follows event's stored flag. This method runs at view setup and again after
        // each successful toggle.
        if (event.isFavorite()) {
            imageView.setImageResource(R.drawable.ic_star_favorite);
        } else {
            imageView.setImageResource(R.drawable.ic_not_favorite_star);
        }
        imageView.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void openUserProfile(String userId) {
        Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
        // The id is passed as a String under the key_profile_id extra.
        intent.putExtra("key_profile_id", userId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        startScheduleLoading(mEventId, mDayId, mSessionId);
    }
}
