/*
 * Builds the query string sent with requests from the user id in the preferences and the package
 * version name.
 */
package cn.velvinor.service.net;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.velvinor.user.UserInfo;

public class ServiceParams {
    /**
     * The client's query parameters, the user's id and the app's version, followed by more.
     */
    public static String getParams(Context context, String more) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // an installed app always finds itself
        }
        // more is appended as is and must start with "&"; for example, "&page=2" gives
        // "user=<id>&version=<name>&page=2". version stays empty when the lookup fails.
        return "user=" + UserInfo.getUSER() + "&version=" + version + more;
    }
}
