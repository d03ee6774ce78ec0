/*
 * A BaseDialog that shows the given layout in the given theme.
 */
package cn.velvinor.mupdf;

import android.content.Context;

import cn.velvinor.ui.BaseDialog;

class PdfLibDialog extends BaseDialog {
    PdfLibDialog(downloadPdfLib lib, Context context, int layout, int theme) {
        super(context, layout, theme);
    }
}
