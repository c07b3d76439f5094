/*
 * Endless quiz mode: the player starts with three lives, and each question gets its own countdown.
 * The timer length is the input-type duration or 5000 ms per answer option. getControllerByView
 * sizes the bar and builds the timer, startCountDownTimer runs it, endOfQuestion cancels it, and
 * resetCountDownTimerButNotStartIt refills the bar and records the time taken. showNextQuestion
 * then starts the timer again. A wrong answer removes a life, redraws the three indicator icons
 * and blinks the one just lost. The finish activity opens once livesLeft reaches 0. Stars scale
 * with question difficulty and with the share of the question's time left unused.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.SoundManager;

import java.util.ArrayList;

public class PlayEndlessModeActivity extends PlayActivity {

    /**
     * Counts the remaining runs of the blink runnable. It is set to 6 per lost life, which gives
     * five visibility toggles 250 ms apart and then a final run that makes the icon visible.
     */
    int errorClickCounter ;
    // ovaj var nam je da bi znali koju ikonicu da blinka kad padnemo
    String currentError;
    Handler errorHandler;
    Runnable errorRunnable;
    /**
     * Carries over between losses. While false, a run shows the icon, and while true it hides it.
     */
    boolean blink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three lives match the three indicator views error1 to error3 that are updated on each
        // wrong answer.
        livesLeft = 3;
        startGame();
    }

    @Override
    public void startGame() {

       super.startGame();

        getControllerByView();
        startCountDownTimer();

        resetAllFactorThings();
    }

    @Override
    public void setCountDownTimer(final long currentTimeOfCurrentQuestion) {
        // The timer is built only while openFinishActivity is true. onFinish checks it again, so a
        // countdown that ends after it was cleared does not report a timeout.
        if (openFinishActivity) {
            this.currentTimeOfCurrentQuestion = currentTimeOfCurrentQuestion;
            // Ticks every 10 ms, and the bar progress is in milliseconds, matching the max set in
            // getControllerByView.
            countDownTimer = new CountDownTimer(currentTimeOfCurrentQuestion, 10) {

                @Override
                public void onTick(long millisUntilFinished) {
                    seekBarTimeLeft.setProgress((int) millisUntilFinished);
                    currentTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // Time is over.
                    currentTimeLeft = 0;
                    seekBarTimeLeft.setProgress(0);
                    if (openFinishActivity) {
                        answerController.handleTimeLeft();
                    }
                    // The time-up sound plays even when the timeout is not passed to the answer
                    // controller.
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.time_up);
                }
            };
        }
    }

    @Override
    public void startCountDownTimer() {
        // Start count down timer

        if(countDownTimer != null && openFinishActivity && !isSomeDialogUp && !interstitialIsShown){
            // Starts only if a timer exists, the game is running, and no dialog or interstitial is
            // showing.
            countDownTimer.start();
            Log.i("TAG", "Startovan countDownTimer");
            super.startCountDownTimer();
        }
        if(interstitialIsShown){
            // Cancelling has no effect while loadingNewTimeInProcess is set by the bar reset
            // animation.
            cancelCountDownTimer();
        }
    }

    @Override
    public void cancelCountDownTimer() {

        // Skipped during the bar reset animation, so the running timer is not cancelled in the
        // middle of a refill.
        if(countDownTimer != null && !loadingNewTimeInProcess){
            countDownTimer.cancel();
            Log.i("TAG", "Startovan countDownTimer");
            super.cancelCountDownTimer();
        }
    }

    @Override
    public void getControllerByView() {
        super.getControllerByView();

          // postavljam vreme i broj odgovora za to vreme

        if (isInputType){
            // Input-type questions use a fixed duration for the bar max, the time share used for
            // scoring, and the timer.
            countDownTimerDuration = inputTypeTimeDurationInMilliseconds;
            seekBarTimeLeft.setMax((int) inputTypeTimeDurationInMilliseconds);
            maxTimeForAnswer =  inputTypeTimeDurationInMilliseconds;

            setCountDownTimer(inputTypeTimeDurationInMilliseconds);

        } else {
            // Other questions get 5000 ms per answer option. For example, 4 answers give 20000 ms
            // as the bar max, maxTimeForAnswer and the countdown length.
            countDownTimerDuration = question.answers.size() * 5000;
            seekBarTimeLeft.setMax(question.answers.size() * 5000);
            maxTimeForAnswer = question.answers.size() * 5000;
            setCountDownTimer(question.answers.size() * 5000);
        }

        Log.i("TAG", "max je : " + (int) maxTimeForAnswer);

        // The bar starts full, and currentTimeLeft starts at the full duration until the first
        // tick.
        seekBarTimeLeft.setProgress((int) maxTimeForAnswer);
        currentTimeLeft = (int) maxTimeForAnswer;
    }

    @Override
    public void populateViewsToShow() {

        // A non-input question gets one view: the no-cover layout tagged "noCoverType" when
        // getImage() is non-empty, otherwise the text-only layout tagged "only_type".
        if(question.questionType == Constants.INPUT_TYPE) {
            getInputTypeViewsToShow();
        } else {

            viewsToShow = new ArrayList<>();
            if (!question.getImage().equals("")) {
                viewsToShow.add(mInflater.inflate(R.layout.no_cover_question_item, null));
                viewsToShow.get(viewsToShow.size() - 1).setTag("noCoverType");
            } else {
                viewsToShow.add(mInflater.inflate(R.layout.only_text_question_item, null));
                viewsToShow.get(viewsToShow.size() - 1).setTag("only_type");
            }
        }
    }

    @Override
    public void endOfQuestion(boolean isAnswerCorrect, boolean fromTimeOver) {

        // kraj je ako si 3 puta pogresio, kada je livesLeft == 0

        if (livesLeft == 0) {
            // The method does not return here. The timer is still cancelled and the views are
            // animated after the finish activity is opened.
            openFinishActivity();
        }
        cancelCountDownTimer();
        if (isAnswerCorrect) {
            // Coins are added only for a correct answer.
            calculateAndSaveCoins();
        }
        animateAllViewsOnQuestionChange();


    }

    @Override
    public void showNextQuestion() {
        super.showNextQuestion();
        startCountDownTimer();
        // Cleared for each new question.
        usePauseOnCurrentQuestion = false;
    }

    @Override
    public void resetCountDownTimerButNotStartIt(boolean isAnswerCorrect) {

        super.resetCountDownTimerButNotStartIt(isAnswerCorrect);

        // Animates the bar from its current progress back up to maxTimeForAnswer over
        // resetProgressDuration.
        ObjectAnimator anim = ObjectAnimator.ofInt(seekBarTimeLeft, "progress",seekBarTimeLeft.getProgress(),(int) maxTimeForAnswer);

        anim.setDuration(getResources().getInteger(R.integer.resetProgressDuration));
        anim.setInterpolator(new LinearInterpolator());
        // Saves the time left at the moment of answering before currentTimeLeft is refilled;
        // calculateStarsEarnedInCurrentQuestion reads it.
        timeForCalculation = currentTimeLeft;
        currentTimeLeft= maxTimeForAnswer;

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // loadingNewTimeInProcess holds while the bar resets, until it ends or is cancelled.
                loadingNewTimeInProcess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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

        if(!isAnswerCorrect){

            boolean first = true;
            // Icons with an index below livesLeft show the correct drawable, and the rest show the
            // wrong one. For example, dropping from 3 to 2 lives leaves error1 and error2 correct
            // and marks error3 wrong.
            livesLeft = livesLeft - 1;
            for (int i = 0; i < 3; i++) {

                if (i < livesLeft) {

                    ((ImageView) findViewById(getResources().getIdentifier("error" + (i + 1), "id", getPackageName())))
                            .setImageResource(getResources()
                                    .getIdentifier("question_counter_correct", "drawable", getPackageName()));
                } else {

                    ((ImageView) findViewById(getResources().getIdentifier("error" + (i + 1), "id", getPackageName())))

                            .setImageResource(getResources().
                                    getIdentifier("question_counter_wrong", "drawable", getPackageName()));
                    // Lost icons fill from error3 downward, so the lowest-indexed wrong icon is
                    // the one just lost, and only that one blinks.
                    if (first) {

                        currentError = "error" + (i + 1);
                        errorClickCounter = 6;


                        // A new handler and runnable are created for each lost life and reused
                        // through the fields.
                        errorHandler = new Handler();
                        errorRunnable = new Runnable() {
                            @Override
                            public void run() {
                                errorClickCounter = errorClickCounter - 1;

                                if (errorClickCounter > 0) {
                                    if (blink) {
                                        findViewById(getResources().getIdentifier(currentError, "id", getPackageName())).setVisibility(View.INVISIBLE);
                                    } else {
                                        findViewById(getResources().getIdentifier(currentError, "id", getPackageName())).setVisibility(View.VISIBLE);
                                    }

                                    blink = !blink;

                                    // Reposts itself every 250 ms until the counter reaches zero.
                                    errorHandler.postDelayed(errorRunnable, 1000 / 4);

                                } else {

                                    // The last run always leaves the icon visible, whatever the
                                    // blink state.
                                    findViewById(getResources().getIdentifier(currentError, "id", getPackageName())).setVisibility(View.VISIBLE);
                                }
                            }
                        };

                        errorHandler.postDelayed(errorRunnable, 1000 / 4);

                        first = false;
                    }
                }

            }
        }
    }


    @Override
    public int calculateStarsEarnedInCurrentQuestion(float starsForCorrectAnswer) {

        // methoda koja vraca broj zvezdica za ovaj odgovor
        Log.i("TAG","currentTimeOfCurrentQuestion"+currentTimeOfCurrentQuestion);
        Log.i("TAG","currentTimeLeft"+currentTimeLeft);
        Log.i("TAG","maxTimeForAnswer"+maxTimeForAnswer);
        // Stars equal starsForCorrectAnswer × (1 + 0.5 × (difficulty − 1)) × (100 − percent of the
        // time used). For example, 1 star at difficulty 3 gives a factor of 2. With 20000 ms
        // available and 15000 left, 5000 ms is 25% used, so the result is 1 × 2 × 75 = 150.
        return (int) (starsForCorrectAnswer * (1 + 0.5 * (question.getDifficulty()-1)) * (100 - (float) ((currentTimeOfCurrentQuestion - timeForCalculation) * 100) / maxTimeForAnswer));
    }

}
