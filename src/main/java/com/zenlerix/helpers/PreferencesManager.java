package com.zenlerix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * All saved game values (coins, switches, username, question order) in one preferences file.
 */
public class PreferencesManager {

    private static final String PREFS_NAME = "gamePreferences";
    private static final String COINS_KEY = "coinsEarnedValue";

    private static PreferencesManager ourInstance;
    private SharedPreferences pref;
    private ICoinsListener myListener;

    public interface ICoinsListener {
        void coinsValueChanged();
    }

    private PreferencesManager(Context context) {
        // The application context, so the kept instance holds no screen.
        pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        // Only the first call's context is used; later ones are ignored.
        if (ourInstance == null) {
            ourInstance = new PreferencesManager(context);
        }
        return ourInstance;
    }

    public SharedPreferences getPref() {
        return pref;
    }

    /**
     * Only one listener is kept: the one set last (the screen on top).
     */
    public void setMyListener(ICoinsListener myListener) {
        this.myListener = myListener;
    }

    public int getIntValue(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    /**
     * Writing the coin balance tells the listener, so the coin labels follow every change.
     */
    public void setIntValue(String key, int value) {
        // apply() saves in the background, but later reads already see the new value.
        pref.edit().putInt(key, value).apply();
        // Only the coin balance notifies, after the value is stored, so the listener reads the new
        // balance.
        if (key.equals(COINS_KEY) && myListener != null) {
            myListener.coinsValueChanged();
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Stored as a comma-separated string in list order, e.g. [3, 0, 7] as "3,0,7"; an empty
     * list as "".
     */
    public void setIntegerList(String key, ArrayList<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        pref.edit().putString(key, sb.toString()).apply();
    }

    /**
     * A new list each call; empty when nothing was saved under the key.
     */
    public ArrayList<Integer> getIntegerList(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        String value = pref.getString(key, "");
        // Needed because "".split(",") gives one empty item, which would not parse.
        if (value.length() > 0) {
            for (String item : value.split(",")) {
                // "3,0,7" gives [3, 0, 7]; an item that is not a number throws
                // NumberFormatException.
                list.add(Integer.parseInt(item));
            }
        }
        return list;
    }
}
