/*
 * Covers the question picture with a grid of 4 rows by 7 tappable houses, which the player opens
 * one at a time to reveal the picture. setQuestion loads the picture, inflates the houses and
 * routes each tap to onItemClick. Opening a house makes it INVISIBLE. Opens are free until the
 * count from the freeHouses resource runs out, then cost coins from the coinsEarnedValue
 * preference at a price that doubles per paid open. refreshCoinsPreview repaints the houses with
 * the current price, and showNativeIfExist hides rowMaster.
 */
package com.zenlerix.helpers.questionsControllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cms.customComponents.CMSAutoResizeTextView;
import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.models.Question;

/**
 * Question type where houses are opened to reveal the picture
 */
public class HousesController extends MasterController {
    private ImageView imagePreview;
    private LinearLayout rowMaster;
    /**
     * setQuestion and refreshCoinsPreview look the rows up by the composed ids row1 to row4, not
     * through these fields.
     */
    private LinearLayout row1;
    private LinearLayout row2;
    private LinearLayout row3;
    private LinearLayout row4;

    /**
     * Counted down on every tap of a closed house, including paid taps refused for lack of coins;
     * setQuestion never resets it.
     */
    int freeHousesLeft;
    /**
     * The price of the next paid house, which stays 0 until the free houses run out.
     */
    int priceValue;

    LayoutInflater layoutInflater;
    Context mContext;
    public boolean alreadyTaped = false;

    /**
     * The constructor uses the context only to read the free-house count; setQuestion stores it
     * for the click handling.
     */
    public HousesController(View root, Context mContext) {
        super();
        this.root = root.findViewById(R.id.root);
        imagePreview = root.findViewById(R.id.imagePreview);
        rowMaster = root.findViewById(R.id.rowMaster);
        row1 = root.findViewById(R.id.row1);
        row2 = root.findViewById(R.id.row2);
        row3 = root.findViewById(R.id.row3);
        row4 = root.findViewById(R.id.row4);

        freeHousesLeft = mContext.getResources().getInteger(R.integer.freeHouses);
        priceValue = 0;
    }

    @Override
    public void setQuestion(Question currentQuestion, Context mContext) {
        super.setQuestion(currentQuestion, mContext);
        this.mContext = mContext;
        if (!currentQuestion.getImage().equals("")) {
            // Drops the file extension before the drawable lookup, so pic.png becomes pic. An
            // empty image name leaves the preview as it was.
            int pictureId = imagePreview.getContext().getResources().getIdentifier(currentQuestion.getImage().split("\\.")[0], "drawable", imagePreview.getContext().getPackageName());
            imagePreview.setImageResource(pictureId);
        }

        layoutInflater = LayoutInflater.from(mContext);


        // Appends seven houses to each row without clearing what the row already holds.
        // refreshCoinsPreview reads children 0 to 6 of each row.
        for (int rowNum = 0; rowNum < 4; rowNum++) {
            LinearLayout currentRow = root.findViewById(this.mContext.getResources().getIdentifier("row" + (rowNum + 1), "id", this.mContext.getPackageName()));
            for (int i = 0; i < 7; i++) {
                LinearLayout newItem = (LinearLayout) layoutInflater.inflate(R.layout.item_house, null);
                newItem.setBackgroundResource(this.mContext.getResources().getIdentifier("reveal_picture_empty", "drawable", this.mContext.getPackageName()));
                newItem.setSoundEffectsEnabled(false);
                currentRow.addView(newItem);
                // Zero width with weight 1 splits each row evenly among its seven houses.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                newItem.setLayoutParams(layoutParams);

                newItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(v);
                    }
                });
            }
        }
    }

    private void onItemClick(View view) {
        int currnetCoinsEarned = PreferencesManager.getInstance(mContext).getIntValue("coinsEarnedValue", 0);
        // Opened houses are INVISIBLE, so another tap on one costs nothing and changes nothing.
        if (view.getVisibility() == View.INVISIBLE) {
            return;
        }
        SoundManager.getInstance(mContext).playSounds(R.raw.open_house);
        freeHousesLeft--;
        // Trace with a freeHouses value of 3. Taps one and two leave counts 2 and 1 and open for
        // free. Tap three reaches 0 and takes the paid branch at price 0, so it also costs nothing
        // and sets the price to 10. Later taps cost 10, then 20, then 40.
        if (freeHousesLeft > 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            // With too few coins, the house stays closed and the price is unchanged, but the sound
            // has already played and the free count has already dropped.
            if (currnetCoinsEarned < priceValue) {
                if (myIQuestionInterface != null) {
                    myIQuestionInterface.handleNotEnoughMoney();
                }
                return;
            } else {
                PreferencesManager.getInstance(mContext).setIntValue("coinsEarnedValue", currnetCoinsEarned - priceValue);
                view.setVisibility(View.INVISIBLE);
                // The first paid open lifts a zero price to 5, so the doubling below yields 10.
                priceValue = (priceValue == 0) ? priceValue + 5 : priceValue;
                priceValue = priceValue * 2;
            }
        }
        refreshCoinsPreview();
    }

    private void refreshCoinsPreview() {
        for (int rowNum = 0; rowNum < 4; rowNum++) {
            LinearLayout currentRow = root.findViewById(mContext.getResources().getIdentifier("row" + (rowNum + 1), "id", mContext.getPackageName()));
            for (int i = 0; i < 7; i++) {
                LinearLayout currentElement = (LinearLayout) currentRow.getChildAt(i);
                CMSAutoResizeTextView coinsPrice = currentElement.findViewById(R.id.coinsNeeded);
                // Nothing changes while the price is 0. Once the price is positive, every house
                // gets the priced background and each closed house shows the price.
                if (priceValue > 0) {
                    currentElement.setBackgroundResource(mContext.getResources().getIdentifier("reveal_picture_priced", "drawable", mContext.getPackageName()));
                    if (currentElement.getVisibility() != View.INVISIBLE) {
                        coinsPrice.setVisibility(View.VISIBLE);
                        coinsPrice.setText(String.valueOf(priceValue));
                        coinsPrice.setTypeface(MainActivity.typeface);
                        coinsPrice.setTextColor(ContextCompat.getColor(mContext, R.color.characterInOptionColor));
                    }
                }


            }
        }
    }

    @Override
    public void showNativeIfExist() {
        rowMaster.setVisibility(View.GONE);
        root.invalidate();
    }
}
