// Stand-in for the ad service's base activity: it declares the service's callbacks and, once per app start,
// tells the first screen that is up that the service started, that there is no start interstitial,
// and that the options are ready; while no consent answer is stored, it asks for one first and tells
// the options once CMSMain.setConsent stores it.
package com.cms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CMSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMSMain.keepContext(this);
    }

    /** Posted, so the screen's own onCreate and onResume have set up its views first. */
    @Override
    protected void onResume() {
        super.onResume();
        if (CMSMain.started && !CMSMain.delivered) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliverStart();
                }
            });
        }
    }

    private void deliverStart() {
        if (!CMSMain.started || CMSMain.delivered || isFinishing()) {
            return;
        }
        CMSMain.delivered = true;
        cmsStarted();
        String actionID = CMSMain.lastInterstitialActionID != null ? CMSMain.lastInterstitialActionID : "";
        startInterstitialUnavaiableForActionID(actionID);
        if (!CMSMain.hasConsentAnswer(this)) {
            onNeedConsent();
        } else {
            optionsReady();
        }
    }

    public void cmsStarted() {
    }

    public void optionsReady() {
    }

    public void onNeedConsent() {
    }

    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void takeoverADdisplayedForActionID(String actionID) {
    }

    public void takeoverADhiddenForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }

    public void nativeDidClick(String actionID) {
    }

    public void videoRewardedForActionID(String actionID) {
    }
}
