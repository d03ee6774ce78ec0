/*
 * A click on the watched view dismisses the dialog given at construction; the listener holds no
 * other state.
 */
package cn.velvinor.mupdf;

import android.view.View;

import cn.velvinor.ui.BaseDialog;

class CancelClickListener implements View.OnClickListener {
    final BaseDialog dialog;
    CancelClickListener(downloadPdfLib lib,BaseDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
