/*
 * Reacts to status changes reported by the PDF library's DownloadManager. Status 8 is handled as
 * completion. The download is untracked and released, the zip is unzipped into unzipPath and
 * deleted, and the listener gets 1. Status 16 untracks, releases and removes the download, and the
 * listener gets 0. Any other status only updates the shared downloading flag: true for 2 or 4,
 * false otherwise.
 */
package cn.velvinor.mupdf;

import cn.velvinor.bookdownload.manager.BookDownloadTracker;
import cn.velvinor.service.util.FileUtils;
import cn.velvinor.ui.ToastUtil;

import com.iyd.reader.book661507.R;
import com.readingjoy.downloadmanager.api.DownloadInfo;
import com.readingjoy.downloadmanager.api.DownloadObserver;

import java.util.Iterator;
import java.util.Map;

class DownloadChangeListener implements DownloadObserver {
    final downloadPdfLib owner;
    DownloadChangeListener(downloadPdfLib lib) {
        owner = lib;
    }
    @Override
    public void downloadChanged(Map changes) {
        Iterator iterator = changes.entrySet().iterator();
        while(iterator.hasNext()) {
            DownloadInfo info = (DownloadInfo)((Map.Entry)iterator.next()).getValue();
            if(info.status == 8) {
                BookDownloadTracker.downloadIds.remove(Long.valueOf(info.id));
                owner.mDownloadManager.release(info.id);
                // Unzip must run before deleteZipFile, because both use the same libZipPath.
                FileUtils.unzip(downloadPdfLib.libZipPath, downloadPdfLib.unzipPath);
                owner.deleteZipFile(downloadPdfLib.libZipPath);
                ToastUtil.makeText(R.string.pdf_lib_download_success, 3000).show();
                owner.setPdfDownloadingFlag(false);
                if(owner.listener != null) {
                    owner.listener.result(1);
                }
                continue;
            }
            else if(info.status != 16) {
                // Other statuses clear the flag, so it stays true only while a 2 or 4 status is
                // the latest one reported.
                if(info.status == 2 || info.status == 4) {
                    owner.setPdfDownloadingFlag(true);
                }
                else {
                    owner.setPdfDownloadingFlag(false);
                }

                continue;
            }

            // status 16 is a failed download
            BookDownloadTracker.downloadIds.remove(Long.valueOf(info.id));
            ToastUtil.makeText(R.string.pdf_lib_download_failed, 3000).show();
            owner.setPdfDownloadingFlag(false);
            if(owner.listener != null) {
                owner.listener.result(0);
            }

            owner.mDownloadManager.release(info.id);
            owner.mDownloadManager.remove(info.id);
        }
    }
}
