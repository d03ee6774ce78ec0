/*
 * Needs ReadingJoyApp.prefs, which onCreate sets; database file names and request parameters are
 * built from its result.
 */
package cn.velvinor.user;

import cn.velvinor.app.ReadingJoyApp;

public class UserInfo {
    /**
     * The signed-in user's id, kept in the app's preferences under "user"; "" when nobody has
     * signed in.
     */
    public static String getUSER() {
        return ReadingJoyApp.prefs.getString("user", "");
    }
}
