// Stand-in for the ad service's helper functions: both do their real work.
package com.cms.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CMSHelperFunctions {

    /** True when the app was installed by the Play store. */
    public static boolean checkFromGooglePlay(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String installer;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = packageManager.getInstallerPackageName(context.getPackageName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return "com.android.vending".equals(installer);
    }

    /** For example 5 dp on a 480 dpi screen gives 15 px. */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
