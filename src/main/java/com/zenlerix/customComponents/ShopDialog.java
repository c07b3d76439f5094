/*
 * Shop dialog. onCreate inflates the layout, then findViews fills the reward and price labels from
 * integer resources, and initColors styles those views, so it must come after findViews. The
 * daily-reward tile takes the collectable look at once when DRManager reports the reward as
 * available. Otherwise DRManager fills the countdown through onTimeTick while the dialog is
 * started, and onTimeFinish switches the tile to the collectable look. Unlocking questions is paid
 * from the coin balance in the preferences, and the tile hides itself afterwards.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.FindActivityForContextHelper;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;

/**
 * The shop holds the ways to get coins and questions: a reward video, the daily coin reward with
 * its countdown, and unlocking all questions for coins. The screen that shows the video credits
 * its reward in videoRewardedForActionID.
 */
public class ShopDialog extends Dialog implements DRObserver {

    private RelativeLayout watchVideoContainer, unlockQuestionsContainer;
    private LinearLayout dailyRewardContainer;
    /**
     * All four labels get the shared typeface and their colours in initColors.
     */
    private CMSAutoResizeTextView timeLeft, coinsForDailyReward, videoRewardCoinsTextView, unlockQuestionsCoinsTextView;
    private IQuestionsListener listener;

    private void findViews(){

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        watchVideoContainer = findViewById(R.id.watchVideoContainer);
        watchVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs the activity behind the dialog's context; when the call returns false, a
                // toast is shown instead.
                if(!CMSMain.showVideoRewardlForActionID(FindActivityForContextHelper.getActivity(getContext()),getContext().getString(R.string.cms_video))){
                    Toast.makeText(getContext(),getContext().getString(R.string.videoError),Toast.LENGTH_SHORT).show();
                }
            }
        });
        videoRewardCoinsTextView = findViewById(R.id.videoRewardCoinsTextView);
        // The int is converted to text, because setText with a bare int would treat it as a string
        // resource id.
        videoRewardCoinsTextView.setText(String.valueOf(getContext().getResources().getInteger(R.integer.watchVideo)));

        dailyRewardContainer = findViewById(R.id.dailyRewardContainer);
        timeLeft = findViewById(R.id.timeLeft);
        coinsForDailyReward = findViewById(R.id.coinsForDailyReward);
        coinsForDailyReward.setText(String.valueOf(getContext().getResources().getInteger(R.integer.dailyRewardCoins)));

        unlockQuestionsContainer = findViewById(R.id.unlockQuestionsContainer);
        unlockQuestionsCoinsTextView = findViewById(R.id.unlockQuestionsCoinsTextView);
        unlockQuestionsCoinsTextView.setText(String.valueOf(getContext().getResources().getInteger(R.integer.getMoreQuestions)));
    }

    private void initColors(){
        videoRewardCoinsTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.shopRewardForVideoColor));
        unlockQuestionsCoinsTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.shopRewardForVideoColor));
        timeLeft.setTextColor(ContextCompat.getColor(getContext(),R.color.timeColor));
        coinsForDailyReward.setTextColor(ContextCompat.getColor(getContext(),R.color.rewardCoinsColor));
        videoRewardCoinsTextView.setTypeface(MainActivity.typeface);
        unlockQuestionsCoinsTextView.setTypeface(MainActivity.typeface);
        timeLeft.setTypeface(MainActivity.typeface);
        coinsForDailyReward.setTypeface(MainActivity.typeface);
    }

    public ShopDialog(Context context) {
        super(context, R.style.AnimatingDialog);
    }

    /**
     * Told after all questions were unlocked here. Optional: a screen that sets none is not told.
     */
    public void setMyListener(IQuestionsListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop);
        findViews();
        initColors();

        // The daily reward works as in OutOfCoinsDialog's footer, through its code.
        if(DRManager.getInstance().isDailyRewardAvailable(getContext())){
            // getIdentifier returns 0 when no drawable of that name exists, and a background
            // resource of 0 removes the background.
            dailyRewardContainer.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
            // The countdown is hidden while the reward can be collected; onTimeTick shows it
            // again.
            timeLeft.setVisibility(View.GONE);
        }

        dailyRewardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tile stays clickable in every state; the tap is handed entirely to
                // OutOfCoinsDialog.collectDailyReward.
                OutOfCoinsDialog.collectDailyReward(getContext(), dailyRewardContainer);
            }
        });

        // Unlocking is offered as on the menu's more-questions tab, and not at all once done.
        if(PreferencesManager.getInstance(getContext()).getBooleanValue("unlockAllQuestionsValue",false) || !getContext().getResources().getBoolean(R.bool.buyMoreQuestions)){
            unlockQuestionsContainer.setVisibility(View.GONE);
        }

        unlockQuestionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(getContext()).playSounds(R.raw.click);
                // Exactly the price is enough, since the check is >=. Example: 150 coins and a
                // price of 100 leave 50, and writing the coin key makes PreferencesManager notify
                // its coin listener.
                int coinsEarned = PreferencesManager.getInstance(getContext()).getIntValue("coinsEarnedValue", 0);
                int price = getContext().getResources().getInteger(R.integer.getMoreQuestions);
                if (coinsEarned >= price) {
                    PreferencesManager.getInstance(getContext()).setIntValue("coinsEarnedValue", coinsEarned - price);
                    Constants.getInstance().unlockAllQuestions(getContext());
                    // Hidden right after the purchase, so this dialog cannot sell the unlock
                    // twice.
                    unlockQuestionsContainer.setVisibility(View.GONE);
                    if(listener != null){
                        listener.onQuestionsUnlocked();
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onTimeTick(long millisLeft) {
        // The remaining time goes through MainActivity.convertMini into the label. The label is
        // made visible because onCreate hides it when the reward is available.
        timeLeft.setText(MainActivity.convertMini(millisLeft));
        timeLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeFinish() {
        // The same collectable look that onCreate sets when the reward is already available.
        dailyRewardContainer.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
        timeLeft.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // Timer callbacks only while shown.
        DRManager.getInstance().onResume(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Paired with onStart, so ticks stop reaching this dialog once it is no longer shown.
        DRManager.getInstance().onStop(this);
        super.onStop();
    }

    public interface IQuestionsListener {
        void onQuestionsUnlocked();
    }
}
