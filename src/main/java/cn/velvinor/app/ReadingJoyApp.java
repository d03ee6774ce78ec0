/*
 * Sets up the app's shared static state when the process starts: the preferences wrapper, the
 * toast context and the AppConfig paths. Code elsewhere reads these statics directly, so they can
 * be used only after onCreate has run.
 */
package cn.velvinor.app;

import android.app.Application;
import android.content.SharedPreferences;

import cn.velvinor.ui.ToastUtil;

public class ReadingJoyApp extends Application {
    public static Prefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new Prefs(getSharedPreferences("ReadingJoy", MODE_PRIVATE));
        ToastUtil.context = this;
        AppConfig.dataDir = getApplicationInfo().dataDir + "/";
        String pages = "file://" + AppConfig.dataDir + "mobile/webview/bookIndex/";
        AppConfig.recommendIndexUrl = pages + "recommand_index.html";
        AppConfig.recommend2Url = pages + "recommand_2.html";
        AppConfig.recommend3Url = pages + "recommand_3.html";
    }

    /**
     * The app's preferences; each put is stored at once.
     */
    public static class Prefs {
        private final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }
    }
}
