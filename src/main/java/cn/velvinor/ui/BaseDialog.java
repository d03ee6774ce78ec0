/*
 * Sets the layout in the constructor, so a subclass can look up views right after super returns.
 */
package cn.velvinor.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog made from a layout, in a theme.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int layout, int theme) {
        super(context, theme);
        setContentView(layout);
    }
}
