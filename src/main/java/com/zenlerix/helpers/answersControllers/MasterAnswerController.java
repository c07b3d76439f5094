package com.zenlerix.helpers.answersControllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlerix.R;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.models.Question;

/**
 * Master answer controller: holds the question being answered and ends it once
 */
public class MasterAnswerController {

    /**
     * Callbacks to the play screen; endQuestion calls four of them, in the order shown there.
     */
    public interface IAnswerListener {
        void endOfQuestion(boolean correctAnswerGiven, boolean timeExpired);

        void answerIncorrect();

        void resetCountDownTimerButNotStartIt(boolean correct);

        void informQuestionToDisplayHimself();

        void notifyHintToIncrement();
    }

    IAnswerListener myListener;
    Question myQuestion;
    Context mContext;
    // Set when the question has been answered or timed out; later taps and hints are ignored.
    boolean questionEnded;

    public void setMyInstanceOfListener(IAnswerListener myListener) {
        this.myListener = myListener;
    }

    /**
     * Subclasses call this first, then build their views for the question.
     */
    public void setAnswers(Question currentQuestion, Context mContext) {
        this.myQuestion = currentQuestion;
        this.mContext = mContext;
        // Cleared for each new question, so the same controller can end a question again.
        questionEnded = false;
    }

    /**
     * Default does nothing; subclasses react to an answer hint.
     */
    public void hintRequested(HintController hintController) {
    }

    public void handleTimeLeft() {
        // A time out ends the question as a wrong answer, with timeExpired set so the listener can
        // tell it from a wrong tap.
        endQuestion(false, true);
    }

    /**
     * Default does nothing; subclasses mark the right answer after a wrong one or a time out.
     */
    void showCorrectAnswer() {
    }

    /**
     * Runs once per question. Everything is told at once except endOfQuestion, which waits a
     * moment so the player sees the marked answer before the next question comes.
     */
    void endQuestion(final boolean correct, final boolean timeExpired) {
        // A later tap, a hint that completes the word, or a time out after an answer all stop
        // here, so endOfQuestion is posted only once.
        if (questionEnded) {
            return;
        }
        questionEnded = true;
        if (correct) {
            SoundManager.getInstance(mContext).playSounds(R.raw.correct);
            myListener.resetCountDownTimerButNotStartIt(true);
            myListener.informQuestionToDisplayHimself();
        } else {
            SoundManager.getInstance(mContext).playSounds(R.raw.wrong);
            // The right answer is marked before the listener hears of the wrong one.
            showCorrectAnswer();
            myListener.answerIncorrect();
            myListener.resetCountDownTimerButNotStartIt(false);
        }
        // Runs on the main looper, so endOfQuestion reaches the UI thread; the resource gives the
        // delay in milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                myListener.endOfQuestion(correct, timeExpired);
            }
        }, mContext.getResources().getInteger(R.integer.endOfQuestionDelay));
    }
}
