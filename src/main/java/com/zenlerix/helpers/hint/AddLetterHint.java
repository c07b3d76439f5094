package com.zenlerix.helpers.hint;

import android.view.View;

import com.zenlerix.R;
import com.zenlerix.models.Question;

public class AddLetterHint extends HintController {
    Question myQuestion;

    public AddLetterHint(View root, Question myQuestion) {
        super(root);
        coinsNeeded = 25;
        coinsForHint.setText(String.valueOf(coinsNeeded));
        backgroundImage.setImageResource(R.drawable.hint_add_letter);
        // WordsAnswerController ignores every hint but this one and fills one slot per use.
        hintType = HintController.ANSWER_TYPE;
        this.myQuestion = myQuestion;
        // One letter of the single answer always stays to be found, so "GUITAR" allows five uses.
        maxHintUsage = this.myQuestion.answers.get(0).getText().length() - 1;
    }
}
