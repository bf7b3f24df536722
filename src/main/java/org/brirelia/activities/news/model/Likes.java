/*
 * Vote totals row for one news item, kept in news_likes and referenced from News as a foreign
 * object.
 */
package org.brirelia.activities.news.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Like counts of one news item and the user's own choice: myLikeType 0 none, 1 like, 2 dislike.
 * Stored under the id of its news.
 */
@DatabaseTable(tableName = "news_likes")
public class Likes {

    /**
     * This id has no SerializedName, so Gson never fills it and setNews has to copy it from the
     * parent News. Because it is the table's id, each news item has at most one Likes row.
     */
    @DatabaseField(columnName = "news_id", id = true)
    private long newsId;

    @DatabaseField(columnName = "count_likes")
    @SerializedName("count_likes")
    private int countLikes;

    @DatabaseField(columnName = "count_dislikes")
    @SerializedName("count_dislikes")
    private int countDislikes;

    /**
     * Holds 0, 1 or 2, as the class comment gives them; the code itself checks no range.
     */
    @DatabaseField(columnName = "my_like_type")
    @SerializedName("my_like_type")
    private int myLikeType;

    /**
     * news.getId() is a Long that is unboxed here, so a News whose id is null throws.
     */
    public void setNews(News news) {
        newsId = news.getId();
    }

    public int getCountLikes() {
        return countLikes;
    }

    public void setCountLikes(int countLikes) {
        this.countLikes = countLikes;
    }

    public int getCountDislikes() {
        return countDislikes;
    }

    public void setCountDislikes(int countDislikes) {
        this.countDislikes = countDislikes;
    }

    public int getMyLikeType() {
        return myLikeType;
    }

    public void setMyLikeType(int myLikeType) {
        this.myLikeType = myLikeType;
    }
}
