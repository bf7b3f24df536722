package org.brirelia.feed.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the activity feed: what a user did (type event, hotel, train or plane; its action's
 * id and title) and when (epoch seconds).
 */
public class Feed {

    private long id;
    private String type;
    private long timestamp;
    private Action action;
    private User user;

    public String getType() {
        return type;
    }

    /** Epoch milliseconds. */
    public long getDate() {
        return timestamp * 1000L;
    }

    public Action getAction() {
        return action;
    }

    public User getUser() {
        return user;
    }

    public static class Action {
        private long id;
        private String title;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class User {
        private String id;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("avatar_url")
        private String avatarUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return firstName + " " + lastName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
