package com.zenlerix.helpers.hint;

import android.view.View;

import com.zenlerix.R;

public class AddTimeHint extends HintController {

    public AddTimeHint(View root) {
        super(root);
        coinsNeeded = 20;
        // The price text comes from coinsNeeded, so coinsNeeded is set first.
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_add_time);
        hintType = HintController.TIME_TYPE;
        // Each use adds a few seconds; three uses per question.
        maxHintUsage = 3;
    }
}
