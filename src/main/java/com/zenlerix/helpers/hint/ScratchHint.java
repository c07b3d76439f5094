/*
 * Sets up the 20-coin question-type hint whose usage limit comes from the free-scratch percent
 * resource, and that pulses its view when blink is called.
 */
package com.zenlerix.helpers.hint;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.zenlerix.R;

public class ScratchHint extends HintController {
    AnimatorSet blinkAnimation;

    public ScratchHint(View root) {
        super(root);
        coinsNeeded = 20;
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_scratch);
        hintType = HintController.QUESTION_TYPE;
        // Each use lets ten percent more be scratched, until the whole picture may be.
        int freePercent = root.getResources().getInteger(R.integer.freeScreechPercent);
        // Ten-percent steps over what is not free, rounded up by the +9; e.g. 35 free percent
        // gives (65 + 9) / 10 = 7 uses, and the floor of one use covers 92 percent and above.
        maxHintUsage = Math.max(1, (100 - freePercent + 9) / 10);
    }

    /**
     * Pulses the hint three times to draw the eye to it.
     */
    @Override
    public void blink() {
        // A blink already running is left to finish rather than restarted.
        if (blinkAnimation != null && blinkAnimation.isRunning()) {
            return;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(root, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(root, "scaleY", 1f, 1.2f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, "alpha", 1f, 0.4f, 1f);
        // A repeat count of two plays each animation three times, 300 ms each.
        scaleX.setRepeatCount(2);
        scaleY.setRepeatCount(2);
        alpha.setRepeatCount(2);
        blinkAnimation = new AnimatorSet();
        blinkAnimation.playTogether(scaleX, scaleY, alpha);
        blinkAnimation.setDuration(300);
        blinkAnimation.start();
    }
}
