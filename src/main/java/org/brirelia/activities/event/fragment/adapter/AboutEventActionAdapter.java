/*
 * Supplies a RecyclerView with a fixed set of event action tiles, each built from a title string
 * resource and an icon drawable taken at the same index. Binding a row gives its ActionEventView
 * the title text and the icon, and registers that view with the shared ActionViewObservable. A
 * click on a tile reports the view's own action id, not its adapter position, to the
 * OnActionItemClick callback.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObservable;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.views.ActionEventView;

public class AboutEventActionAdapter extends RecyclerView.Adapter<AboutEventActionAdapter.ActionViewHolder> {

    private Context mContext;
    private Resources mResources;
    private List<Integer> mTitleList;
    private OnActionItemClick mOnActionItemClick;
    private ActionViewObservable mActionViewObservable;
    /**
     * Icons parallel to mTitleList: index i of both describes the same tile. Both hold twelve
     * entries, so reordering one without the other pairs titles with the wrong icons, and a
     * shorter icon array would throw on bind.
     */
    private int mTypeAction[];

    public AboutEventActionAdapter(Context context,
                                   AboutEventActionAdapter.OnActionItemClick onActionItemClick,
                                   ActionViewObservable actionViewObservable,
                                   Event currentEvent) {
        mContext = context;
        mOnActionItemClick = onActionItemClick;
        mActionViewObservable = actionViewObservable;
        mResources = context.getResources();
        mTypeAction = new int[]{R.drawable.description, R.drawable.shedule, R.drawable.locations,
                R.drawable.speakers, R.drawable.sponsor, R.drawable.meeting,
                R.drawable.chat, R.drawable.qr, R.drawable.surveys, R.drawable.twitterwall,
                R.drawable.taxi_to, R.drawable.taxi_from};

        mTitleList = Arrays.asList(R.string.event_action_title_description,
                R.string.event_action_title_agenda,
                R.string.event_action_title_locations,
                R.string.event_action_title_speakers,
                R.string.event_action_title_sponsors,
                R.string.event_action_title_my_meetings,
                R.string.event_action_title_messages,
                R.string.event_action_title_qr_scanner,
                R.string.event_action_title_surveys,
                R.string.event_action_title_twitter_wall,
                R.string.event_action_title_taxi_to,
                R.string.event_action_title_taxi_from);
    }

    @Override
    public AboutEventActionAdapter.ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.about_event_action, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AboutEventActionAdapter.ActionViewHolder holder, final int position) {
        // Resolves the title resource to text, then passes it along with the icon resource id at
        // the same position.
        holder.mActionEventView.setData(mResources.getString(mTitleList.get(position)), mTypeAction[position]);
        // Registers the bound view so that it receives the observable's notifications.
        mActionViewObservable.addObserver(holder.mActionEventView);
    }

    @Override
    public int getItemCount() {
        // The title list decides the row count; a null list gives zero rows.
        return null != mTitleList ? mTitleList.size() : 0;
    }

    class ActionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ActionEventView mActionEventView;

        ActionViewHolder(View itemView) {
            super(itemView);
            mActionEventView = (ActionEventView) itemView.findViewById(R.id.actionItem);
            mActionEventView.setOnClickListener(this);
        }

        /**
         * A null callback makes the click do nothing; the id is read from the ActionEventView, not
         * from the row position.
         */
        @Override
        public void onClick(View v) {
            if (null != mOnActionItemClick) {
                mOnActionItemClick.actionItemClick(mActionEventView.getActionViewId());
            }
        }
    }

    /**
     * Implemented by the host to react to a tile, keyed by the view's action id.
     */
    public interface OnActionItemClick {
        void actionItemClick(int actionViewId);
    }

}
