/*
 * Sets up the 50-coin hint marked SKIP_TYPE rather than the question, answer or time types used by
 * the other hints.
 */
package com.zenlerix.helpers.hint;

import android.view.View;

import com.zenlerix.R;

public class SkipHint extends HintController {

    public SkipHint(View root) {
        super(root);
        coinsNeeded = 50;
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_skip);
        hintType = HintController.SKIP_TYPE;
        // A question can be skipped once.
        maxHintUsage = 1;
    }
}
