package org.brirelia.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;

import org.brirelia.R;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * Base of the app's screens: the event screens' base (content view, initView, database helper,
 * progress dialog, error listener) plus the shared Volley queue, the host's loading indicator and
 * fragment transactions.
 */
public abstract class BaseFragment extends org.brirelia.activities.event.fragment.BaseFragment {

    protected RequestQueue requestQueue;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestQueue = RequestQueueUtil.getQueue(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Shows or hides the host activity's loading indicator, if the host has one.
     */
    protected void showLoading(boolean isShown) {
        if (mListener != null) {
            mListener.showLoading(isShown);
        }
    }

    /**
     * Adds the fragment to a container of this screen, tagged with its class name.
     */
    protected void addFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * Shows the fragment over this one's content, in its child container R.id.fragment_container
     * (MembersFragment then finds it in getChildFragmentManager() by its class name).
     */
    protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }
}
