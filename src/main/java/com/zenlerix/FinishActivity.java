/*
 * Runs the end-of-game screen: it shows the stars and coins earned in the game just played,
 * records a new high score for the selected mode, and submits the best score to the game center so
 * the player's rank appears. onCreate first offers a game-over interstitial and then builds the
 * views; the container pop-in animation waits for the first window focus. The interstitial, the
 * username dialog and the leaderboard dialog share state through clickedOnButton and
 * isDialogShown. When an interstitial is shown, the Home and New Game actions are deferred until
 * takeoverADhiddenForActionID reports that the ad closed. A native ad is added when the ad layer
 * reports one is available, and removed again after a click or when the screen stops without
 * finishing.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlerix.customComponents.LeaderboardDialog;
import com.zenlerix.customComponents.RaterDialog;
import com.zenlerix.customComponents.UsernameDialog;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.WGCenter;
import com.wang.avi.AVLoadingIndicatorView;
import com.webelinxgamecenter.WebelinxGameCenter;
import com.webelinxgamecenter.models.WBGCUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers as the game-center listener so that register, submit and rename results return here,
 * and as the leaderboard dialog's refresh target through onUsernameChanged.
 */
public class FinishActivity extends MasterActivity implements WebelinxGameCenter.WebelinxGameCenterInterface, LeaderboardDialog.IRefreshScoreAndName {
    /**
     * True while a native ad is in nativeAdContainer; showNativeAd returns early while it is set,
     * and removeNativeAd clears it.
     */
    boolean nativeShowed = false;


    private RelativeLayout scoreContainer;
    private LinearLayout myScoreContainer;
    private TextView playerUsername;
    public TextView playerPositionInScore;
    private AVLoadingIndicatorView progressBar;
    private ImageView zrak, highScore, homeBtn, newGameBtn, scoreFinish, coinsFinish;
    private RelativeLayout leaderboardFinishContainer;

    /**
     * Lets the pop-in animation run only on the first focus gain, not each time focus returns
     * after a dialog or an ad.
     */
    boolean firstIn = true;
    /**
     * Blocks a second Home or New Game tap while the first is still being handled. It is cleared
     * in onCreate, in onResume and after a deferred action runs.
     */
    boolean clickedOnButton = false;

    private RelativeLayout nativeAdContainer;

    /**
     * Must run before initDrawable and animateZrak, because it assigns the view fields they use.
     * It also records a high score and starts the score submission, so it runs only once per
     * screen.
     */
    private void findViews() {
        nativeAdContainer = findViewById(R.id.nativeAd);
        leaderboardFinishContainer = findViewById(R.id.leaderboardFinishContainer);

        zrak = findViewById(R.id.zrak);
        scoreContainer = findViewById(R.id.scoreContainer);
        TextView starsTextView = findViewById(R.id.starsTextView);
        highScore = findViewById(R.id.highScore);

        TextView coinsTextView = findViewById(R.id.coinsTextView);
        myScoreContainer = findViewById(R.id.myScoreContainer);
        myScoreContainer.setSoundEffectsEnabled(false);
        myScoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Players still named "Guest" are sent to the username dialog first. Registered
                // players need a network connection for the leaderboard; without one they only get
                // a toast.
                if (PreferencesManager.getInstance(getApplicationContext()).getStringValue("usernameValue", "Guest").equals("Guest")) {
                    openUernameDialog();
                } else {
                    if (MainActivity.isNetworkAvailable(getApplicationContext())) {
                        openLeaderboard();
                    } else {
                        Toast.makeText(FinishActivity.this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        playerUsername = findViewById(R.id.playerUsername);
        playerPositionInScore = findViewById(R.id.playerPositionInScore);

        progressBar = findViewById(R.id.progressBar);

        homeBtn = findViewById(R.id.homeBtn);
        homeBtn.setSoundEffectsEnabled(false);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an interstitial was shown, finish is deferred to takeoverADhiddenForActionID
                // and the music is paused while the ad is up. Otherwise the screen closes at once.
                if (!clickedOnButton) {
                    clickedOnButton = true;
                    UIApplication.isPause = false;
                    // The same deferral is used for New Game: openNewGame runs now when no ad is
                    // shown, or after the ad closes.
                    if (!CMSMain.showInterstitialForActionID(FinishActivity.this, getString(R.string.cms_home_button))) {
                        finish();
                    } else {
                        musicOnPause();
                    }
                }
            }
        });

        newGameBtn = findViewById(R.id.newGameBtn);
        newGameBtn.setSoundEffectsEnabled(false);
        newGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickedOnButton) {
                    clickedOnButton = true;
                    if (!CMSMain.showInterstitialForActionID(FinishActivity.this, getString(R.string.cms_new_game_button))) {
                        openNewGame();
                    } else {
                        musicOnPause();
                    }
                }
            }
        });

        coinsTextView.setTypeface(MainActivity.typeface);
        starsTextView.setTypeface(MainActivity.typeface);
        playerUsername.setTypeface(MainActivity.typeface);
        playerPositionInScore.setTypeface(MainActivity.typeface);

        coinsTextView.setTextColor(ContextCompat.getColor(this, R.color.finishCoins));
        starsTextView.setTextColor(ContextCompat.getColor(this, R.color.finishStarsColor));
        playerUsername.setTextColor(ContextCompat.getColor(this, R.color.finishLeaderboardNameColor));
        playerPositionInScore.setTextColor(ContextCompat.getColor(this, R.color.finishLeaderboardPositionColor));


        // Both counters come from preferences written by the play screens, and 0 is shown when no
        // value is stored.
        starsTextView.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("starsEarnedInCurrentGameTimeModeValue", 0)));
        coinsTextView.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedInCurrentGameValue", 0)));

        // The listener must be set before submitScore below, so the rank callbacks reach this
        // activity.
        WGCenter.getInstance(this).getWbgcWorker().setListener(this);
        // The two branches differ only in the preference key for the stored high score and in the
        // discipline ID.
        if (Constants.getInstance().SELECTED_MODE == Constants.TIME_MODE) {
            // Stars equal to the stored best do not count as a new high score. For example, with
            // 12 earned and a best of 12, the badge is hidden and nothing is written.
            if (PreferencesManager.getInstance(getApplicationContext()).getIntValue("starsEarnedInCurrentGameTimeModeValue", 0) <= PreferencesManager.getInstance(getApplicationContext()).getIntValue("highScoreTimeValue", 0)) {
                highScore.setVisibility(View.GONE);
            } else {
                // The high-score counter is the same value checkRaterDialog tests against 3 to
                // decide whether to show the rater.
                int numOfHighScores = PreferencesManager.getInstance(getApplicationContext()).getIntValue("numOfHighScoresValue", 0);
                numOfHighScores++;
                PreferencesManager.getInstance(getApplicationContext()).setIntValue("numOfHighScoresValue", numOfHighScores);

                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.high_score);
                PreferencesManager.getInstance(getApplicationContext()).setIntValue("highScoreTimeValue", PreferencesManager.getInstance(getApplicationContext()).getIntValue("starsEarnedInCurrentGameTimeModeValue", 0));
            }
            // currentDisciplineID has to be set before submitScore, which sends it with the score.
            // onRegisterFinish reuses it later.
            currentDisciplineID = getString(R.string.disciplineIDTimeMode);
            submitScore(PreferencesManager.getInstance(getApplicationContext()).getIntValue("highScoreTimeValue", 0));
        } else {
            if (PreferencesManager.getInstance(getApplicationContext()).getIntValue("starsEarnedInCurrentGameTimeModeValue", 0) <= PreferencesManager.getInstance(getApplicationContext()).getIntValue("highScoreEndlessValue", 0)) {
                highScore.setVisibility(View.GONE);
            } else {
                int numOfHighScores = PreferencesManager.getInstance(getApplicationContext()).getIntValue("numOfHighScoresValue", 0);
                numOfHighScores++;
                PreferencesManager.getInstance(getApplicationContext()).setIntValue("numOfHighScoresValue", numOfHighScores);

                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.high_score);
                PreferencesManager.getInstance(getApplicationContext()).setIntValue("highScoreEndlessValue", PreferencesManager.getInstance(getApplicationContext()).getIntValue("starsEarnedInCurrentGameTimeModeValue", 0));
            }
            currentDisciplineID = getString(R.string.disciplineIDEndlessMode);
            submitScore(PreferencesManager.getInstance(getApplicationContext()).getIntValue("highScoreEndlessValue", 0));
        }

        scoreFinish = findViewById(R.id.scoreFinish);
        coinsFinish = findViewById(R.id.coinsFinish);

    }

    /**
     * One flag is shared by the username and leaderboard dialogs, so only one of them can be open
     * at a time.
     */
    public boolean isDialogShown = false;


    /**
     * Submits the stored best score for the mode, not this game's score. The rank arrives later
     * through onSubmitScoreFinish or onSubmitScore, and the progress bar stays visible until then.
     */
    private void submitScore(int highscore) {
        playerUsername.setText(PreferencesManager.getInstance(getApplicationContext()).getStringValue("usernameValue", "Guest"));
        // A Guest has no game-center identity, so no request is sent. The rank placeholder is
        // shown at once and the spinner is hidden.
        if (!PreferencesManager.getInstance(getApplicationContext()).getStringValue("usernameValue", "Guest").equals("Guest")) {
            WGCenter.getInstance(getApplicationContext()).getWbgcWorker().submitScoreWithRank(currentDisciplineID, String.valueOf(highscore), true, WGCenter.identityID);
        } else {
            playerPositionInScore.setText("??");
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        // When an interstitial is shown, the rater check is deferred until the ad closes, so the
        // two never overlap. In that case it runs after findViews has already counted any new high
        // score from this game.
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_game_over))) {
            checkRaterDialog();
        } else {
            musicOnPause();
        }

        // When no ad is shown, checkRaterDialog runs before findViews, so it sees the counter
        // before this game's high score is added. A third high score therefore triggers the rater
        // on the next game over.
        findViews();
        initDrawable();
        animateZrak();
        // Resets the double-tap guard for each new instance of the screen.
        clickedOnButton = false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Animates on focus rather than in onCreate, so the containers are laid out before they
        // scale in.
        if (firstIn) {
            firstIn = false;
            animateObjects();
        }
    }

    /**
     * Shows the rater only when the high-score counter is exactly 3 and the rater has not been
     * turned off through APP_RATER_DISABLED. Any other count, including 4 or more, shows nothing.
     */
    private void checkRaterDialog() {
        int gameCounter = PreferencesManager.getInstance(getApplicationContext()).getIntValue("numOfHighScoresValue", 0);
        PreferencesManager.getInstance(getApplicationContext()).setIntValue("numOfHighScoresValue", gameCounter);
        // An exact match means the rater is offered at most once per counter value. A counter that
        // skips past 3 never shows it.
        if (gameCounter == 3) {
            if (!PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("APP_RATER_DISABLED", false)) {
                //Show app rater
                RaterDialog appRaterLaunched = new RaterDialog(this, PreferencesManager.getInstance(getApplicationContext()).getPref(), 0.0f, 1, 4, getString(R.string.feedbackMail));
                appRaterLaunched.show();

                appRaterLaunched.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
            }
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        // Runs the action that was deferred while the interstitial was on screen. Clearing
        // clickedOnButton afterwards lets the buttons respond again if this instance is still
        // visible.
        if (actionID.equals(getString(R.string.cms_new_game_button))) {
            openNewGame();
            clickedOnButton = false;
        }
        if (actionID.equals(getString(R.string.cms_home_button))) {
            finish();
            clickedOnButton = false;
        }
        if (actionID.equals(getString(R.string.cms_game_over))) {
            checkRaterDialog();
        }
        // Checks the actions first and then calls super, so the deferred navigation starts before
        // the shared ad handling runs.
        super.takeoverADhiddenForActionID(actionID);
    }

    private void openNewGame() {
        // Starts the play screen for the current mode, keeping SELECTED_MODE at the value it
        // already has. For any other mode value no screen is started, and only finish runs.
        switch (Constants.getInstance().SELECTED_MODE) {
            case Constants.TIME_MODE:
                Constants.getInstance().SELECTED_MODE = Constants.TIME_MODE;
                startActivity(new Intent(this, PlayTimeModeActivity.class));
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
                UIApplication.isPause = false;
                break;
            case Constants.ENDLESS_MODE:
                Constants.getInstance().SELECTED_MODE = Constants.ENDLESS_MODE;
                startActivity(new Intent(this, PlayEndlessModeActivity.class));
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
                UIApplication.isPause = false;
                break;
        }
        // Always closes this screen, so going back from the new game does not return to the old
        // results.
        finish();
    }


    /**
     * Looks up each image by name in the app's own package at runtime, rather than through
     * R.drawable constants.
     */
    private void initDrawable() {
        zrak.setImageResource(getResources().getIdentifier("zrak", "drawable", getPackageName()));
        scoreFinish.setImageResource(getResources().getIdentifier("score_finish", "drawable", getPackageName()));
        highScore.setImageResource(getResources().getIdentifier("high_score", "drawable", getPackageName()));
        coinsFinish.setImageResource(getResources().getIdentifier("coins_finish", "drawable", getPackageName()));
        homeBtn.setImageResource(getResources().getIdentifier("home_btn", "drawable", getPackageName()));
        newGameBtn.setImageResource(getResources().getIdentifier("new_game_btn", "drawable", getPackageName()));
        leaderboardFinishContainer.setBackgroundResource(getResources().getIdentifier("leaderboard_finish_bg", "drawable", getPackageName()));
        myScoreContainer.setBackgroundResource(getResources().getIdentifier("leaderboard_finish", "drawable", getPackageName()));
    }


    /**
     * Scales four containers from 0 to full size, one after another. They start at 100, 350, 600
     * and 850 ms, and each takes 250 ms with an overshoot, so the last one settles at 1100 ms.
     */
    private void animateObjects() {
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(scoreContainer, "scaleX", 0.0f, 1.0f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(scoreContainer, "scaleY", 0.0f, 1.0f);
        // The X and Y animators of each pair share a start delay so that the container grows
        // evenly.
        animScaleX.setStartDelay(100);
        animScaleY.setStartDelay(100);
        setListenerToAnimation(animScaleX);
        ObjectAnimator animScaleX2 = ObjectAnimator.ofFloat(findViewById(R.id.coinsContainer), "scaleX", 0.0f, 1.0f);
        ObjectAnimator animScaleY2 = ObjectAnimator.ofFloat(findViewById(R.id.coinsContainer), "scaleY", 0.0f, 1.0f);
        animScaleX2.setStartDelay(350);
        animScaleY2.setStartDelay(350);
        setListenerToAnimation(animScaleX2);
        ObjectAnimator animScaleX3 = ObjectAnimator.ofFloat(myScoreContainer, "scaleX", 0.0f, 1.0f);
        ObjectAnimator animScaleY3 = ObjectAnimator.ofFloat(myScoreContainer, "scaleY", 0.0f, 1.0f);
        animScaleX3.setStartDelay(600);
        animScaleY3.setStartDelay(600);
        setListenerToAnimation(animScaleX3);
        ObjectAnimator animScaleX4 = ObjectAnimator.ofFloat(findViewById(R.id.buttonsContainer), "scaleX", 0.0f, 1.0f);
        ObjectAnimator animScaleY4 = ObjectAnimator.ofFloat(findViewById(R.id.buttonsContainer), "scaleY", 0.0f, 1.0f);
        animScaleX4.setStartDelay(850);
        animScaleY4.setStartDelay(850);
        // Only the scaleX animator of each pair has a sound listener. This gives one "blup" per
        // container, four in total, and the last container is handled inline rather than through
        // setListenerToAnimation.
        animScaleX4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.blup);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Even with playTogether, each child keeps its own start delay, which produces the
        // staggered effect. The set's interpolator and duration are then applied to all eight
        // animators.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animScaleX, animScaleX2, animScaleX3, animScaleX4, animScaleY, animScaleY2, animScaleY3, animScaleY4);
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(250);
        set.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen, for example after a dialog or an ad, unlocks the buttons
        // again.
        clickedOnButton = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The ad is removed only when the screen goes to the background and is not closing, and
        // only when the ad layer asks for it. Clearing nativeShowed lets a later availability
        // callback show a new ad.
        if (!this.isFinishing()) {
            if (CMSMain.shouldRemoveNativeAd())
                removeNativeAd();
        }
    }


    /**
     * Plays the "blup" sound when the given animator starts, which happens after its start delay.
     * No other animation event does anything.
     */
    private void setListenerToAnimation(ObjectAnimator anim) {
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.blup);

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * One full turn takes 5000 ms. The linear interpolator keeps the speed constant, so the
     * restart at 360 degrees has no visible jump.
     */
    private void animateZrak() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(zrak, "rotation", 0f, 360f);
        objectAnimator.setDuration(5000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // With Integer.MAX_VALUE repeats the rotation keeps going for as long as the screen is
        // open.
        objectAnimator.setRepeatCount(Integer.MAX_VALUE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }


    /**
     * Set in findViews to the time or endless discipline, and reused when a later registration
     * resubmits the score.
     */
    String currentDisciplineID;

    @Override
    public void onRegisterFinish(boolean success) {
        // Both a successful registration and an available network are needed. Otherwise only the
        // error toast is shown, and the username dialog stays open.
        if (success && MainActivity.isNetworkAvailable(getApplicationContext())) {
            if (usernameDialog != null && usernameDialog.isShowing()) {
                usernameDialog.dismiss();
                isDialogShown = false;
            }
            if (Constants.getInstance().SELECTED_MODE == Constants.TIME_MODE) {
                //Time mode
                WGCenter.getInstance(getApplicationContext()).getWbgcWorker().submitScoreWithRank(currentDisciplineID, String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("highScoreTimeValue", 0)), true, WGCenter.identityID);
            } else {
                //endless mode
                WGCenter.getInstance(getApplicationContext()).getWbgcWorker().submitScoreWithRank(currentDisciplineID, String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("highScoreEndlessValue", 0)), true, WGCenter.identityID);
            }
            // Stores the name from the game center, so the "Guest" checks elsewhere now let this
            // player through to the leaderboard.
            PreferencesManager.getInstance(getApplicationContext()).setStringValue("usernameValue", WGCenter.getInstance(getApplicationContext()).getWbgcWorker().getUserName());
            playerUsername.setText(WGCenter.getInstance(getApplicationContext()).getWbgcWorker().getUserName());

            // Works only because isDialogShown was cleared above. If the dialog were still marked
            // as open, openLeaderboard would do nothing.
            openLeaderboard();
        } else {
            Toast.makeText(this, getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScoreGet(int score) {

    }

    @Override
    public void onSubmitScoreFinish(boolean success, String rank) {
        submitScore(success, rank);

    }

    @Override
    public void onSubmitScore(String usersRank) {
        submitScore(true, usersRank);

    }

    /**
     * Shows the rank text or "??" and hides the spinner in every case. A missing rank, a rank of
     * "-1" or a failed request all show "??", for example when the rank is "-1".
     */
    private void submitScore(boolean status, String rank) {
        if (status) {
            if (rank != null && !rank.equals("-1"))
                playerPositionInScore.setText(rank);
            else
                playerPositionInScore.setText("??");
        } else {
            playerPositionInScore.setText("??");
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onGetScoreFinish(boolean status, ArrayList<WBGCUser> arrayOfScores) {
    }

    @Override
    public void onChangeUsernameFinish(boolean success) {
        if (success) {
            // The dismiss listener runs later: the flag is cleared now, so openLeaderboard can open.
            if (usernameDialog != null && usernameDialog.isShowing()) {
                usernameDialog.dismiss();
                isDialogShown = false;
            }
            playerUsername.setText(WGCenter.getInstance(getApplicationContext()).getWbgcWorker().getUserName());
            openLeaderboard();
        }


    }

    /**
     * Kept as a field so that the registration and rename callbacks can dismiss the dialog that is
     * open.
     */
    UsernameDialog usernameDialog;

    public void openUernameDialog() {
        // Ignored while either dialog is open. The flag is set right after show and cleared by the
        // dismiss listener.
        if (!isDialogShown) {
            SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
            usernameDialog = new UsernameDialog(FinishActivity.this);
            usernameDialog.show();
            isDialogShown = true;

            // Dismissal by the user or by code both clear the flag and play the exit sound.
            usernameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
                    isDialogShown = false;
                }
            });
        }
    }

    public void openLeaderboard() {
        // The flag is set before show, so a second tap during creation cannot open a second
        // leaderboard.
        if (!isDialogShown) {
            isDialogShown = true;
            LeaderboardDialog leaderboardDialog = new LeaderboardDialog(FinishActivity.this);
            // Gives the dialog this activity as its refresh target, so a rename done inside it
            // comes back through onUsernameChanged.
            leaderboardDialog.setMyInstance(FinishActivity.this);
            leaderboardDialog.show();
            SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);

            leaderboardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isDialogShown = false;
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
                }
            });
        }
    }


    @Override
    public void onUsernameChanged(String newName) {
        // Prefers the name held by the game-center worker and falls back to the name passed in if
        // that lookup throws.
        try {
            playerUsername.setText(WGCenter.getInstance(getApplicationContext()).getWbgcWorker().getUserName());
        } catch (Exception e) {
            playerUsername.setText(newName);
        }

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
        // Pauses the music before the ad layer handles the interstitial on screen. This covers ads
        // shown from onCreate and from both buttons.
        musicOnPause();
        super.takeoverADdisplayedForActionID(actionID);
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        // Each availability callback tries to show an ad. showNativeAd checks nativeShowed, so
        // repeated callbacks do not stack ads.
        showNativeAd();
    }

    private void showNativeAd() {
        // Requires both that no ad is currently shown and that native ads on this screen are
        // turned on in the R.bool.nativeFinish resource.
        if (!nativeShowed && getResources().getBoolean(R.bool.nativeFinish)) {
            CMSAd cmsAd = CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native));
            if (cmsAd != null) {
                //This ad can be Facebook or Admob, but is native
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The container is cleared and marked as showing only once an inflater is
                // available. If the ad or the inflater is missing, the screen stays as it was.
                if (inflater != null) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    nativeAdContainer.removeAllViews();
                    // Marked before the views are built, so callbacks that arrive during setup
                    // cannot add a second ad.
                    nativeShowed = true;
                    View adView = inflater.inflate(R.layout.native_ad_item_small, null);

                    ViewGroup adViewGroup;
                    // The wrapper type follows the ad network: NativeAdLayout for Facebook,
                    // UnifiedNativeAdView for AdMob, and a plain RelativeLayout for any other ad.
                    if (cmsAd instanceof CMSAdFacebook) {
                        adViewGroup = new NativeAdLayout(FinishActivity.this);
                    } else {
                        if (cmsAd instanceof CMSAdAdmob) {
                            adViewGroup = new UnifiedNativeAdView(FinishActivity.this);
                        } else {
                            adViewGroup = new RelativeLayout(FinishActivity.this);
                        }
                    }
                    adViewGroup.addView(adView);

                    RelativeLayout mediaContainer = adViewGroup.findViewById(R.id.mediaContainer);
                    TextView nativeTitle = adViewGroup.findViewById(R.id.nativeTitle);
                    TextView nativeCTA = adViewGroup.findViewById(R.id.nativeCTA);
                    RelativeLayout adLabelContainer = adViewGroup.findViewById(R.id.nativeAdLabelContainer);
                    RelativeLayout mustIncludeContainer = adViewGroup.findViewById(R.id.nativeMustIncludeContainer);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);

                    if (getResources().getBoolean(R.bool.nativeFinishCtaRadius)) {
                        // The corner radius is 5 dp, converted to pixels for the current screen
                        // density.
                        float rad = CMSHelperFunctions.convertDpToPixel(5, FinishActivity.this);
                        // GradientDrawable takes eight values, an x and a y radius for each of the
                        // four corners, so all corners are rounded the same.
                        drawable.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
                    }
                    drawable.setColor(ContextCompat.getColor(this, R.color.nativeFinishCtaBgdColor));
                    if (getResources().getBoolean(R.bool.nativeFinishCtaStroke)) {
                        // The stroke width is 3 dp converted to whole pixels, with the color taken
                        // from resources.
                        drawable.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, this), ContextCompat.getColor(this, R.color.nativeFinishCtaStrokeColor));
                    }
                    nativeCTA.setBackground(drawable);
                    nativeCTA.setTextColor(ContextCompat.getColor(this, R.color.nativeFinishCtaTextColor));
                    nativeTitle.setTextColor(ContextCompat.getColor(this, R.color.nativeFinishTitleColor));
                    adViewGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.nativeFinishBgdColor));


                    // Only the title, the call-to-action and the media area respond to clicks on
                    // the ad.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeTitle);
                    clickableViews.add(nativeCTA);
                    clickableViews.add(mediaContainer);

                    // The wrapper and its child views are handed to the ad object before the
                    // wrapper is added to the screen.
                    cmsAd.prepareNativeAdView(this, adViewGroup, null, mediaContainer, nativeTitle, nativeCTA, adLabelContainer, mustIncludeContainer, clickableViews);
                    nativeAdContainer.addView(adViewGroup);
                    // Reports the ad as used under its ID once it is on screen.
                    CMSMain.nativeAdUsed(this, cmsAd.getAdID());
                }
            }
        }


    }

    /**
     * Returns the ad area to its empty, hidden state and clears nativeShowed, so showNativeAd can
     * run again on the next availability callback.
     */
    private void removeNativeAd() {
        nativeShowed = false;
        nativeAdContainer.setVisibility(View.GONE);
        nativeAdContainer.removeAllViews();
    }


    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        // A clicked ad is removed, so the same ad is not still shown when the player comes back to
        // this screen.
        removeNativeAd();
    }
}
