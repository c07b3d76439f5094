/*
 * Timed quiz mode: one countdown of maxGameTime seconds runs across the whole game instead of per
 * question. Each answer animates the bar: up by correctAnswerReward seconds, capped at the game
 * maximum, or down by wrongAnswerPenalty seconds, floored at 10 ms. showNextQuestion then builds a
 * new timer from the bar's progress. The game ends only when that timer finishes. Input-type
 * questions are skipped, and the lives indicators are hidden.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.SoundManager;

import java.util.ArrayList;

public class PlayTimeModeActivity extends PlayActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // This mode has no lives, so the error indicators are hidden.
        errorsContainer.setVisibility(View.GONE);
        startGame();
    }

    @Override
    public void startGame() {

        super.startGame();

        getControllerByView();

        // The game timer and the bar max are maxGameTime seconds in milliseconds.
        setCountDownTimer(getResources().getInteger(R.integer.maxGameTime) *1000);
        countDownTimerDuration = getResources().getInteger(R.integer.maxGameTime) *1000;
        seekBarTimeLeft.setMax(getResources().getInteger(R.integer.maxGameTime) * 1000);
        // Set from the first question at 5000 ms per answer. Here it is only the reference for
        // scoring, separate from the game timer.
        maxTimeForAnswer = (question.answers.size() * 5000);
        seekBarTimeLeft.setProgress((int) countDownTimerDuration);
        currentTimeLeft = (int) countDownTimerDuration;
        startCountDownTimer();

        // neka ovo inicijalizuje potrebne varijable
         resetAllFactorThings();

    }

    @Override
    public void populateViewsToShow() {

        // Input-type questions are replaced with the next question until a non-input one comes up.
        while (question.questionType == Constants.INPUT_TYPE){ question = getNextQuestion();}

            viewsToShow = new ArrayList<>();
            // Both layouts get the tag "only_type"; only the layout chosen depends on whether
            // getImage() is empty.
            if (question.getImage().equals("")) {
                viewsToShow.add(mInflater.inflate(R.layout.only_text_question_item, null));
                viewsToShow.get(viewsToShow.size() - 1).setTag("only_type");

            } else {
                viewsToShow.add(mInflater.inflate(R.layout.no_cover_question_item, null));
                viewsToShow.get(viewsToShow.size() - 1).setTag("only_type");
            }

    }

    @Override
    public void setCountDownTimer(final long currentTimeOfCurrentQuestion) {
        if (openFinishActivity) {
            this.currentTimeOfCurrentQuestion = currentTimeOfCurrentQuestion;
            countDownTimer = new CountDownTimer(currentTimeOfCurrentQuestion, 10) {

                @Override
                public void onTick(long millisUntilFinished) {
                    seekBarTimeLeft.setProgress((int) millisUntilFinished);
                    currentTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {

                    currentTimeLeft = 0;
                    seekBarTimeLeft.setProgress(0);
                    // Unlike the endless mode, running out of time also opens the finish activity.
                    if(openFinishActivity) {
                        answerController.handleTimeLeft();
                        openFinishActivity();
                    }
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.time_up);

                }
            };
        }
    }

    @Override
    public void startCountDownTimer() {
        // Start count down timer

        if(countDownTimer != null  && openFinishActivity && !isSomeDialogUp && !interstitialIsShown){
            // Starts only if a timer exists, the game is running, and no dialog or interstitial is
            // showing.
            countDownTimer.start();
            super.startCountDownTimer();
        }
    }

    @Override
    public void cancelCountDownTimer() {

        // Skipped while the bar animation changes the remaining time.
        if(countDownTimer != null && !loadingNewTimeInProcess){
            countDownTimer.cancel();
            super.cancelCountDownTimer();
        }
    }



    @Override
    public void getControllerByView() {

        super.getControllerByView();


    }

    @Override
    public void endOfQuestion(boolean isAnswerCorrect, boolean fromTimeOver) {
        // No lives are checked; the game ends only through the timer's onFinish.
        cancelCountDownTimer();


        if (isAnswerCorrect) {
            calculateAndSaveCoins();
        }
        animateAllViewsOnQuestionChange();

    }

    @Override
    public void showNextQuestion() {
        super.showNextQuestion();
        // A CountDownTimer's length is fixed when it is built, so a new one is made from the bar
        // progress, which already holds the reward or penalty. This also resets
        // currentTimeOfCurrentQuestion to the time left when this question starts.
        setCountDownTimer(seekBarTimeLeft.getProgress());
        startCountDownTimer();
        usePauseOnCurrentQuestion = false;
    }





    @Override
    public void resetCountDownTimerButNotStartIt(boolean isAnswerCorrect) {

        super.resetCountDownTimerButNotStartIt(isAnswerCorrect);

        ObjectAnimator anim;
        if(isAnswerCorrect){
            Log.i("TagTime","isAnswerCorrect==true");
             // For example, with maxGameTime 60 and a reward of 5, a bar at 58000 moves to
             // min(60000, 63000), which is 60000.
             anim = ObjectAnimator.ofInt(seekBarTimeLeft, "progress",seekBarTimeLeft.getProgress(),
                     Math.min(getResources().getInteger(R.integer.maxGameTime)*1000,
                             seekBarTimeLeft.getProgress()+(getResources().getInteger(R.integer.correctAnswerReward)*1000)));
        }else{
            Log.i("TagTime","isAnswerCorrect==false");
             // The penalty is parsed from a string as a float, so fractional seconds work. A bar
             // at 2000 with a penalty of 3 moves to max(10, −1000), which is 10.
             anim = ObjectAnimator.ofInt(seekBarTimeLeft, "progress",seekBarTimeLeft.getProgress()
                     ,(int) Math.max(10,
                             seekBarTimeLeft.getProgress() -(Float.valueOf(getString(R.string.wrongAnswerPenalty))*1000)));
        }
        anim.setDuration(getResources().getInteger(R.integer.resetProgressDuration));
        anim.setInterpolator(new LinearInterpolator());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                loadingNewTimeInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The last ticked value is saved before currentTimeLeft jumps to the bar's new
                // progress.
                timeForCalculation = currentTimeLeft;
                currentTimeLeft = seekBarTimeLeft.getProgress();
                loadingNewTimeInProcess = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                loadingNewTimeInProcess = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();

    }

    @Override
    public int calculateStarsEarnedInCurrentQuestion(float starsForCorrectAnswer) {

        int retVal;

        // Past maxTimeForAnswer the time share is used up: the answer earns what one at
        // maxTimeForAnswer earns, so the score never rises with the time taken.
        if((currentTimeOfCurrentQuestion-timeForCalculation)>maxTimeForAnswer){


            // 100 − max × 100 / max is 100 − 100, so this branch gives 0 stars.
            retVal = (int) (starsForCorrectAnswer * (1 + 0.5 * (question.getDifficulty()-1)) * (float) (100 - maxTimeForAnswer * 100 / maxTimeForAnswer));
        }else{
            // For example, 1 star at difficulty 1 with 3000 ms used out of 20000 gives 15% used,
            // so the result is 85.
            retVal = (int) (starsForCorrectAnswer * (1 + 0.5 * (question.getDifficulty()-1)) * (float) (100 - (currentTimeOfCurrentQuestion - timeForCalculation) * 100 / maxTimeForAnswer));
        }


        return retVal;
    }

}
