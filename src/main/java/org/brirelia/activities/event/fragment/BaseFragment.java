/*
 * Base for content fragments: a subclass supplies a layout id through getContentView and sets up
 * its views in initView, which runs after the layout is inflated and ButterKnife is bound. The
 * binding is released in onDestroyView. The database helper, taken lazily by getHelper, is
 * released in onDestroy. The class also offers shared helpers for fragment transactions, messages,
 * network errors and progress dialogs.
 */
package org.brirelia.activities.event.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventChangeTabListener;
import org.brirelia.utils.L;

public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;
    protected ProgressDialog progressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            view = inflater.inflate(getContentView(), container, false);
            unbinder = ButterKnife.bind(this, view);
        } catch (InflateException e) {
            Log.e(BaseFragment.class.getSimpleName(), "onCreateView : " + e.toString());
            // On an InflateException the default Fragment view is used, and unbinder stays null.
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    /**
     * Removing destroys the tagged fragment's view, while hideFragment only hides it and keeps it
     * attached. Both do nothing when there is no fragment manager or no fragment has the tag.
     */
    protected void removeFragment(String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            Fragment hideFragment = manager.findFragmentByTag(tag);
            if (hideFragment != null) {
                FragmentTransaction tr = manager.beginTransaction();
                tr.remove(hideFragment);
                tr.commit();
            }
        }
    }

    protected void hideFragment(String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            Fragment hideFragment = manager.findFragmentByTag(tag);
            if (hideFragment != null) {
                FragmentTransaction tr = manager.beginTransaction();
                tr.hide(hideFragment);
                tr.commit();
            }
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(getActivity(), "error : " + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null text leaves the view unchanged. Both setters need getView to be non-null, so call
     * them only while the view exists.
     */
    protected void setText(int resId, String text) {
        if (text != null)
            ((TextView) getView().findViewById(resId)).setText(text);
    }

    /**
     * The number is turned into a string so it is shown as text, for example 5 as "5", instead of
     * being treated as a string resource id.
     */
    protected void setText(int resId, int text) {
        ((TextView) getView().findViewById(resId)).setText(String.valueOf(text));
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // isAdded guards both blocks, so nothing runs once the fragment has left its
                // activity; the toast below needs getActivity.
                if (isAdded() && error != null && error.networkResponse != null) {
                    L.e(new String(error.networkResponse.data));
                }
                if (isAdded() && error != null && error.getMessage() != null) {
                    L.d(error.getMessage());

                    // This message text marks a failed host name lookup, which is shown to the
                    // user as having no connection.
                    if(!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    error.getStackTrace();
                    error.printStackTrace();
                }
            }
        };
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses that inflate their own view in onCreateView have no binding to release.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released only if getHelper acquired the helper. The field is then cleared so a second
        // call cannot release again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    protected abstract int getContentView();

    protected abstract void initView(Bundle savedInstanceState);

    private DatabaseHelper databaseHelper = null;

    /**
     * Acquires the helper on first use and reuses it afterwards, so each fragment holds at most
     * one acquisition. getActivity must be non-null on that first call.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Looks the event up by event_id. queryForFirst yields null when no row matches, while a
     * SQLException yields a new empty Event, so callers must handle both cases.
     */
    protected Event getEvent(Event event){
        Event foundEvent;
        try {
            foundEvent = getHelper().getDao(Event.class).queryBuilder()
                    .where().eq("event_id", event.getEventId()).queryForFirst();
        } catch (SQLException e){
            Log.e(getClass().getSimpleName(), e.toString());
            foundEvent = new Event();
        }

        return foundEvent;
    }

    /**
     * Does nothing unless a fragment tagged with the EventTabDetailsFragment class name exists and
     * implements EventChangeTabListener.
     */
    public void setCurrent(int position) {
        Fragment tabFragment = getFragmentManager().findFragmentByTag(EventTabDetailsFragment.class.getName());
        if(tabFragment instanceof EventChangeTabListener){
            ((EventChangeTabListener) tabFragment).setCurrentVisibleTab(position);
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, so hideProgressDialog can dismiss
     * only the latest one.
     */
    protected void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
