package org.brirelia.schedule.api;

/**
 * Body of a new question.
 */
public class QuestionRequest {
    private final String question;

    public QuestionRequest(String question) {
        this.question = question;
    }
}
