/*
 * News item that Gson parses with the column names of NewsContract and ORMLite caches in the same
 * table. Its vote totals sit in a separate Likes row that it references.
 */
package org.brirelia.activities.news.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A news item as the server sends it and as it is cached in the news table (NewsContract).
 * createdAt is in seconds.
 */
@DatabaseTable(tableName = NewsContract.DB_NAME)
public class News {

    /**
     * The id is a boxed Long, so a news item that was never parsed or loaded has a null id.
     */
    @DatabaseField(columnName = NewsContract.ID, id = true)
    @SerializedName(NewsContract.ID)
    private Long id;

    @DatabaseField(columnName = NewsContract.TITLE)
    @SerializedName(NewsContract.TITLE)
    private String title;

    @DatabaseField(columnName = NewsContract.TEXT)
    @SerializedName(NewsContract.TEXT)
    private String text;

    /**
     * The constant is named NewsContract.IAMGE and is used as it stands for both the column and
     * the JSON key.
     */
    @DatabaseField(columnName = NewsContract.IAMGE)
    @SerializedName(NewsContract.IAMGE)
    private String image;

    @DatabaseField(columnName = NewsContract.CREATES_AT)
    @SerializedName(NewsContract.CREATES_AT)
    private long createdAt;

    /**
     * Only the Likes id is stored in this column. foreignAutoRefresh loads the full Likes row
     * whenever a News is read, so the Likes row must carry this news id (Likes.setNews) to be
     * found.
     */
    @DatabaseField(columnName = NewsContract.LIKES, foreign = true, foreignAutoRefresh = true)
    @SerializedName(NewsContract.LIKES)
    private Likes likes;

    @DatabaseField(columnName = NewsContract.COMMENT_COUNT)
    @SerializedName(NewsContract.COMMENT_COUNT)
    private int commentCount;

    @DatabaseField(columnName = NewsContract.VIEW_COUNT)
    @SerializedName(NewsContract.VIEW_COUNT)
    private int viewCount;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Likes getLikes() {
        return likes;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * This class exposes no other setter, so the comment count is the only field that can change
     * after parsing.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getViewCount() {
        return viewCount;
    }
}
