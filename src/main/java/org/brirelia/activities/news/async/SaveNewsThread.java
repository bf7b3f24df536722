/*
 * Background thread that stores news items and their Likes in the local database through ORMLite.
 * It is built with either one News or a list, and run takes the single-item path when a News was
 * given, otherwise the list path. For each item the Likes row is linked back to its News and saved
 * before the News itself. A failure on one list item is printed and the loop goes on.
 */
package org.brirelia.activities.news.async;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.news.model.Likes;
import org.brirelia.activities.news.model.News;

public class SaveNewsThread extends Thread {

    private Context context;
    private List<News> newsList;
    private News news;

    public SaveNewsThread(Context context, List<News> newsList) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not change what gets saved.
        this.newsList = new ArrayList<>(newsList);
    }

    public SaveNewsThread(Context context, News news) {
        this.context = context;
        this.news = news;
    }

    @Override
    public void run() {
        super.run();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // The constructor decides the branch: after the list constructor news stays null, and
        // after the single-item one newsList stays null.
        if (news != null) {
            try {
                Dao<News, Integer> newsDao = databaseHelper.getDao(News.class);
                Dao<Likes, Integer> likesDao = databaseHelper.getDao(Likes.class);
                try {
                    // getLikes must return a non-null object here; a NullPointerException is not
                    // caught by either handler.
                    Likes likes = news.getLikes();
                    likes.setNews(news);
                    likesDao.createOrUpdate(likes);
                    newsDao.createOrUpdate(news);
                } catch (SQLException | SQLiteConstraintException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Dao<News, Integer> newsDao = databaseHelper.getDao(News.class);
                Dao<Likes, Integer> likesDao = databaseHelper.getDao(Likes.class);
                // Each item has its own try, so one failed save does not stop the rest of the
                // list.
                for (News newsItem : newsList) {
                    try {
                        Likes likes = newsItem.getLikes();
                        likes.setNews(newsItem);
                        likesDao.createOrUpdate(likes);
                        newsDao.createOrUpdate(newsItem);
                    } catch (SQLException | SQLiteConstraintException e) {
                        e.printStackTrace();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Pairs with the getHelper call at the start of run.
        OpenHelperManager.releaseHelper();
    }
}
