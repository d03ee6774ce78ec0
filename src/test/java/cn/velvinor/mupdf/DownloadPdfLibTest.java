/*
 * Tests downloadPdfLib against a StandInServer that serves a temporary folder and acts as the
 * JVM's HTTP proxy, so the library download gets whatever each test lays out there. showDialog
 * starts downLib with a callback that stores its result in result[0], and each test then presses a
 * dialog button and waits until result[0] leaves -1. clean runs before and after each test because
 * LIBRARY and libZipPath are fixed paths outside the temporary folder.
 */
package cn.velvinor.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.velvinor.Waits;
import cn.velvinor.bookdownload.manager.BookDownloadTracker;
import cn.velvinor.maintab.MainTabActivity;

import com.iyd.reader.book661507.R;
import com.readingjoy.downloadmanager.api.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPdfLibTest {
    private static final File LIBRARY = new File(downloadPdfLib.unzipPath, "libmupdf.so");

    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    /**
     * -1 means the callback has not run yet; the tests expect 1 after a successful download and 0
     * after a failed one.
     */
    private final int[] result = {-1};

    @Before
    public void start() throws Exception {
        clean();
        server = new StandInServer(root.getRoot());
        server.useAsProxy();
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        clean();
    }

    private static void clean() {
        LIBRARY.delete();
        new File(downloadPdfLib.libZipPath).delete();
    }

    private Dialog showDialog() {
        new downloadPdfLib(activity).downLib(r -> result[0] = r);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_update_title_text), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.downLib), ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        return dialog;
    }

    @Test
    public void downloadUnzipsTheLibrary() throws Exception {
        // StandInServer serves root/<host>/<path>, so this file answers only a request for this
        // exact host and path.
        File zip = new File(root.getRoot(), "farm3.static.filecdn.example/M00/09/B5/OkTsIVPN40Wb_70oAEuv595JkUY823/libmupdf.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip has one entry holding the 7 UTF-8 bytes of "library", so the extracted
            // LIBRARY checked below must be 7 bytes long.
            out.putNextEntry(new ZipEntry("libmupdf.so"));
            out.write("library".getBytes("UTF-8"));
        }
        Dialog dialog = showDialog();
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        // The callback comes only after the download thread finishes, so the test must wait for
        // it.
        Waits.until(() -> result[0] != -1);

        assertEquals(1, result[0]);
        assertEquals(7, LIBRARY.length());
        assertFalse(new File(downloadPdfLib.libZipPath).exists());
        assertEquals(activity.getString(R.string.pdf_lib_download_success), ShadowToast.getTextOfLatestToast());
        assertFalse(downloadPdfLib.instance.getPdfDownloadingFlag());
        assertTrue(BookDownloadTracker.downloadIds.isEmpty());
    }

    @Test
    public void missingLibraryFails() throws Exception {
        // No zip is laid out here, so the server answers 404, opening the stream throws, and the
        // download fails with result 0.
        showDialog().findViewById(R.id.positive).performClick();
        Waits.until(() -> result[0] != -1);

        assertEquals(0, result[0]);
        assertFalse(new File(downloadPdfLib.libZipPath).exists());
        assertEquals(activity.getString(R.string.pdf_lib_download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(downloadPdfLib.instance.getPdfDownloadingFlag());
    }

    @Test
    public void cancelOnlyClosesTheDialog() {
        Dialog dialog = showDialog();
        // Cancelling starts nothing, so there is no toast and no tracked download id.
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(BookDownloadTracker.downloadIds.isEmpty());
    }

    @Test
    public void pausedDownloadIsKeptUnderWay() {
        downloadPdfLib lib = new downloadPdfLib(activity);
        // The listener is set directly because downLib, which shows the dialog, is not called
        // here.
        lib.listener = r -> result[0] = r;
        BookDownloadTracker.downloadIds.add(7L);
        // Status 4 is STATUS_PAUSED in android.app.DownloadManager's numbering, and a paused
        // download must neither call back nor show a toast.
        new DownloadChangeListener(lib).downloadChanged(Collections.singletonMap(7L, new DownloadInfo(7, 4)));
        assertEquals(-1, result[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        // remove proves the id was kept, and it also empties the static set that the other tests
        // expect to be empty.
        assertTrue(BookDownloadTracker.downloadIds.remove(7L));
        assertTrue(lib.getPdfDownloadingFlag());
    }
}
