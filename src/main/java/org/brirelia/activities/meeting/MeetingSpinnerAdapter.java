/*
 * Holds the caller's list itself, not a copy. BaseAdapter's default drop-down view is getView, so
 * the closed spinner and its open list use the same icon-and-label row.
 */
package org.brirelia.activities.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.meeting.api.MeetingTypeItem;

/**
 * Spinner of meeting types or places, each row its icon and label.
 */
public class MeetingSpinnerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MeetingTypeItem> items;

    public MeetingSpinnerAdapter(Context context, List<MeetingTypeItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MeetingTypeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the icon and label are set on every call, so no
        // earlier item's content stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.meeting_spinner_item, parent, false);
        }
        MeetingTypeItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.meeting_item_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.meeting_item_label)).setText(item.getLabel());
        return convertView;
    }
}
