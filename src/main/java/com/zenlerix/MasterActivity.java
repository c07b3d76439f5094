/*
 * Base activity that handles the CMS ad callbacks and the background music for activities that
 * show a banner. Most callbacks call the superclass first and then pass the activity to
 * LoadingManagerNEW. A banner is placed inside the R.id.adView container. The music uses the
 * static player and isPause flag in UIApplication. onPause stops the player while isPause is true,
 * and onResume builds a new player. When a takeover ad closes, the music is stopped or resumed
 * depending on the activity and the action id.
 */
package com.zenlerix;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.zenlerix.helpers.LoadingManagerNEW;
import com.zenlerix.helpers.PreferencesManager;

/** This is master activity that should be superclass for all activities
 *  that have banner */

public class MasterActivity extends CMSActivity {

	public static float scale;
	/**
	 * Set only when a banner is placed, so bannerUnavaibleForActionID has nothing to hide until a
	 * banner has been shown once.
	 */
	RelativeLayout adView;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	public void startInterstitialAvaiableForActionID(String actionID){
	    super.startInterstitialAvaiableForActionID(actionID);
	    LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    public void onNeedConsent() {
        // The privacy policy address comes from string resources and goes to the loading manager
        // together with this activity.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyURL));
    }

    public void cmsStarted() {
        super.cmsStarted();
        // Passes the flag for showing loading after a CMS restart and the app-start action id,
        // both from resources.
        LoadingManagerNEW.getInstance().cmsStarted(this,getResources().getBoolean(R.bool.showLoadingAfterCMSRestart),getString(R.string.cms_app_start));
    }

    public void bannerAvaiableForActionID(String actionID) {
        // The banner is looked up by the banner action id from resources, not by the actionID
        // argument, and this local variable hides the field.
        ViewGroup adView = CMSMain.bannerViewForActionID(this, this.getString(R.string.cms_banner));

        if (adView != null) {
            this.adView = findViewById(R.id.adView);
            // Old children are cleared first, so a repeated callback replaces the banner instead
            // of stacking a second one.
            this.adView.removeAllViews();
            this.adView.setVisibility(View.VISIBLE);
            this.adView.addView(adView);
            this.adView.requestFocus();
        }
        super.bannerAvaiableForActionID(actionID);
    }

    public void bannerUnavaibleForActionID(String actionID) {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    public void musicOnPause () {
        // The player is stopped only while isPause is true; musicOnResume sets it back to true on
        // every resume.
        if (UIApplication.isPause) {
            if (UIApplication.mediaPlayer != null) {
                UIApplication.mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onPause() {
        // Music is stopped before the superclass pause handling runs.
        musicOnPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        musicOnResume();
        super.onResume();
    }

    /**
     * A stopped player reports not playing, so a fresh player is created and started whenever the
     * music preference (default on) allows it; the old instance is released and replaced, not
     * restarted.
     */
    public void musicOnResume () {
        // Set on every resume, so the next onPause stops the music unless other code clears the
        // flag first.
        UIApplication.isPause = true;
        if (UIApplication.mediaPlayer != null) {
            if (!UIApplication.mediaPlayer.isPlaying()) {
                if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isMusicOnValue", true)) {
                    UIApplication.mediaPlayer.release();
                    UIApplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
                    UIApplication.mediaPlayer.setLooping(true);
                    UIApplication.mediaPlayer.setVolume(100, 100);
                    UIApplication.mediaPlayer.start();
                }
            }
        }
    }

    public void takeoverADdisplayedForActionID(String actionID) {
        super.takeoverADdisplayedForActionID(actionID);
    }

    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);

        // Nothing happens for the app-exit action or "0". In MainActivity the app-start ad stops
        // the music only once isAppOpened is set, and any other action stops it. Any other
        // activity resumes the music. For example, the app-start action in MainActivity with
        // isAppOpened false leaves the music alone.
        if(!actionID.equalsIgnoreCase(getString(R.string.cms_app_exit)) && !actionID.equalsIgnoreCase("0")) {
            if (this instanceof MainActivity) {
                if (actionID.equalsIgnoreCase(getString(R.string.cms_app_start))) {
                    if (((MainActivity) this).isAppOpened) {
                        musicOnPause();
                    }
                }else{
                    musicOnPause();
                }
            }else{
                musicOnResume();
            }
        }

    }

    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
    }

}
