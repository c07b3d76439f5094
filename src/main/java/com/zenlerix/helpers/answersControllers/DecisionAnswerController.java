/*
 * Shows a question's answers on four buttons in random order and judges taps and hints against
 * that order. setAnswers must run before any tap: it resets the counters and found flags, hides
 * unused buttons and counts the correct answers. A correct tap and the add-one-correct hint both
 * go through markFound, and the question ends through endQuestion; questionEnded and myListener
 * come from MasterAnswerController.
 */
package com.zenlerix.helpers.answersControllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.helpers.hint.AddOneCorrect;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.helpers.hint.RemoveWrongAnswerHint;
import com.zenlerix.models.Answer;
import com.zenlerix.models.Question;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Answer type where one of up to four buttons is chosen
 */
public class DecisionAnswerController extends MasterAnswerController {
    private TextView[] buttons;
    // The answers in the order they are shown; button i shows shownAnswers.get(i).
    private ArrayList<Answer> shownAnswers;
    private boolean[] found;
    /**
     * Correct answers among those shown, and how many of them have been marked so far.
     */
    int correctAnswersNum;
    int correctAnswersFound;

    public DecisionAnswerController(View root) {
        buttons = new TextView[]{root.findViewById(R.id.answer1), root.findViewById(R.id.answer2),
                root.findViewById(R.id.answer3), root.findViewById(R.id.answer4)};
    }

    @Override
    public void setAnswers(Question currentQuestion, Context mContext) {
        super.setAnswers(currentQuestion, mContext);
        // A copy is shuffled, so the question's own list keeps its order.
        shownAnswers = new ArrayList<>(currentQuestion.answers);
        Collections.shuffle(shownAnswers);
        // One flag per shown answer, so each answer is counted at most once.
        found = new boolean[shownAnswers.size()];
        correctAnswersNum = 0;
        correctAnswersFound = 0;
        for (int i = 0; i < buttons.length; i++) {
            // With three answers, the fourth button is hidden and, being GONE, cannot be tapped.
            if (i >= shownAnswers.size()) {
                buttons[i].setVisibility(View.GONE);
                continue;
            }
            if (shownAnswers.get(i).isCorrect()) {
                correctAnswersNum++;
            }
            buttons[i].setVisibility(View.VISIBLE);
            buttons[i].setText(shownAnswers.get(i).getText());
            buttons[i].setTypeface(MainActivity.typeface);
            buttons[i].setBackgroundResource(R.drawable.answer_btn);
            // A final copy of the index for the anonymous listener, since i keeps changing.
            final int index = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerTapped(index);
                }
            });
        }
    }

    /**
     * A correct tap is marked; with several correct answers each one is counted and the question
     * is correct once all are found. Any wrong tap ends the question as wrong.
     */
    private void answerTapped(int index) {
        // Ignores taps after the question has ended and repeat taps on an answer already found.
        if (questionEnded || found[index]) {
            return;
        }
        if (shownAnswers.get(index).isCorrect()) {
            markFound(index);
            // Example: with two correct answers, the first correct tap marks one and notifies the
            // listener, and the second ends the question as correct. With one correct answer the
            // question ends on the first tap without that notification.
            if (correctAnswersNum > 1) {
                myListener.notifyHintToIncrement();
            }
            if (correctAnswersFound == correctAnswersNum) {
                endQuestion(true, false);
            }
        } else {
            // Only the tapped wrong button changes its background here.
            buttons[index].setBackgroundResource(R.drawable.answer_wrong);
            endQuestion(false, false);
        }
    }

    private void markFound(int index) {
        found[index] = true;
        correctAnswersFound++;
        buttons[index].setBackgroundResource(R.drawable.answer_correct);
    }

    @Override
    void showCorrectAnswer() {
        // Every correct answer is marked by its shown position, whether it was found or not.
        for (int i = 0; i < shownAnswers.size(); i++) {
            if (shownAnswers.get(i).isCorrect()) {
                buttons[i].setBackgroundResource(R.drawable.answer_correct);
            }
        }
    }

    @Override
    public void hintRequested(HintController hintController) {
        if (questionEnded) {
            return;
        }
        if (hintController instanceof RemoveWrongAnswerHint) {
            // Hides the first wrong answer still shown; the others keep their places.
            for (int i = 0; i < shownAnswers.size(); i++) {
                // The VISIBLE check skips answers hidden by earlier hints and buttons that
                // setAnswers left GONE. INVISIBLE keeps the button's space, so the other answers
                // stay in place. If only correct answers remain shown, nothing changes.
                if (!shownAnswers.get(i).isCorrect() && buttons[i].getVisibility() == View.VISIBLE) {
                    buttons[i].setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
        if (hintController instanceof AddOneCorrect) {
            // The hint counts its own use, so the listener is not told here.
            for (int i = 0; i < shownAnswers.size(); i++) {
                // Takes the first correct answer not yet found, in shown order; if all are already
                // found, nothing happens.
                if (shownAnswers.get(i).isCorrect() && !found[i]) {
                    markFound(i);
                    // The same end check as a tap, so a hint can finish the question.
                    if (correctAnswersFound == correctAnswersNum) {
                        endQuestion(true, false);
                    }
                    break;
                }
            }
        }
    }
}
