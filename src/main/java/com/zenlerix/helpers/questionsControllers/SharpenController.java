/*
 * Shows the question's picture as coarse blocks and makes it finer one step for each SharpenHint,
 * until showNativeIfExist puts up the sharp picture. setQuestion resets the step to 0 and decodes
 * the picture; showCoarse derives the block size from the current step each time it runs.
 */
package com.zenlerix.helpers.questionsControllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.zenlerix.R;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.helpers.hint.SharpenHint;
import com.zenlerix.models.Question;

/**
 * Question type where the picture starts in coarse pixels and each sharpen hint refines it
 */
public class SharpenController extends MasterController {
    private ImageView sharpenImage;
    private Bitmap picture;
    int sharpenStep;
    int sharpenSteps;
    int startPixels;

    public SharpenController(View root) {
        super();
        this.root = root.findViewById(R.id.root);
        sharpenImage = root.findViewById(R.id.sharpenImage);
        // The same resource sets SharpenHint's usage limit, so the hints and the steps run out
        // together.
        sharpenSteps = root.getResources().getInteger(R.integer.sharpenSteps);
        startPixels = root.getResources().getInteger(R.integer.sharpenStartPixels);
    }

    @Override
    public void setQuestion(Question currentQuestion, Context mContext) {
        super.setQuestion(currentQuestion, mContext);
        sharpenStep = 0;
        if (!currentQuestion.getImage().equals("")) {
            int pictureId = mContext.getResources().getIdentifier(currentQuestion.getImage().split("\\.")[0], "drawable", mContext.getPackageName());
            picture = BitmapFactory.decodeResource(mContext.getResources(), pictureId);
            showCoarse();
        }
    }

    /**
     * Shrinks the picture to startPixels wide, doubled for each step taken, and stretches it back
     * without filtering, so it shows as coarse blocks.
     */
    private void showCoarse() {
        if (picture == null) {
            return;
        }
        // Width doubles per step and never exceeds the real width; e.g. startPixels 8 at step 2
        // gives 32 pixels.
        int width = Math.min(picture.getWidth(), startPixels << sharpenStep);
        // Keeps the aspect ratio, at least one pixel high; e.g. 32 wide for a 400 by 300 picture
        // gives 24.
        int height = Math.max(1, Math.round(width * picture.getHeight() / (float) picture.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(picture, width, height, true);
        // Scaling back up without filtering repeats each small pixel, which gives the blocky look.
        sharpenImage.setImageBitmap(Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), false));
    }

    @Override
    public void hintRequested(HintController hintController) {
        // Steps stop at sharpenSteps, so extra hints change nothing.
        if (hintController instanceof SharpenHint && sharpenStep < sharpenSteps) {
            sharpenStep++;
            showCoarse();
        }
    }

    @Override
    public void showNativeIfExist() {
        // The sharp picture replaces the coarse one.
        if (picture != null) {
            sharpenImage.setImageBitmap(picture);
        }
        root.invalidate();
    }
}
