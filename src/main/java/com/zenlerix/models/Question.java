package com.zenlerix.models;

import java.util.ArrayList;

/**
 * One question of the bank. questionType and numberOfCorrectAnswers are filled in by
 * PlayActivity.checkQuestionsType from the answers.
 */
public class Question {

    /**
     * Kept in file order; letter questions spell the text of the first answer.
     */
    public ArrayList<Answer> answers;
    public int questionType;
    public int numberOfCorrectAnswers;

    private String text;
    // picture file name, e.g. "guitar.png"; "" when the question has no picture
    private String image;
    // 1..3
    private int difficulty;

    public Question(String text, String image, int difficulty, ArrayList<Answer> answers) {
        this.text = text;
        this.image = image;
        this.difficulty = difficulty;
        this.answers = answers;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getDifficulty() {
        return difficulty;
    }
}
