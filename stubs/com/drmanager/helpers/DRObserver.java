// Stand-in for the daily-reward timer's listener: told the time left each second, then once that the reward is due.
package com.drmanager.helpers;

public interface DRObserver {

    void onTimeTick(long millisLeft);

    void onTimeFinish();
}
