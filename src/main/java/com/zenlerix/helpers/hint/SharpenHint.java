package com.zenlerix.helpers.hint;

import android.view.View;

import com.zenlerix.R;

/**
 * SharpenController reads the same sharpenSteps value, so the hint and the picture run out
 * together.
 */
public class SharpenHint extends HintController {

    public SharpenHint(View root) {
        super(root);
        coinsNeeded = 20;
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_sharpen);
        hintType = HintController.QUESTION_TYPE;
        // One use for each step the sharpen question can still take.
        maxHintUsage = root.getResources().getInteger(R.integer.sharpenSteps);
    }
}
