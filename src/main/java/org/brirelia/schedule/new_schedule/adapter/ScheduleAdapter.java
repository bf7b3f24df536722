package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;

public class ScheduleAdapter extends ArrayAdapter<ScheduleEvent> {

    private ScheduleSpeakerAdapter.OnItemClickListener mOnItemClickListener;
    private OnClick mOnClick;

    private boolean mIsFavoriteFragmentAdapter = false;
    private boolean mIsIconClickable = true;

    private int mScheduleBlueColor;
    private int mScheduleYellowColor;

    private QueryBuilder<Speaker, Long> mQueryBuilder;

    private float mDimen;

    private SimpleDateFormat mDateFormat = DateFormatUtil.getHhMmDateFormat();
    private SimpleDateFormat mDateFavoriteFormat = DateFormatUtil.getDdMmYy();

    public ScheduleAdapter(Context context, boolean isFavoriteAdapter, ScheduleSpeakerAdapter.OnItemClickListener onItemClickListener) {
        // Starts with an empty list, so rows appear only after items are added through
        // ArrayAdapter.
        super(context, R.layout.schedule_list_layout, new ArrayList<ScheduleEvent>());
        mIsFavoriteFragmentAdapter = isFavoriteAdapter;

        // The hosting context becomes the row-click listener if it implements OnClick, and
        // setOnClick can replace it afterwards.
        if (context instanceof OnClick) {
            mOnClick = (OnClick) context;
        }

        mOnItemClickListener = onItemClickListener;

        initRes(context);
        // If getting the DAO fails, mQueryBuilder stays null and the speaker lookup in
        // initScheduleSpeakerList is skipped.
        initQueryBuilder(context);
    }

    private void initQueryBuilder(Context context) {
        try {
            Dao<Speaker, Long> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Speaker.class);
            mQueryBuilder = dao.queryBuilder();
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    private void initRes(Context context) {
        mScheduleBlueColor = getContext().getResources().getColor(R.color.schedule_blue);
        mScheduleYellowColor = getContext().getResources().getColor(R.color.schedule_yellow);
        mDimen = context.getResources().getDimension(R.dimen.schedule_speaker_height_size);
    }


    public void setOnClick(OnClick onClick) {
        mOnClick = onClick;
    }

    public void setIsIconClickable(boolean isIconClickable) {
        mIsIconClickable = isIconClickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleEvent scheduleEvent = getItem(position);

        // A session without a title takes no room in the list; the list can't take a null row.
        if (scheduleEvent.getTitle() == null || TextUtils.isEmpty(scheduleEvent.getTitle())) {
            return new View(getContext());
        }

        ScheduleHolder holder;

        // A recycled view with no tag is inflated again rather than reused. The bare View returned
        // for untitled sessions is one such view.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_list_layout, parent, false);

            holder = new ScheduleHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ScheduleHolder) convertView.getTag();
        }

        // Connector lines join neighbouring rows. With three rows, row 0 hides its top line and
        // row 2 hides its bottom line, and a single row hides both.
        if (position == 0) {
            convertView.findViewById(R.id.scheduleTopLine).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.scheduleTopLine).setVisibility(View.VISIBLE);
        }

        if (position == getCount() - 1) {
            convertView.findViewById(R.id.scheduleBottomLine).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.scheduleBottomLine).setVisibility(View.VISIBLE);
        }

        // Rows are recycled, so every bind resets the speakers, star, background, title, time and
        // listeners from the current event. Otherwise a row would keep values from the event it
        // showed before.
        initScheduleSpeakerList(scheduleEvent, holder);

        initFavoriteView(scheduleEvent, holder);

        holder.scheduleThemeTextView.setText(scheduleEvent.getTitle() != null
                ? scheduleEvent.getTitle().toUpperCase() : "");

        setTime(scheduleEvent, holder.scheduleTime);

        // Listeners are set again on each bind so that the closures capture this row's event and
        // not a previous one.
        setOnClickListener(holder.scheduleDataContainer, scheduleEvent, holder);
        setOnClickListener(holder.favoriteImageView, scheduleEvent, holder);

        return convertView;
    }

    private void initScheduleSpeakerList(final ScheduleEvent scheduleEvent, ScheduleHolder holder) {
        List<Speaker> speakerNew = scheduleEvent.getListSpeakers();

        // Falls back to the database only when the event has no speakers of its own and the query
        // builder was created.
        if ((speakerNew == null || speakerNew.size() == 0) && mQueryBuilder != null) {
            try {
                // Matches speakers by the event id, by session_id equal to the session's own id,
                // and by the session's start date.
                speakerNew = mQueryBuilder.where().eq("event_id", scheduleEvent.getEventId()) .and()
                        .eq("session_id", scheduleEvent.getId()).and().eq("start_date", scheduleEvent.getStartDate())
                        .query();
            } catch (SQLException e) {
                L.e(e.toString());
            }
        }

        if (speakerNew != null && speakerNew.size() != 0) {
            holder.scheduleSpeakerRecycleView.setVisibility(View.VISIBLE);

            // Builds a fresh speaker adapter on every bind, so no speaker list is carried over
            // from a recycled row.
            ScheduleSpeakerAdapter adapter = new ScheduleSpeakerAdapter(getContext());
            adapter.setIsIconClickable(mIsIconClickable);

            holder.scheduleSpeakerRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            holder.scheduleSpeakerRecycleView.setAdapter(adapter);
            // With clickable icons each speaker row calls the speaker listener. Otherwise the
            // whole speaker list behaves like a tap on the session row.
            if (mIsIconClickable) {
                adapter.setOnItemClickListener(mOnItemClickListener);
            } else {
                setOnClickListener(holder.scheduleSpeakerRecycleView, scheduleEvent, holder);
            }

            adapter.setSpeakerList(speakerNew);
        } else {
            holder.scheduleSpeakerRecycleView.setVisibility(View.GONE);
        }
    }

    private void setOnClickListener(View view, final ScheduleEvent scheduleEvent, final ScheduleHolder scheduleHolder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleHolder.OnClick(v, scheduleEvent);
            }
        });
    }

    private void initFavoriteView(ScheduleEvent scheduleEvent, ScheduleHolder holder) {
        // Resets the star to its empty state first, because a recycled holder may still show a
        // favourite.
        holder.favoriteImageView.setImageResource(R.drawable.ic_not_favorite_star);

        // A custom background must be a string Color.parseColor accepts, such as "#RRGGBB", or
        // parseColor throws IllegalArgumentException.
        if (scheduleEvent.getBackground() != null && !scheduleEvent.getBackground().isEmpty()) {
            String color = scheduleEvent.getBackground();
            holder.scheduleDataContainer.setBackgroundColor(Color.parseColor(color));
        } else {
            holder.scheduleDataContainer.setBackgroundColor(mScheduleBlueColor);
        }

        // A favourite always gets the yellow background, which overrides any custom colour set
        // above.
        if (scheduleEvent.isFavorite()) {
            holder.favoriteImageView.setImageResource(R.drawable.ic_star_favorite);
            holder.scheduleDataContainer.setBackgroundColor(mScheduleYellowColor);
        }
    }

    private void setTime(ScheduleEvent scheduleEvent, TextView textView) {
        // Start and end times are stored in seconds and are multiplied by 1000L to give
        // milliseconds, so 3600 becomes 3,600,000. The long multiply avoids int overflow.
        String dateStart = mDateFormat.format(scheduleEvent.getStartDate() * 1000L);
        String dateEnd = mDateFormat.format(scheduleEvent.getEndDate() * 1000L);
        textView.setText(String.format("%s - %s", dateStart, dateEnd));

        // The favourites list also spans several days, so the text is replaced by one that adds
        // the day and the thread, as in "10:00 - 11:00 (date, thread)".
        if (mIsFavoriteFragmentAdapter) {
            String date = mDateFavoriteFormat.format(scheduleEvent.getStartDate() * 1000L);
            String thread = scheduleEvent.getThread();

            textView.setText(String.format("%s - %s (%s, %s)", dateStart, dateEnd, date, thread));
        }
    }

    /**
     * Receives taps on a session's data area, its star, and its speaker list when icons are not
     * clickable.
     */
    public interface OnClick {
        void click(View view, ScheduleEvent scheduleEvent);
    }

    /**
     * Keeps the row's views so that findViewById runs once per inflated row. Fonts are applied
     * here and not on each bind.
     */
    private class ScheduleHolder {

        TextView scheduleTime;
        LinearLayout scheduleDataContainer;
        TextView scheduleThemeTextView;
        ImageView favoriteImageView;

        RecyclerView scheduleSpeakerRecycleView;

        ScheduleHolder(View view) {
            scheduleTime = (TextView) view.findViewById(R.id.schedule_time);

            scheduleDataContainer = (LinearLayout) view.findViewById(R.id.scheduleDataContainer);
            scheduleThemeTextView = (TextView) view.findViewById(R.id.scheduleThemeTextView);
            favoriteImageView = (ImageView) view.findViewById(R.id.favoriteImageView);
            scheduleSpeakerRecycleView = (RecyclerView) view.findViewById(R.id.scheduleSpeakerRecycleView);

            Fonts.setFontRobotoBolt(scheduleThemeTextView, getContext());
            Fonts.setFontRobotoThin(scheduleTime, getContext());
        }

        /**
         * Reads mOnClick when the tap happens, so a listener set after binding still receives
         * taps, and taps are dropped while it is null.
         */
        public void OnClick(View view, ScheduleEvent scheduleEvent) {
            if (mOnClick != null) {
                mOnClick.click(view, scheduleEvent);
            }
        }
    }
}
