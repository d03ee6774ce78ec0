/*
 * Builds toasts from the shared application context without showing them; callers must call
 * show(), and context must be set first, as ReadingJoyApp.onCreate does.
 */
package cn.velvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /** The application's context, set at start. */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static Toast makeText(int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
