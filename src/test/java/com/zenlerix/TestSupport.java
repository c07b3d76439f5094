package com.zenlerix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Host set-up shared by the tests: MediaPlayer.create answers once media info is registered, and the
 * app's singletons start afresh for every test, as they would in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class TestSupport {

    /**
     * Each name must load, or Class.forName throws and every test fails in set-up.
     */
    private static final String[] SINGLETONS = {
            "com.zenlerix.helpers.Constants", "com.zenlerix.helpers.PreferencesManager", "com.zenlerix.helpers.SoundManager",
            "com.zenlerix.helpers.WGCenter", "com.zenlerix.helpers.LoadingManagerNEW", "com.drmanager.helpers.DRManager"};

    @Before
    public void setUpHost() throws Exception {
        // one hour of music: the shadow's looping player would otherwise post its playback events
        // without end once the clock passes the end of the track
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields declared as exactly the class itself are cleared. A static
                // final one would make set throw even after setAccessible.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // Runs only the tasks due at the current clock time. Delayed posts, such as a one-second
        // tick, wait until the clock moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
