package com.zenlerix.models;

/**
 * One answer of a question: its text and whether it is correct.
 */
public class Answer {

    private String text;
    /**
     * A question may have several correct answers.
     */
    private boolean correct;

    public Answer(String text, boolean correct) {
        this.text = text;
        this.correct = correct;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }
}
