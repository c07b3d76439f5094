package com.zenlerix.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.zenlerix.R;

/**
 * Loading overlay while the start interstitial is asked for, and the consent dialog for the ad
 * service.
 */
public class LoadingManagerNEW {

    private static LoadingManagerNEW ourInstance;

    private LoadingManagerNEW() {
    }

    public static LoadingManagerNEW getInstance() {
        // Made on first use and kept for the process.
        if (ourInstance == null) {
            ourInstance = new LoadingManagerNEW();
        }
        return ourInstance;
    }

    /**
     * Asks for the start interstitial. With showLoading an overlay covers the screen (and takes
     * the taps) until the ad service answers through one of the two callbacks below.
     */
    public void cmsStarted(Activity activity, boolean showLoading, String actionID) {
        // Without showLoading the ad is asked for with no overlay.
        if (showLoading) {
            showLoading(activity);
        }
        CMSMain.showInterstitialForActionID(activity, actionID);
    }

    /**
     * Both answers from the ad service remove the overlay; the ad itself is left to the service.
     */
    public void startInterstitialAvaiableForActionID(Activity activity) {
        hideLoading(activity);
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
        hideLoading(activity);
    }

    /**
     * Asks once for consent to personalised ads; the dialog can only be closed by an answer,
     * which goes to the ad service. The privacy policy button opens the page and keeps the
     * dialog up.
     */
    public void showConsent(final Activity activity, final String privacyUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.consentTitle)
                .setMessage(R.string.consentMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.consentAccept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(activity, true);
                    }
                })
                .setNegativeButton(R.string.consentDecline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CMSMain.setConsent(activity, false);
                    }
                });
        // An empty url leaves the privacy button out; privacyUrl must not be null.
        if (privacyUrl.length() > 0) {
            // The button has to exist before show; its handler is set afterwards.
            builder.setNeutralButton(R.string.consentPrivacyPolicy, null);
        }
        AlertDialog dialog = builder.show();
        if (privacyUrl.length() > 0) {
            // set after show, so the tap does not close the dialog
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // No app for the url: nothing opens and the dialog stays up.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Withdraws the given consent, then the screen asks for it again.
     */
    public void withdrawConsent(Activity activity, CMSActivity screen) {
        CMSMain.withdrawConsent(activity);
        // Called after the withdrawal, so the screen asks again with the consent already gone.
        screen.onNeedConsent();
    }

    private void showLoading(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added only once, so repeated calls do not stack overlays.
        if (content.findViewById(R.id.loadingOverlay) == null) {
            // Attached to the content view, on top of the screen's own views.
            LayoutInflater.from(activity).inflate(R.layout.layout_loading, content, true);
        }
    }

    private void hideLoading(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content.findViewById(R.id.loadingOverlay);
        // Hiding when there is no overlay does nothing.
        if (overlay != null) {
            content.removeView(overlay);
        }
    }
}
