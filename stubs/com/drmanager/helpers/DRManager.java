// Stand-in for the daily-reward timer: a small working replacement that keeps the next reward time
// on this device. The reminder notification is left out, so its arguments are not used.
package com.drmanager.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DRManager {

    private static final String PREFS = "daily_reward_stand_in";
    private static final String NEXT_REWARD_KEY = "nextRewardTime";

    private static DRManager instance;

    private Context appContext;
    private final ArrayList<DRObserver> observers = new ArrayList<>();
    // observers already told that the reward is due
    private final ArrayList<DRObserver> told = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = nextRewardTime() - System.currentTimeMillis();
            for (DRObserver observer : new ArrayList<>(observers)) {
                if (left > 0) {
                    told.remove(observer);
                    observer.onTimeTick(left);
                } else if (!told.contains(observer)) {
                    told.add(observer);
                    observer.onTimeFinish();
                }
            }
            if (left > 0 && !observers.isEmpty()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static DRManager getInstance() {
        if (instance == null) {
            instance = new DRManager();
        }
        return instance;
    }

    /** On the very first run the reward is available at once; each collect sets the next interval. */
    public void initDRManager(Context context, int option, long intervalMs, int iconRes, String notificationTitle,
                              String notificationMessage, String notificationMessageAgain, int notificationOption) {
        keepContext(context);
        if (!prefs().contains(NEXT_REWARD_KEY)) {
            prefs().edit().putLong(NEXT_REWARD_KEY, System.currentTimeMillis()).apply();
        }
    }

    public boolean isDailyRewardAvailable(Context context) {
        keepContext(context);
        return nextRewardTime() <= System.currentTimeMillis();
    }

    /** The next reward is due one interval from now; the registered observers count down to it. */
    public void rewardCollected(Context context, long intervalMs) {
        keepContext(context);
        prefs().edit().putLong(NEXT_REWARD_KEY, System.currentTimeMillis() + intervalMs).apply();
        restartTicks();
    }

    public void onResume(DRObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        told.remove(observer);
        restartTicks();
    }

    public void onStop(DRObserver observer) {
        observers.remove(observer);
        told.remove(observer);
        if (observers.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }

    private void restartTicks() {
        handler.removeCallbacks(tick);
        if (!observers.isEmpty()) {
            handler.post(tick);
        }
    }

    private long nextRewardTime() {
        if (appContext == null) {
            return 0;
        }
        return prefs().getLong(NEXT_REWARD_KEY, 0);
    }

    private void keepContext(Context context) {
        appContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
