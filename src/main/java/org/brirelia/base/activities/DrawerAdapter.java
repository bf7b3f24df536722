/*
 * Binds DrawerItem rows into the single layout given at construction, reusing recycled row views
 * instead of inflating a new one each time.
 */
package org.brirelia.base.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;

/**
 * The drawer's menu rows for a list view: icon and title in the given row layout.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    private final int layoutRes;

    public DrawerAdapter(Context context, int layoutRes, List<DrawerItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse the recycled row when the list offers one; attachToRoot is false because the list
        // adds the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        DrawerItem item = getItem(position);
        // Zero means no resource, so the icon and title are set only for rows that carry one.
        if (item.iconId != 0) {
            ((ImageView) view.findViewById(R.id.imageViewDrawerIcon)).setImageResource(item.iconId);
        }
        if (item.title != 0) {
            ((TextView) view.findViewById(R.id.textViewDrawerTitle)).setText(item.title);
        }
        return view;
    }
}
