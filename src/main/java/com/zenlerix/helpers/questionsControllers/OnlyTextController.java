/*
 * Shows a text-only question: after the parent's setup the question text goes into the one text
 * view, in the app's shared typeface.
 */
package com.zenlerix.helpers.questionsControllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.models.Question;

/**
 * Question type with text only
 */
public class OnlyTextController extends MasterController {
    private TextView onlyText;

    public OnlyTextController(View root) {
        super();
        // The root is found inside the given layout and stored in the inherited field.
        this.root = root.findViewById(R.id.root);
        onlyText = root.findViewById(R.id.onlyText);
    }

    @Override
    public void setQuestion(Question currentQuestion, Context mContext) {
        super.setQuestion(currentQuestion, mContext);
        onlyText.setText(currentQuestion.getText());
        onlyText.setTypeface(MainActivity.typeface);
    }
}
