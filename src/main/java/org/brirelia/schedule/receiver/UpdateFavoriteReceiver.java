/*
 * Calls the registered OnRefreshFragment whenever a broadcast with ACTION_UPDATE arrives.
 */
package org.brirelia.schedule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;

/**
 * Tells a schedule screen that a session's favourite mark was saved, so it reloads.
 */
public class UpdateFavoriteReceiver extends BroadcastReceiver {
    /**
     * The sender and the registering screen must use this same action string.
     */
    public static final String ACTION_UPDATE = "org.brirelia.schedule.UPDATE_FAVORITE";

    private OnRefreshFragment mOnRefreshListener;

    public void setOnRefreshListener(OnRefreshFragment onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setOnRefreshListener, or that carry any other action, are
        // ignored.
        if (mOnRefreshListener != null && ACTION_UPDATE.equals(intent.getAction())) {
            mOnRefreshListener.onRefresh();
        }
    }
}
