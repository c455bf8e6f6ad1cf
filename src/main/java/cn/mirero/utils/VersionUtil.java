/*
 * Reads the running app's own version code and version name from PackageManager. Each method
 * returns null when the lookup throws NameNotFoundException, so callers must cast the Object
 * result and handle null.
 */
package cn.mirero.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {
    public static Object getVersion(Activity activity) {
        // Boxed as Integer so the failure case can return null instead of a number.
        Integer version = null;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            version = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return version;
    }

    public static Object getVersionName(Activity activity) {
        String version = null;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return version;
    }
}
