/*
 * Starts the app as a launcher does: it asks the package manager for the launch intent the
 * manifest declares, loads the activity class that intent names, and builds it with that intent
 * under Robolectric. It then checks that the screen is the main menu with zero coins, four visible
 * entries in its central container and at least five questions loaded.
 */
package com.zenlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlerix.helpers.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game starts as a device starts it: from the launcher intent the manifest declares. */
public class LaunchTest extends TestSupport {

    @Test
    public void launcherIntentOpensWorkingMainMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // Focus is given before idle(), as on a device once the window shows.
        controller.windowFocusChanged(true);
        idle();
        Activity menu = controller.get();

        assertTrue(menu instanceof MainActivity);
        // A fresh install starts at zero coins.
        assertEquals("0", ((TextView) menu.findViewById(R.id.coinsEarned)).getText().toString());
        LinearLayout central = menu.findViewById(R.id.centralContainer);
        // endless, time, leaderboard, then the more-questions tab
        assertEquals(4, central.getChildCount());
        for (int i = 0; i < central.getChildCount(); i++) {
            assertEquals(View.VISIBLE, central.getChildAt(i).getVisibility());
        }
        // At least five, enough for the indices 0..4 that a first game puts first.
        assertTrue(Constants.getInstance().questions.size() >= 5);
    }
}
