/*
 * RecyclerView adapter that inflates one cell per category and binds its name. It keeps the
 * caller's list as is, so cells show that list's contents at the time they are bound.
 */
package org.brirelia.event.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.Category;

/**
 * One grid cell per category, showing its name.
 */
public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.Holder> {

    /**
     * Must not be null, since getItemCount reads its size directly.
     */
    private List<Category> mCategories;

    public CategoryFilterAdapter(List<Category> categories) {
        mCategories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(mCategories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding a recycled cell only sets its text.
            name = (TextView) itemView.findViewById(R.id.category_name);
        }
    }
}
