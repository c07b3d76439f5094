/*
 * Shows a question with no cover: its picture when it names one, else its text in the app's shared
 * typeface. setQuestion runs the parent's setup first and then makes exactly one of the two views
 * visible, hiding the other so nothing from an earlier question stays on screen.
 */
package com.zenlerix.helpers.questionsControllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.models.Question;

/**
 * Question type that shows the whole picture, or the text when there is no picture
 */
public class NoCoverController extends MasterController {
    private ImageView noCoverImage;
    private TextView noCoverText;

    public NoCoverController(View root) {
        super();
        // The root is found inside the given layout and kept in the inherited field.
        this.root = root.findViewById(R.id.root);
        noCoverImage = root.findViewById(R.id.noCoverImage);
        noCoverText = root.findViewById(R.id.noCoverText);
    }

    @Override
    public void setQuestion(Question currentQuestion, Context mContext) {
        super.setQuestion(currentQuestion, mContext);
        // Question uses "" for no picture; e.g. "guitar.png" is looked up as the drawable
        // "guitar", the part before its first dot.
        if (!currentQuestion.getImage().equals("")) {
            // The drawable is found by the image name without its extension.
            int pictureId = mContext.getResources().getIdentifier(currentQuestion.getImage().split("\\.")[0], "drawable", mContext.getPackageName());
            noCoverImage.setImageResource(pictureId);
            noCoverImage.setVisibility(View.VISIBLE);
            noCoverText.setVisibility(View.GONE);
        } else {
            noCoverImage.setVisibility(View.GONE);
            noCoverText.setVisibility(View.VISIBLE);
            noCoverText.setText(currentQuestion.getText());
            noCoverText.setTypeface(MainActivity.typeface);
        }
    }
}
