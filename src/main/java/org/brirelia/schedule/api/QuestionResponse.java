package org.brirelia.schedule.api;

/**
 * The server's copy of a posted question.
 */
public class QuestionResponse {
    private long id;
    private String question;
}
