/*
 * Handles the confirm button of the PDF-library dialog. It dismisses the dialog, shows a toast,
 * and starts an unzip-enabled download of libmupdf.zip into the app's files directory. The
 * returned id is added to BookDownloadTracker.downloadIds and stored in prefs under
 * "pdfdownLoadId". DownloadChangeListener later removes it from the tracker on success or failure.
 */
package cn.velvinor.mupdf;

import android.view.View;

import cn.velvinor.app.ReadingJoyApp;
import cn.velvinor.bookdownload.manager.BookDownloadTracker;
import cn.velvinor.ui.BaseDialog;
import cn.velvinor.ui.ToastUtil;

class StartDownloadClickListener implements View.OnClickListener {
    final downloadPdfLib owner;
    final BaseDialog dialog;
    StartDownloadClickListener(downloadPdfLib lib,BaseDialog dialog) {
        owner = lib;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        ToastUtil.makeText("开始下载，请到通知栏查看", 3000).show();
        long id= owner.downloadUtil.url("http://farm3.static.filecdn.example/M00/09/B5/OkTsIVPN40Wb_70oAEuv595JkUY823/libmupdf.zip")
                .saveDir("/data/data/com.iyd.reader.book661507/files/")
                .setUnzip(true)
                .start("downloadPdfLib",true);
        BookDownloadTracker.downloadIds.add(id);
        ReadingJoyApp.prefs.putLong("pdfdownLoadId",id);
    }
}
