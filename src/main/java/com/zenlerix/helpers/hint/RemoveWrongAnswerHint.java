/*
 * Sets up the answer-type hint that costs 30 coins and keeps its question, whose answer count
 * fixes how many times the hint can be used.
 */
package com.zenlerix.helpers.hint;

import android.view.View;

import com.zenlerix.R;
import com.zenlerix.models.Question;

public class RemoveWrongAnswerHint extends HintController {
    Question myQuestion;

    public RemoveWrongAnswerHint(View root, Question myQuestion) {
        super(root);
        coinsNeeded = 30;
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_remove_answer);
        hintType = HintController.ANSWER_TYPE;
        // The question is kept only for the usage limit computed below.
        this.myQuestion = myQuestion;
        // Two answers always remain, so four answers allow two uses.
        maxHintUsage = this.myQuestion.answers.size() - 2;
    }
}
