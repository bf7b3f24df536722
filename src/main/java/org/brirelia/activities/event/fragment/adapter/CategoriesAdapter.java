/*
 * Feeds a list widget with one checkable row per category and reads each row's check mark from the
 * Category itself, so the adapter keeps no selection of its own. getCheckedCategories collects the
 * categories whose flag is set. A tap that toggles a category has to change that Category and then
 * notify the adapter before the row redraws.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.api.Category;

/**
 * The event categories of the search filter, each with its check mark.
 */
public class CategoriesAdapter extends BaseAdapter {

    private final Context context;
    private final List<Category> categories;

    public CategoriesAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Walks the list in order and returns a new list of the same Category objects that are
     * checked; it is empty, not null, when none are.
     */
    public ArrayList<Category> getCheckedCategories() {
        ArrayList<Category> checked = new ArrayList<>();
        for (Category category : categories) {
            if (category.isChecked()) {
                checked.add(category);
            }
        }
        return checked;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast relies on the platform multiple-choice
        // layout having a CheckedTextView as its root.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        Category category = categories.get(position);
        view.setText(category.getName());
        view.setChecked(category.isChecked());
        return view;
    }
}
