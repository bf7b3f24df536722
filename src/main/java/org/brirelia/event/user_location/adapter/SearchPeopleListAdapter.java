/*
 * Holds the rows of a people search result for a RecyclerView, each showing a person's name and
 * company in the platform's two-line list item. add swaps the whole list on the activity's UI
 * thread and only then notifies the view, so the list is read and changed on that thread alone.
 * Every row view shares the one click listener given at construction; that listener receives the
 * row view, not the person.
 */
package org.brirelia.event.user_location.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.api.CheckInPeopleResponse;

/**
 * Rows of a people search (name, company); add() may be called from any thread and replaces the
 * rows on the UI thread.
 */
public class SearchPeopleListAdapter extends RecyclerView.Adapter<SearchPeopleListAdapter.ViewHolder> {
    private final Activity mActivity;
    private final View.OnClickListener mOnClickListener;
    private final List<CheckInPeopleResponse> mPeople = new ArrayList<>();

    public SearchPeopleListAdapter(Activity activity, View.OnClickListener onClickListener) {
        mActivity = activity;
        mOnClickListener = onClickListener;
    }

    /**
     * Replaces rather than appends: the rows become exactly the given list, and an empty list
     * clears them.
     */
    public void add(final List<CheckInPeopleResponse> people) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPeople.clear();
                mPeople.addAll(people);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // In this layout, text1 and text2 hold the name and the company.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        view.setOnClickListener(mOnClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CheckInPeopleResponse people = mPeople.get(position);
        holder.name.setText(people.getName());
        holder.company.setText(people.getCompany());
    }

    @Override
    public int getItemCount() {
        return mPeople.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView company;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(android.R.id.text1);
            company = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
