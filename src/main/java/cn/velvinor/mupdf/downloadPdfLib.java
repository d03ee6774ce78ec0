/*
 * Offers and runs the download of the PDF library zip. The constructor creates a DownloadManager
 * and DownloadUtil and registers a DownloadChangeListener on them. That listener reads
 * mDownloadManager, listener and the flag methods of this object. downLib shows a bottom dialog:
 * its confirm button starts the download through StartDownloadClickListener, and its cancel button
 * uses CancelClickListener. The downloading flag is static, so it is shared by every instance.
 */
package cn.velvinor.mupdf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvinor.tabview.download.DownloadUtil;
import cn.velvinor.ui.BaseDialog;
import cn.velvinor.user.DisplayUtil;

import com.iyd.reader.book661507.R;
import com.readingjoy.downloadmanager.api.DownloadManager;

import java.io.File;

public class downloadPdfLib {
    private Context context;

    public static final String libZipPath = "/data/data/com.iyd.reader.book661507/files/libmupdf.zip";
    public static final String unzipPath = "/data/data/com.iyd.reader.book661507/files/";
    /**
     * Holds the most recently constructed instance, since every constructor call overwrites it.
     */
    public static downloadPdfLib instance;
    DownloadManager mDownloadManager;
    DownloadUtil downloadUtil;
    /**
     * May be null; DownloadChangeListener checks for null before reporting 1 or 0.
     */
    downloadListener listener;

    public downloadPdfLib(Context context) {
        instance = this;
        this.context = context;
        downloadInit();
    }

    private void downloadInit() {
        mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        downloadUtil = new DownloadUtil(mDownloadManager);

        // Registration must follow the DownloadManager's creation, because the listener releases
        // downloads through this same manager.
        mDownloadManager.registerListener(context, new DownloadChangeListener(this));
    }

    /**
     * Only deletes a regular file. Missing paths and directories are left alone, and the result of
     * delete is ignored.
     */
    public void deleteZipFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public void downLib() {
        final BaseDialog dialog = new PdfLibDialog(this, context, R.layout.dialog_app_update, R.style.Dialog_NoTitle_FullScreen);
        View panel = dialog.findViewById(R.id.dialogLayout);
        LinearLayout content = dialog.findViewById(R.id.content);
        TextView tv_title = dialog.findViewById(R.id.title);
        tv_title.setText(R.string.dialog_update_title_text);
        TextView tv_tip = dialog.findViewById(R.id.tip);
        tv_tip.setText(R.string.downLib);

        Button mBtnPositive = dialog.findViewById(R.id.positive);
        Button mBtnNegative = dialog.findViewById(R.id.negative);
        panel.setBackgroundColor(context.getResources().getColor(R.color.color_global_shadow));
        mBtnPositive.setBackgroundResource(R.drawable.selector_dialog_button);
        mBtnNegative.setBackgroundResource(R.drawable.selector_dialog_button_left);
        tv_title.setTextColor(context.getResources().getColor(R.color.color_global_text));
        tv_tip.setTextColor(context.getResources().getColor(R.color.color_global_text));
        content.setBackgroundColor(context.getResources().getColor(R.color.color_global_background));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Dialog_fullscreen);
        // Full screen width, and 30% of the height cast down to an int. For example, a height of
        // 1920 gives 576.
        dialogWindow.setLayout(DisplayUtil.getWidth(), (int) (DisplayUtil.getHeight() * 0.3));
        mBtnPositive.setOnClickListener(new StartDownloadClickListener(this, dialog));
        mBtnNegative.setOnClickListener(new CancelClickListener(this, dialog));

        dialog.show();
    }

    /**
     * The listener stays set for later plain downLib() calls until another listener replaces it.
     */
    public void downLib(downloadListener l) {
        listener = l;
        downLib();
    }


    /**
     * Static, so every instance reads and writes the same value. DownloadChangeListener updates it
     * on each reported status.
     */
    private static boolean isPdfDownloadingFlag = false;

    /**
     * @return pdf库是否正在下载, true  is downloading
     */
    public boolean getPdfDownloadingFlag() {
        return isPdfDownloadingFlag;
    }

    public void setPdfDownloadingFlag(boolean pdfDownloadingFlag) {
        isPdfDownloadingFlag = pdfDownloadingFlag;
    }

}
