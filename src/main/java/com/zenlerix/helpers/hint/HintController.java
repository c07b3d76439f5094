/*
 * Wraps a hint button view and charges for it from the coin balance stored under the
 * coinsEarnedValue preference. On a click, it checks the balance and deducts the current price,
 * then doubles that price. It counts the use and passes the hint type to the listener. When the
 * count reaches maxHintUsage, it hides the button and asks the listener to refresh the hints.
 * Subclasses call this constructor first, then set coinsNeeded, hintType and maxHintUsage.
 * handleQuestionRequestToIncrementNumOfHints counts a use without charging coins.
 */
package com.zenlerix.helpers.hint;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cms.customComponents.CMSAutoResizeTextView;
import com.zenlerix.MainActivity;
import com.zenlerix.PlayActivity;
import com.zenlerix.R;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.models.Question;

/**
 * Default hint controller
 */
public class HintController {
    public ImageView backgroundImage;

    /**
     * Type codes passed to IHintListener.useHint so the listener can tell which hint kind fired;
     * each subclass stores one in hintType.
     */
    public static final int ANSWER_TYPE = 1;
    public static final int QUESTION_TYPE = 2;
    public static final int TIME_TYPE = 3;
    public static final int SKIP_TYPE = 4;

    /**
     * The current price, which doubles after each use, for example 30, then 60, then 120.
     */
    int coinsNeeded;
    public View root;
    /**
     * It is compared by equality right after the use counter is incremented, so the button hides
     * on the use that makes the two counts match.
     */
    public int maxHintUsage;
    public int numOfHintUsed = 0;
    public CMSAutoResizeTextView coinsForHint;
    int hintType;

    IHintListener myListener;

    public void checkExistance(Question currentQuestion) {
    }

    public interface IHintListener {
        void callHintsRefresh(HintController fromWhoIam);

        void useHint(int type, HintController fromWhoIam);

        void notEnoughCoins();
    }

    public void blink() {
    }


    public HintController(View root) {
        this.root = root;
        this.root.setSoundEffectsEnabled(false);
        //maxHintUsage  must be set in each specific hint
        coinsForHint = root.findViewById(R.id.coinsForHint);
        backgroundImage = root.findViewById(R.id.backgroundImage);
        coinsForHint.setTypeface(MainActivity.typeface);
        coinsForHint.setTextColor(ContextCompat.getColor(root.getContext(), R.color.helpPriceColor));

        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coins are checked first, so a player who is short gets notEnoughCoins even
                // before the countdown starts. With enough coins, a click before the countdown
                // does nothing and costs nothing.
                if (checkIfUserHaveEnoughCoins()) {
                    if (!PlayActivity.isCountDownStarted) {
                        return;
                    }
                    // Deducts the current price from the stored balance, then doubles the price
                    // for the next use and updates its label.
                    int oldCoinsAmount = PreferencesManager.getInstance(root.getContext()).getIntValue("coinsEarnedValue", 0);
                    PreferencesManager.getInstance(root.getContext()).setIntValue("coinsEarnedValue", oldCoinsAmount - coinsNeeded);
                    coinsNeeded = coinsNeeded * 2;
                    coinsForHint.setText(String.valueOf(coinsNeeded));
                    numOfHintUsed++;
                    if (myListener != null) {
                        myListener.useHint(hintType, HintController.this);
                    }
                    if (maxHintUsage == numOfHintUsed) {
                        v.setVisibility(View.GONE);
                        callHintRefresh();
                    }
                } else {

                    if (myListener != null) {
                        myListener.notEnoughCoins();
                    }
                }

            }
        });
    }

    public void callHintRefresh() {
        if (myListener != null) {
            myListener.callHintsRefresh(HintController.this);
        }
    }

    /**
     * Counts a use without touching the balance. The price doubles only if the hint stays
     * available.
     */
    public void handleQuestionRequestToIncrementNumOfHints() {
        numOfHintUsed++;
        if (maxHintUsage == numOfHintUsed) {
            root.setVisibility(View.GONE);
            callHintRefresh();
        } else {
            coinsNeeded = coinsNeeded * 2;
            coinsForHint.setText(String.valueOf(coinsNeeded));
        }
    }

    public boolean checkIfUserHaveEnoughCoins() {
        int earnedMoney = PreferencesManager.getInstance(root.getContext()).getIntValue("coinsEarnedValue", 0);
        // The test is inclusive, so a balance equal to the price is enough.
        if (coinsNeeded <= earnedMoney) {
            return true;
        } else {
            return false;
        }
    }

    public void setMyListener(IHintListener myListener) {
        this.myListener = myListener;
    }
}
