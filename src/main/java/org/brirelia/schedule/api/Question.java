package org.brirelia.schedule.api;

import com.google.gson.annotations.SerializedName;

/**
 * A question asked on a session, with its author's name.
 */
public class Question {
    private String question;
    @SerializedName("user_name")
    private String userName;

    public String getQuestion() {
        return question;
    }

    public String getUserName() {
        return userName;
    }
}
