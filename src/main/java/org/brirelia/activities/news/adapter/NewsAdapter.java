/*
 * Binds news items to list rows, newest first, and reports a tapped row's position to an
 * OpenNewsListener. setNews sorts the given list in place with getComparator, keeps the reference
 * and redraws. newsList is null until then, so setNews must run before the adapter is attached.
 */
package org.brirelia.activities.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.news.listeners.OpenNewsListener;
import org.brirelia.activities.news.model.News;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    private Context context;
    private List<News> newsList;
    private OpenNewsListener openNewsListener;

    public NewsAdapter(Context context, OpenNewsListener openNewsListener) {
        this.context = context;
        this.openNewsListener = openNewsListener;
    }

    public void setNews(List<News> newsList) {
        // Sorting reorders the caller's list itself, so the caller sees the same order as the
        // rows.
        Collections.sort(newsList, getComparator());
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, final int position) {

        if (newsList.get(position).getTitle() != null) {
            holder.newsTitle.setText(newsList.get(position).getTitle());
        } else {
            holder.newsTitle.setText("");
        }
        // createdAt is in seconds and 0 means unset; for example, 90 becomes 90,000 ms. The text
        // uses the user's locale and the device's default time zone.
        if (newsList.get(position).getCreatedAt() != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());
            holder.newsTime.setText(simpleDateFormat.format(new Date(TimeUnit.SECONDS.toMillis(newsList.get(position).getCreatedAt()))));
        } else {
            holder.newsTime.setText("");
        }
        if (!TextUtils.isEmpty(newsList.get(position).getImage())) {
            holder.newsImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(newsList.get(position).getImage()).into(holder.newsImage);
        } else {
            // GONE collapses the image, so rows without one give its space to the text.
            holder.newsImage.setVisibility(View.GONE);
        }

        holder.commentsCountTextView.setText(String.valueOf(newsList.get(position).getCommentCount()));
        holder.viewsCountTextView.setText(String.valueOf(newsList.get(position).getViewCount()));

        // A missing likes object shows an empty count rather than zero.
        if (newsList.get(position).getLikes() != null) {
            holder.likeCountTextView.setText(String.valueOf(newsList.get(position).getLikes().getCountLikes()));
        } else {
            holder.likeCountTextView.setText("");
        }

        // The captured position is the row's index in the sorted list at bind time. The activity
        // uses it to index its own reference to that same list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsListener.openNews(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    class NewsHolder extends RecyclerView.ViewHolder {

        private ImageView newsImage;
        private TextView newsTitle, newsTime, commentsCountTextView, likeCountTextView, viewsCountTextView;

        public NewsHolder(View itemView) {
            super(itemView);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            newsTitle = (TextView) itemView.findViewById(R.id.news_title);
            newsTime = (TextView) itemView.findViewById(R.id.news_time);
            commentsCountTextView = (TextView) itemView.findViewById(R.id.commentsCountTextView);
            likeCountTextView = (TextView) itemView.findViewById(R.id.likeCountTextView);
            viewsCountTextView = (TextView) itemView.findViewById(R.id.viewsCountTextView);
        }
    }

    /**
     * Newest first: a larger createdAt sorts earlier, e.g. 200 before 100. Equal values return 0,
     * and Collections.sort is stable, so such items keep their previous relative order. Comparing
     * instead of subtracting avoids overflow.
     */
    Comparator<News> byTime = new Comparator<News>() {

        @Override
        public int compare(News newsVO1, News newsVO2) {

            return newsVO1.getCreatedAt() > newsVO2.getCreatedAt() ? -1 : (newsVO1.getCreatedAt() < newsVO2.getCreatedAt() ) ? 1:0 ;
        }

    };

    /**
     * A ComparisonChain with a single step over byTime, so its result has byTime's sign.
     */
    public Comparator<News> getComparator() {
        return new Comparator<News>() {

            @Override
            public int compare(News s, News s2) {
                return ComparisonChain.start().compare(s, s2, byTime).result();
            }
        };
    }
}
