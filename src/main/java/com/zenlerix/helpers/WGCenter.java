package com.zenlerix.helpers;

import android.content.Context;

import com.webelinxgamecenter.WebelinxGameCenter;

import java.util.UUID;

/**
 * Holds the one game-center client of the app, set up with this install's identity.
 */
public class WGCenter {

    private static final String IDENTITY_KEY = "identityIDValue";

    // this install's id: made once, then kept in the preferences
    public static String identityID;

    private static WGCenter ourInstance;
    private WebelinxGameCenter wbgcWorker;

    private WGCenter(Context context) {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        identityID = prefs.getStringValue(IDENTITY_KEY, "");
        // Empty means no id has been saved yet.
        if (identityID.length() == 0) {
            identityID = UUID.randomUUID().toString();
            // Saved at once, so later starts reuse the same id.
            prefs.setStringValue(IDENTITY_KEY, identityID);
        }
        wbgcWorker = new WebelinxGameCenter(context.getApplicationContext(), identityID);
    }

    public static WGCenter getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new WGCenter(context);
        }
        return ourInstance;
    }

    public WebelinxGameCenter getWbgcWorker() {
        return wbgcWorker;
    }
}
