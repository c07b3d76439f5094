/*
 * Sets up the answer-type hint button with a 30-coin starting price, its own background image and
 * a usage cap taken from the question's correct-answer count.
 */
package com.zenlerix.helpers.hint;

import android.view.View;

import com.zenlerix.R;
import com.zenlerix.models.Question;

public class AddOneCorrect extends HintController {
    Question myQuestion;

    public AddOneCorrect(View root, Question myQuestion) {
        super(root);
        coinsNeeded = 30;
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_add_answer);
        hintType = HintController.ANSWER_TYPE;
        this.myQuestion = myQuestion;
        // For example, three correct answers give a cap of two uses.
        maxHintUsage = this.myQuestion.numberOfCorrectAnswers - 1;
    }


}
