/*
 * Application subclass that holds static state shared by all activities: the background music
 * player and its pause flag, and the screen size and scale values. onCreate prepares a looping
 * player without starting it, measures the screen, and starts the CMS with two flags from
 * resources.
 */
package com.zenlerix;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.cms.CMSMain;

public class UIApplication extends  MultiDexApplication {

    /**
     * Used by MasterActivity, which stops it on pause and replaces it on resume.
     */
    public static MediaPlayer mediaPlayer;
    public static boolean isPause = true;

    public static double screenInches;

    public static float WIDTH = 0;
    public static float HEIGHT = 0;

    public static float scale;
    public static double inches;

    @Override
    public void onCreate(){
        super.onCreate();
        // The first player is released and replaced straight away by one already loaded with
        // bg_music, which MasterActivity later restarts.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.release();
        // MediaPlayer.create returns a player that is already prepared, but it is not started
        // here.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(100, 100);
        screenInches = getScreenSizeInInches(getApplicationContext());
        CMSMain.startCMS(getResources().getBoolean(R.bool.CMSfromServer),getResources().getBoolean(R.bool.crossPromotion));
    }

    public static double getScreenSizeInInches(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // get the height and width of the screen
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // define density
        int density = dm.densityDpi;

        // Diagonal in inches from pixels over dpi. For example, 1080×1920 at 480 dpi gives 2.25
        // and 4, so √21.06 ≈ 4.59.
        double wi = (double) width / (double) density;
        double hi = (double) height / (double) density;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        DisplayMetrics dm1 = context.getResources().getDisplayMetrics();
        // The same diagonal is computed again from resource metrics and stored in the static
        // inches field.
        UIApplication.inches = Math.sqrt(dm1.widthPixels * dm1.widthPixels + dm1.heightPixels * dm1.heightPixels) / dm1.densityDpi;

        scale = dm1.density;

        // Screen density is doubled above 9 inches and multiplied by 1.5 above 6 inches. For
        // example, density 2.0 on a 7 inch screen gives a scale of 3.0.
        if (inches > 9.0) {
            scale *= 2.0f;
        } else if (inches > 6.0) {
            scale *= 1.5;
        }


        Display display = wm.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();

        // Returns the first diagonal; the second one stays in inches.
        return screenInches;
    }
}
