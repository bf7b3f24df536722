/*
 * Comment row that Gson fills from the server's JSON and ORMLite stores in news_comments; a field
 * the JSON lacks links it to its news.
 */
package org.brirelia.activities.news.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A comment on a news item, cached per news_id. userId is the author's numeric id as text;
 * createdAt is in seconds.
 */
@DatabaseTable(tableName = "news_comments")
public class Comment {

    /**
     * The server's comment id is the table's id, so a comment is stored in at most one row.
     */
    @DatabaseField(columnName = "id", id = true)
    @SerializedName("id")
    private long commentId;

    /**
     * newsId has no SerializedName, so Gson leaves it 0, and setNewsId must be called before the
     * comment is stored or it won't be found under its news.
     */
    @DatabaseField(columnName = "news_id")
    private int newsId;

    @DatabaseField
    @SerializedName("text")
    private String text;

    @DatabaseField
    @SerializedName("user_id")
    private String userId;

    @DatabaseField
    @SerializedName("user_name")
    private String userName;

    @DatabaseField
    @SerializedName("user_avatar")
    private String userAvatar;

    /**
     * The value is in seconds, so it must be multiplied by 1000 before it is used as milliseconds,
     * e.g. 1500000000 becomes 1500000000000.
     */
    @DatabaseField
    @SerializedName("created_at")
    private long createdAt;

    public long getCommentId() {
        return commentId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
