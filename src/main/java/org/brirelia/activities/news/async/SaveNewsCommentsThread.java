/*
 * Background thread that replaces the stored comments of one news item. It deletes every Comment
 * row whose news_id matches, then writes each comment from the list, tagged with that id. One
 * ORMLite helper is taken at the start of run and released in the finally block.
 */
package org.brirelia.activities.news.async;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.news.model.Comment;
import org.brirelia.activities.news.model.News;

public class SaveNewsCommentsThread extends Thread{

    private Context context;
    private List<Comment> commentList;
    private News news;

    public SaveNewsCommentsThread(Context context, List<Comment> commentList, News news) {
        this.context = context;
        this.commentList = commentList;
        this.news = news;
    }


    @Override
    public void run() {
        super.run();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // With a null news, nothing is deleted or written and commentList is never read.
            if (news != null) {
                Dao<Comment, Long> commentDao = databaseHelper.getDao(Comment.class);
                DeleteBuilder<Comment, Long> deleteBuilder = commentDao.deleteBuilder();
                deleteBuilder.where().eq("news_id", news.getId());
                // Deleting first means rows missing from the new list do not remain.
                deleteBuilder.delete();
                for (Comment newsComment : commentList) {
                    // The id is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
                    newsComment.setNewsId(news.getId().intValue());
                    commentDao.createOrUpdate(newsComment);
                }
            }
        } catch (SQLException e) {
            // A failure is only printed, so rows deleted before it stay deleted.
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
