/*
 * Backs a RecyclerView with one row per check-in response in the list it is given. Each row is
 * inflated from the shared item layout. The holder keeps only that inflated view, and no list data
 * is written into it when a row is bound.
 */
package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;

public class FavoriteUsersAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CheckInPeopleResponse> checkInPeopleResponseList;

    public FavoriteUsersAdapter(Context context, List<CheckInPeopleResponse> checkInPeopleResponseList) {
        this.context = context;
        this.checkInPeopleResponseList = checkInPeopleResponseList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context and no parent view.
        return new FavoriteHolder(LayoutInflater.from(context).inflate(R.layout.theme_item_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, so that list must be non-null when the adapter
        // is attached.
        return checkInPeopleResponseList.size();
    }

    class FavoriteHolder extends RecyclerView.ViewHolder {

        public FavoriteHolder(View itemView) {
            super(itemView);
        }
    }

    protected void paintLogo(String url, int cornerRadius, Drawable placeholder) {
    }
}
