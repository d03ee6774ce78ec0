/*
 * Reads the screen size from the system resources, so no context is needed; the values are read
 * again on every call.
 */
package cn.velvinor.user;

import android.content.res.Resources;

public class DisplayUtil {
    /** The screen's width in pixels. */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
