// Stand-in for the ad and consent service: no ad is ever available, and the consent answer is kept on this device.
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.cms.models.ads.CMSAd;

public class CMSMain {

    private static final String PREFS = "cms_stand_in";
    private static final String CONSENT_KEY = "consentGiven";

    static boolean started = false;
    static boolean delivered = false;
    static String lastInterstitialActionID = null;
    static Context appContext;

    /** Starts a new run: the first screen that comes up is told the start sequence again. */
    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        started = true;
        delivered = false;
        lastInterstitialActionID = null;
    }

    /** Remembers the action, but there is never an interstitial to show. */
    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        lastInterstitialActionID = actionID;
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
        return false;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void nativeAdUsed(Activity activity, String adID) {
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    /** True once the user gave consent. */
    public static boolean shouldShowWithdraw() {
        return appContext != null && prefs(appContext).getBoolean(CONSENT_KEY, false);
    }

    /** Stores the answer; a screen that awaited it (none was stored) is told that the options are ready. */
    public static void setConsent(Context context, boolean given) {
        keepContext(context);
        boolean awaited = !hasConsentAnswer(context);
        prefs(context).edit().putBoolean(CONSENT_KEY, given).apply();
        if (awaited && context instanceof CMSActivity) {
            ((CMSActivity) context).optionsReady();
        }
    }

    /** Forgets the answer, so consent is asked for again. */
    public static void withdrawConsent(Context context) {
        keepContext(context);
        prefs(context).edit().remove(CONSENT_KEY).apply();
    }

    static boolean hasConsentAnswer(Context context) {
        return prefs(context).contains(CONSENT_KEY);
    }

    static void keepContext(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
