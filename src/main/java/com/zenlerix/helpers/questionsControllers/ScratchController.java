/*
 * Shows the question picture under a scratch-off cover in ScratchView and plays a hand animation
 * that demonstrates scratching. setQuestion fills the view's bitmaps and callback, then starts the
 * hand while the scratchHintShowValue preference is below 2. The first scratch stroke cancels the
 * hand and raises that counter; handleQuestionFullShown raises it again and replays the hand. The
 * view's blink request reaches the question listener once, until hintRequested re-arms it.
 * showNativeIfExist clears the cover.
 */
package com.zenlerix.helpers.questionsControllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlerix.R;
import com.zenlerix.UIApplication;
import com.zenlerix.customComponents.ScratchView;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.models.Question;

/**
 * Question type where the picture is scratched free
 */
public class ScratchController extends MasterController {

    public ScratchView scratchView;
    public ImageView grebGreb;
    /**
     * The current hand animation loop. Each animateHand call replaces it, and the first scratch
     * cancels it.
     */
    public AnimatorSet all;
    Context mContext;
    /**
     * Lets notifyHintToBlink reach the question listener once; hintRequested sets it back to true.
     */
    boolean allowToHintBlink = true;
    /**
     * Cleared by the first scratch that finds a hand animation, so the counter is raised at most
     * once per controller from scratching.
     */
    boolean firstIn = true;

    public ScratchController(View root) {
        super();
        // The view passed in must be a RelativeLayout, since it becomes the base class root.
        this.root = (RelativeLayout) root;
        scratchView = root.findViewById(R.id.scratchView);
        grebGreb = root.findViewById(R.id.grebGreb);
    }

    @Override
    public void setQuestion(Question currentQuestion, Context mContext) {
        super.setQuestion(currentQuestion, mContext);
        this.mContext = mContext;
        if (!currentQuestion.getImage().equals("")) {

            // Drops the extension before the drawable lookup, so pic.png becomes pic. With an
            // empty image name, no bitmaps or callback are set.
            int pictureId = mContext.getResources().getIdentifier(currentQuestion.getImage().split("\\.")[0], "drawable", mContext.getPackageName());
            //need to draw initial bitmap
            this.scratchView.startBitmap = BitmapFactory.decodeResource(mContext.getResources(), pictureId);
            //need to draw bitmap to modify it
            this.scratchView.bmpForCanvas = Bitmap.createBitmap(scratchView.startBitmap.getWidth(), scratchView.startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            //need to draw image what we need to remove
            this.scratchView.tmpBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    mContext.getResources().getIdentifier("scratch_bg", "drawable", this.mContext.getPackageName()));
            // The fill cache and its canvas are sized to the cover image. The canvas c draws into
            // bmpForCanvas, which is sized to the picture.
            this.scratchView.mFillCache = Bitmap.createBitmap(this.scratchView.tmpBitmap.getWidth(), this.scratchView.tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.scratchView.mFillCanvas = new Canvas(scratchView.mFillCache);
            this.scratchView.c = new Canvas(this.scratchView.bmpForCanvas);
            // The stroke width is a twentieth of the screen width, so 1080 gives 54.
            scratchView.setScratchWidth(UIApplication.WIDTH / 20f);
            // Comes from the freeScreechPercent resource; each hintRequested adds 10 to it.
            scratchView.limitToDrawInPercents = mContext.getResources().getInteger(R.integer.freeScreechPercent);
            scratchView.listener = new ScratchView.OnScratchCallback() {
                @Override
                public void onScratch(float x, float y) {
                    // all is null only if the hand never started, so then the counter is not
                    // raised.
                    if (all != null && firstIn) {
                        firstIn = false;
                        all.cancel();
                        int alreadyTapped = PreferencesManager.getInstance(mContext).getIntValue("scratchHintShowValue", 0);
                        alreadyTapped++;
                        PreferencesManager.getInstance(mContext).setIntValue("scratchHintShowValue", alreadyTapped);
                        grebGreb.setVisibility(View.GONE);
                    }
                }

                @Override
                public void notifyHintToBlink() {
                    if (myIQuestionInterface != null && allowToHintBlink) {
                        allowToHintBlink = false;
                        myIQuestionInterface.informHintToBlink();
                    }

                }
            };
        }

        // The counter persists across questions. setQuestion only reads it; onScratch and
        // handleQuestionFullShown raise it.
        int alreadyTapped = PreferencesManager.getInstance(mContext).getIntValue("scratchHintShowValue", 0);
        if (alreadyTapped < 2) {
            grebGreb.setVisibility(View.VISIBLE);
            grebGreb.setImageResource(mContext.getResources().getIdentifier("hand", "drawable", mContext.getPackageName()));
            animateHand();
        }
    }

    @Override
    public void handleQuestionFullShown() {
        int alreadyTapped = PreferencesManager.getInstance(mContext).getIntValue("scratchHintShowValue", 0);
        // From 0, this raises the counter to 1 and shows the hand again. Because firstIn is
        // already cleared after the first stroke, later strokes do not cancel this replay.
        if (alreadyTapped < 2) {
            alreadyTapped++;
            PreferencesManager.getInstance(mContext).setIntValue("scratchHintShowValue", alreadyTapped);
            grebGreb.setVisibility(View.VISIBLE);
            grebGreb.setImageResource(mContext.getResources().getIdentifier("hand", "drawable", mContext.getPackageName()));
            grebGreb.invalidate();
            animateHand();
        }
    }

    // Moves the hand image in a scratching zig-zag and restarts when finished
    private void animateHand() {
        // The scale is the whole number of 300-pixel units in the screen width. A width of 1080
        // gives 3, since 3.6 is truncated, and widths under 300 give 0, which keeps every step at
        // translation 0.
        float times = (int) (UIApplication.WIDTH / 300.0);
        float finalPosX = 100.5f * times;
        float finalPosY = 50.5f * times;

        ObjectAnimator step1X = ObjectAnimator.ofFloat(grebGreb, "translationX", finalPosX);
        ObjectAnimator step1Y = ObjectAnimator.ofFloat(grebGreb, "translationY", finalPosY);
        AnimatorSet step1 = new AnimatorSet();
        // A zero duration makes the first step jump to the start point at the beginning of each
        // loop.
        step1.setDuration(0);
        step1.playTogether(step1X, step1Y);

        ObjectAnimator step2X = ObjectAnimator.ofFloat(grebGreb, "translationX", 100.38f * times);
        // Y alternates between finalPosY and the value of finalPosX. With a scale of 3, x goes
        // 301.5, 301.14, 451.5, 451.5, 601.5, 601.5 while y goes 151.5, 301.5, 151.5, 301.5,
        // 151.5, 307.5.
        ObjectAnimator step2Y = ObjectAnimator.ofFloat(grebGreb, "translationY", finalPosX);
        AnimatorSet step2 = new AnimatorSet();
        // Steps two to six take 200 ms each, so one loop lasts 1000 ms.
        step2.setDuration(200);
        step2.playTogether(step2X, step2Y);

        ObjectAnimator step3X = ObjectAnimator.ofFloat(grebGreb, "translationX", 150.5f * times);
        ObjectAnimator step3Y = ObjectAnimator.ofFloat(grebGreb, "translationY", finalPosY);
        AnimatorSet step3 = new AnimatorSet();
        step3.setDuration(200);
        step3.playTogether(step3X, step3Y);

        ObjectAnimator step4X = ObjectAnimator.ofFloat(grebGreb, "translationX", 150.5f * times);
        ObjectAnimator step4Y = ObjectAnimator.ofFloat(grebGreb, "translationY", finalPosX);
        AnimatorSet step4 = new AnimatorSet();
        step4.setDuration(200);
        step4.playTogether(step4X, step4Y);

        ObjectAnimator step5X = ObjectAnimator.ofFloat(grebGreb, "translationX", 200.5f * times);
        ObjectAnimator step5Y = ObjectAnimator.ofFloat(grebGreb, "translationY", finalPosY);
        AnimatorSet step5 = new AnimatorSet();
        step5.setDuration(200);
        step5.playTogether(step5X, step5Y);

        ObjectAnimator step6X = ObjectAnimator.ofFloat(grebGreb, "translationX", 200.5f * times);
        ObjectAnimator step6Y = ObjectAnimator.ofFloat(grebGreb, "translationY", 102.5f * times);
        AnimatorSet step6 = new AnimatorSet();
        step6.setDuration(200);
        step6.playTogether(step6X, step6Y);

        // One loop moves the hand: one that still runs is cancelled before the next starts.
        if (all != null)
            all.cancel();
        all = new AnimatorSet();
        all.playSequentially(step1, step2, step3, step4, step5, step6);
        all.start();
        all.addListener(new Animator.AnimatorListener() {
            // Each set gets its own listener and flag, so cancelling an old loop does not stop a
            // newer one.
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts on natural end only; a cancel also ends the set, and stops the loop.
                if (!cancelled)
                    animateHand();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    @Override
    public void showNativeIfExist() {
        // Replaces the cover with a new, fully transparent bitmap of the same size and redraws the
        // view.
        scratchView.drawAll = true;
        scratchView.tmpBitmap = Bitmap.createBitmap(scratchView.tmpBitmap.getWidth(), scratchView.tmpBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        scratchView.invalidate();
    }

    @Override
    public void hintRequested(HintController hintController) {
        allowToHintBlink = true;
        // Raises the limit by 10 per hint, so 60 becomes 70 and then 80, and re-arms the blink
        // signal.
        scratchView.limitToDrawInPercents = scratchView.limitToDrawInPercents + 10;
    }
}
