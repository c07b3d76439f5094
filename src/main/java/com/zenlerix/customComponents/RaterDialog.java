/*
 * Builds a rating dialog from settings that the constructor only stores. onCreate inflates the
 * layout first, because findViews looks up views in it. findViews then applies the step size and
 * starting value to the bar and wires the three buttons. The rate button picks between two intents
 * by the bar's value at the moment of the tap, so a rating changed and then left unsubmitted has
 * no effect.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.zenlerix.R;

/**
 * Asks for a star rating. A rating of highRating or more opens the app's store page, a lower one
 * a mail to feedbackMail. Rating or choosing Never stores APP_RATER_DISABLED, so the rater is not
 * offered again; Later just closes it.
 */
public class RaterDialog extends Dialog {

    private SharedPreferences prefs;
    // FinishActivity passes (0.0f, 1, 4): no stars at first, whole-star steps, 4 and 5 stars count as high.
    private float initialRating;
    private int stepSize;
    private int highRating;
    private String feedbackMail;
    private RatingBar ratingBar;

    private void findViews(){

        ratingBar = findViewById(R.id.ratingBar);
        // setStepSize takes a float, so the int step is widened; a step of 1 allows whole stars
        // only.
        ratingBar.setStepSize(stepSize);
        ratingBar.setRating(initialRating);

        Button rate = findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so the flag is stored before startActivity below
                // can take the player into another app.
                prefs.edit().putBoolean("APP_RATER_DISABLED", true).commit();
                Intent intent;
                // The float rating is compared with the int threshold. With highRating 4, a bar at
                // 4.0 or 5.0 opens the store page and 3.0 opens the mail; with whole-star steps no
                // value falls in between.
                if(ratingBar.getRating() >= highRating){
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                }
                else{
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));
                }
                // getContext() still works after dismiss, so the dialog is already gone when the
                // other app opens.
                dismiss();
                try{
                    // With no store app or mail client, the ActivityNotFoundException is
                    // swallowed; the flag is already set, so the tap just closes the dialog.
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException ignored){
                }
            }
        });

        Button never = findViewById(R.id.never);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same flag as the rate button, but nothing is opened.
                prefs.edit().putBoolean("APP_RATER_DISABLED", true).commit();
                dismiss();
            }
        });

        Button later = findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public RaterDialog(Context context, SharedPreferences prefs, float initialRating, int stepSize, int highRating, String feedbackMail) {
        super(context, R.style.AnimatingDialog);
        this.prefs = prefs;
        this.initialRating = initialRating;
        this.stepSize = stepSize;
        this.highRating = highRating;
        this.feedbackMail = feedbackMail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rater);
        findViews();
    }
}
