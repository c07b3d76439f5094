/*
 * Offers a player who is out of coins two ways to get more: a rewarded video shown through
 * CMSMain, and the daily reward tracked by DRManager. While the dialog is set up it raises the
 * play screen's factor and sets its pause flag, and the first video that starts undoes both.
 * onStart and onStop register and unregister the dialog with DRManager. DRManager's ticks drive
 * the countdown text, and its finish switches the footer to its collectable look.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.zenlerix.MainActivity;
import com.zenlerix.PlayActivity;
import com.zenlerix.R;
import com.zenlerix.helpers.FindActivityForContextHelper;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;

public class OutOfCoinsDialog extends Dialog implements DRObserver {

    private RelativeLayout watchVideoContainer;
    private LinearLayout footer;
    private CMSAutoResizeTextView timeLeft,coinsForDailyReward;
    private TextView videoRewardCoinsTextView;
    private ImageView back;
    /**
     * Guards the undo in the video click so that several videos in one dialog lower factor only
     * once.
     */
    private boolean videoAlreadySeen = false;
    /**
     * Must be non-null before onCreate, since findViews writes its fields.
     */
    PlayActivity mPlayActivity;
    private void findViews(){

        footer = findViewById(R.id.footer);
        timeLeft = findViewById(R.id.timeLeft);
        coinsForDailyReward = findViewById(R.id.coinsForDailyReward);

        back = findViewById(R.id.back);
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

                // A false return means no video could be shown; the player gets a toast and the
                // play screen's flag and factor are left as they are.
                if(CMSMain.showVideoRewardlForActionID(FindActivityForContextHelper.getActivity(getContext()),getContext().getString(R.string.cms_video))){
                    if(!videoAlreadySeen){
                        mPlayActivity.usePauseOnCurrentQuestion = false;
                        mPlayActivity.factor -= 1;
                    }
                    videoAlreadySeen = true;
                }
                else{
                    Toast.makeText(getContext(),getContext().getString(R.string.videoError),Toast.LENGTH_SHORT).show();
                }

            }
        });

        // pri prikazivanju se pretpostavlja da nije video gledan vec
        mPlayActivity.usePauseOnCurrentQuestion = true;
        // Trace: a factor of 2 becomes 3 here; the first successful video returns it to 2, and
        // later videos leave it at 2.
        mPlayActivity.factor += 1;

        videoRewardCoinsTextView = findViewById(R.id.videoRewardCoinsTextView);
        videoRewardCoinsTextView.setTypeface(MainActivity.typeface);
        videoRewardCoinsTextView.setTextColor(ContextCompat.getColor(mPlayActivity,R.color.coinsQuizzColor));
        videoRewardCoinsTextView.setText(String.valueOf(getContext().getResources().getInteger(R.integer.watchVideo)));
    }

    public OutOfCoinsDialog(Context context,PlayActivity playActivity) {
        super(context, R.style.AnimatingDialog);
        mPlayActivity = playActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_out_of_coins);
        findViews();
        coinsForDailyReward.setText(String.valueOf(getContext().getResources().getInteger(R.integer.dailyRewardCoins)));
        timeLeft.setTypeface(MainActivity.typeface);
        coinsForDailyReward.setTypeface(MainActivity.typeface);

        // When a reward is ready, the footer shows its collect look and the timer is hidden;
        // otherwise the timer stays and onTimeTick fills it in.
        if(DRManager.getInstance().isDailyRewardAvailable(getContext())){
            footer.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
            timeLeft.setVisibility(View.GONE);
        }

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectDailyReward(getContext(), footer);
            }
        });

    }

    /**
     * Collects the daily reward shown on rewardView; the shop collects it the same way.
     */
    static void collectDailyReward(Context context, View rewardView) {
        // Availability is checked again here, so a tap while the reward is not ready does nothing.
        if(DRManager.getInstance().isDailyRewardAvailable(context)){

            // dailyRewardTime is in seconds and is passed as milliseconds to start the next
            // cooldown; for example, 60 becomes 60000.
            DRManager.getInstance().rewardCollected(context,context.getResources().getInteger(R.integer.dailyRewardTime) *1000);
            rewardView.setBackgroundResource(context.getResources().getIdentifier("daily_reward", "drawable", context.getPackageName()));
            int coins = PreferencesManager.getInstance(context).getIntValue("coinsEarnedValue",0);
            int bonus = context.getResources().getInteger(R.integer.dailyRewardCoins);
            // Adds to the stored total: 120 coins plus a bonus of 50 saves 170. The view keeps the
            // plain reward drawable until onTimeFinish swaps it back.
            PreferencesManager.getInstance(context).setIntValue("coinsEarnedValue",coins+bonus);
            SoundManager.getInstance(context).playSounds(R.raw.add_coins);
        }
    }

    @Override
    public void onTimeTick(long timeLeft) {

        // Each tick shows the remaining time as formatted by MainActivity.convertMini, and makes
        // the text visible again after onCreate or onTimeFinish hid it.
        this.timeLeft.setText(MainActivity.convertMini(timeLeft));
        this.timeLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeFinish() {

        footer.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
        timeLeft.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // The dialog is registered for DRManager ticks while started, and onStop removes it so
        // ticks no longer update its views.
        DRManager.getInstance().onResume(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        DRManager.getInstance().onStop(this);
        super.onStop();
    }
}
