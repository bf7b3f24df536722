/*
 * Shows a list of schedule events as rows with a title, start date, start time, thread text and a
 * favorite star. onBindViewHolder reads the event at the row's position, fills each text view
 * through setContent, which hides empty values, and then wires the star through
 * initFavoriteButton. Tapping the star notifies the SendFavoriteTheme listener given at
 * construction and flips the event's favorite flag and icon in place, so the change lives in the
 * shared list objects rather than in the adapter.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.activities.event.SendFavoriteTheme;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.utils.DateFormatUtil;

public class SpeakerThemesListAdapter extends RecyclerView.Adapter<SpeakerThemesListAdapter.ThemesViewholder> {

    private Context mContext;
    /**
     * Held by reference, not copied; a null list yields zero rows.
     */
    private List<ScheduleEvents>themesList;
    private SendFavoriteTheme sendFavoriteThemeListener;


    public SpeakerThemesListAdapter(Context mContext,List<ScheduleEvents> themesList, SendFavoriteTheme sendFavoriteTheme) {
        this.mContext = mContext;
        this.themesList = themesList;
        this.sendFavoriteThemeListener = sendFavoriteTheme;
    }

    @Override
    public ThemesViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.event_speakers_themes_item,parent,false);
        return new ThemesViewholder(view);
    }

    @Override
    public void onBindViewHolder(ThemesViewholder holder, int position) {
        ScheduleEvents theme = themesList.get(position);
        // A missing title keeps its space in the layout (INVISIBLE), while empty date, time and
        // thread fields collapse (GONE).
        setContent(holder.name,theme.getTitle(),View.INVISIBLE);
        setContent(holder.date,getDate(theme.getStartDate()),View.GONE);
        setContent(holder.time,getTime(theme.getStartDate()),View.GONE);
        setContent(holder.gate,theme.getThread(),View.GONE);
        initFavoriteButton(holder,theme);
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so either one applies the fallback visibility; a
     * non-empty value makes the view visible again, which matters because a recycled row may have
     * been hidden for an earlier item.
     */
    private void setContent(TextView textView, String data, int visibility) {
        if (!TextUtils.isEmpty(data)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(data);
        } else {
            textView.setVisibility(visibility);
        }
    }
    /**
     * Start dates are seconds since the epoch; they are scaled to milliseconds for Date, e.g. 1500
     * becomes 1500000 ms, then formatted with the day-month-year formatter from DateFormatUtil.
     */
    private String getDate(long longDate){
        StringBuffer dateBuff = new StringBuffer();
        dateBuff.append(DateFormatUtil.geNewtDdMmYyyy().format(new Date(TimeUnit.SECONDS.toMillis(longDate))));
        return dateBuff.toString();
    }

    /**
     * Same seconds-to-milliseconds conversion as getDate, formatted as hours and minutes.
     */
    private String getTime(long longTime){
        StringBuffer timeBuff = new StringBuffer();
        timeBuff.append(DateFormatUtil.getHhMmDateFormat().format(new Date(TimeUnit.SECONDS.toMillis(longTime))));
        return timeBuff.toString();
    }

    private void initFavoriteButton(final ThemesViewholder holder, final ScheduleEvents theme) {
        // The icon is set on every bind because the holder may still show the previous item's
        // state.
        if(theme.isFavorite()){
            holder.favoriteBtn.setImageResource(R.drawable.ic_star_favorite);
        } else {
            holder.favoriteBtn.setImageResource(R.drawable.ic_not_favorite_star);
        }
        holder.favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the flag flips, so during that call the theme
                // still reports its previous favorite state; the theme is the same object held in
                // themesList, so flipping it also updates the list.
                sendFavoriteThemeListener.sendRqquest(theme);
                if(theme.isFavorite()){
                    theme.setFavorite(0);
                    holder.favoriteBtn.setImageResource(R.drawable.ic_not_favorite_star);
                } else {
                    holder.favoriteBtn.setImageResource(R.drawable.ic_star_favorite);
                    theme.setFavorite(1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themesList != null ? themesList.size() : 0;
    }

    class ThemesViewholder extends RecyclerView.ViewHolder{

        @BindView(R.id.theme_name)
        TextView name;
        @BindView(R.id.theme_date)
        TextView date;
        @BindView(R.id.theme_time)
        TextView time;
        @BindView(R.id.theme_gate)
        TextView gate;
        @BindView(R.id.favorite_button)
        ImageView favoriteBtn;

        public ThemesViewholder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
