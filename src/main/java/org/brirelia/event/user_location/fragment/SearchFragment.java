/*
 * Searches the people checked in to one event by name and shows matches in a list. The event id
 * comes from the fragment arguments; each text change of at least three characters queues a
 * SearchRunnable on a single-thread executor. The runnable loads the event through a shared
 * database helper, filters its check-in list, and reports to OnResultListener, which switches to
 * the UI thread to store and show the matches or show a "not found" toast. Tapping a row passes
 * that person to the host activity, when it implements OnSearchItemClickListener, and closes the
 * fragment. The helper is used from both threads and released both when the view is destroyed and
 * when the fragment is destroyed.
 */
package org.brirelia.event.user_location.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.user_location.adapter.SearchPeopleListAdapter;

/**
 * Fragment that provides a search functionality for viewing check in peoples.
 */
public class SearchFragment extends Fragment {

  public static final String FRAGMENT_TAG = SearchFragment.class.getSimpleName();

  private SearchPeopleListAdapter mAdapter;

  @BindView(R.id.search_field) protected EditText mSearchField;
  @BindView(R.id.search_result_list) protected RecyclerView mSearchResultView;

  private Unbinder unbinder;
  private DatabaseHelper mDatabaseHelper;
  /**
   * Latest match list, written on the UI thread and read by the row click listener to map an
   * adapter position to a person; null until the first successful search.
   */
  private List<CheckInPeopleResponse> mUsers;
  private ExecutorService mExecutorService;
  /**
   * Stays 0 when no arguments or no "event_id" entry were supplied.
   */
  private long mEventId;

  private OnResultListener onResultListener = new OnResultListener() {
    @Override
    public void onResult(final List<CheckInPeopleResponse> users) {
      // Called from the search thread, so the list is updated on the UI thread.
      final Activity activity = getActivity();
      // The fragment may be detached by the time a search finishes; the result is then dropped.
      if (activity == null) {
        return;
      }
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mUsers = users;
          mAdapter.add(users);
        }
      });
    }

    @Override
    public void onResultError() {
      // Called from the search thread, so the toast is shown on the UI thread.
      final Activity activity = getActivity();
      if (activity == null) {
        return;
      }
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast toast = Toast.makeText(activity, getString(R.string.visitors_not_found), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      });
    }
  };

  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The row's adapter position is used directly as an index into mUsers; the size check skips
      // positions past the end of that list.
      int position = mSearchResultView.getChildAdapterPosition(v);
      if (mOnSearchItemClickListener != null && mUsers.size() > position) {
        mOnSearchItemClickListener.onSearchItemClick(mUsers.get(position));
      }
      // The fragment closes after any row tap, whether or not a listener was told.
      getActivity().getSupportFragmentManager().popBackStack();
    }
  };

  private OnSearchItemClickListener mOnSearchItemClickListener;

  private TextWatcher mTextWatcher = new TextWatcher() {
    // Queries shorter than this are not searched: typing "Jo" queues nothing, "Joh" queues a
    // search.
    private int SEARCH_MINIMUM = 3;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.length() >= SEARCH_MINIMUM) {
        // Every qualifying keystroke queues its own task; the single worker runs them in
        // submission order, so "Joh" then "John" deliver two results, the second last.
        mExecutorService.submit(new SearchRunnable(s.toString(), onResultListener, mEventId));
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here rather than with the view so queued searches survive view recreation; it lives
    // until onDestroy.
    mExecutorService = Executors.newSingleThreadExecutor();
    Bundle bundle = getArguments();
    if (bundle != null) {
      mEventId = bundle.getLong("event_id", 0);
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    LayoutInflater mInflater = LayoutInflater.from(getActivity());
    View view = mInflater.inflate(R.layout.fragment_search, container, false);
    // Must come before the fields mSearchResultView and mSearchField are used below.
    unbinder = ButterKnife.bind(this, view);

    setupActionBar();
    // Takes a helper reference from ORMLite's OpenHelperManager, which is reference counted, so
    // each acquisition needs one releaseHelper.
    mDatabaseHelper = getHelper();

    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    mSearchResultView.setLayoutManager(layoutManager);
    mAdapter = new SearchPeopleListAdapter(getActivity(), mOnClickListener);
    mSearchResultView.setAdapter(mAdapter);

    mSearchField.addTextChangedListener(mTextWatcher);
    return view;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Hosts that do not implement the interface still get the list, but a row tap only closes the
    // fragment.
    if (context instanceof OnSearchItemClickListener) {
      mOnSearchItemClickListener = (OnSearchItemClickListener) context;
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    mOnSearchItemClickListener = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    releaseDatabaseHelper();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // shutdownNow interrupts a running search and discards queued ones.
    mExecutorService.shutdownNow();
    // A search that was still queued may have taken the helper again after the view went.
    releaseDatabaseHelper();
  }

  private void releaseDatabaseHelper() {
    // The null check makes a repeat call a no-op, so two release points give back one reference
    // per acquisition.
    if (mDatabaseHelper != null) {
      OpenHelperManager.releaseHelper();
      mDatabaseHelper = null;
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    System.gc();
  }

  private void setupActionBar() {
    // Action bar styling is applied only for ActionBarActivity hosts that have an action bar.
    if (getActivity() instanceof ActionBarActivity) {
      ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
            | ActionBar.DISPLAY_SHOW_HOME
            | ActionBar.DISPLAY_USE_LOGO);
        actionBar.setBackgroundDrawable(new ColorDrawable(
            getResources().getColor(R.color.main_app_color)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("SEARCH");
      }
    }
  }

  protected DatabaseHelper getHelper() {
    // Creates a helper only when none is held, so repeated calls reuse one reference.
    if (mDatabaseHelper == null) {
      mDatabaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
    }
    return mDatabaseHelper;
  }

  private class SearchRunnable implements Runnable {

    private String mSearchQuery;
    private OnResultListener mOnResultListener;
    /**
     * Copied at submit time, so each task searches the event id current when it was queued.
     */
    private long mEventId;

    public SearchRunnable(String searchQuery, OnResultListener onResultListener, long eventId) {
      this.mSearchQuery = searchQuery;
      this.mOnResultListener = onResultListener;
      this.mEventId = eventId;
    }

    @Override
    public void run() {
      // Runs on the worker thread; if the view was already destroyed, this takes a fresh helper
      // that onDestroy releases.
      DatabaseHelper helper = getHelper();
      try {
        QueryBuilder<Event, Long> eventQueryBuilder = helper.getEventDao().queryBuilder();
        // Matches the "event_id" column; queryForFirst yields null when no row matches, leaving
        // the result empty.
        eventQueryBuilder.where().eq("event_id", mEventId);
        Event event = eventQueryBuilder.queryForFirst();
        List<CheckInPeopleResponse> result =
            new ArrayList<CheckInPeopleResponse>();
        if (event != null) {
          List<CheckInPeopleResponse> checkinPeopleResponces = event.getCheckInPeopleList();

          if (checkinPeopleResponces != null && checkinPeopleResponces.size() != 0) {
            int size = checkinPeopleResponces.size();
            for (int i = 0; i < size; i++) {
              CheckInPeopleResponse people = checkinPeopleResponces.get(i);
              Log.e("toLowerCase()",people.getName().toLowerCase());
              Log.e("toLowerCase()",mSearchQuery.toLowerCase());
              Log.e("contains",
                  String.valueOf(people.getName().toLowerCase().contains(mSearchQuery.toLowerCase())));
              // Case-insensitive substring match on trimmed text: name "Anna Lee" and query "lee "
              // become "anna lee" and "lee", which matches.
              if (people.getName().toLowerCase().trim()
                  .contains(mSearchQuery.toLowerCase().trim())) {
                result.add(people);
              }
            }
          }
        }

        // An empty result, including a missing event or empty check-in list, is reported as an
        // error, which shows the toast.
        if (mOnResultListener != null) {
          if (result.size() != 0) {
            mOnResultListener.onResult(result);
          } else {
            mOnResultListener.onResultError();
          }
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Listens when user clicks on search item.
   */
  public interface OnSearchItemClickListener {
    void onSearchItemClick(CheckInPeopleResponse checkInPeopleResponse);
  }

  /**
   * Both methods are called on the search worker thread, not the UI thread.
   */
  public interface OnResultListener {
    void onResult(List<CheckInPeopleResponse> users);
    void onResultError();
  }
}
