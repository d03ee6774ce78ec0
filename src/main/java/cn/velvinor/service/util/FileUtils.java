/*
 * Static file helpers: URL-encoding a string, writing text to a path and unpacking a zip into a
 * folder. IO failures are logged rather than thrown.
 */
package cn.velvinor.service.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    public static String encodeUrl(String url) {
        // Uses form encoding: a space becomes "+" and "/" becomes "%2F", so "a b/c" gives
        // "a+b%2Fc".
        return URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    /**
     * Writes the text to the file, making its folders; true when written.
     */
    public static boolean saveText(String text, String path, boolean append) {
        File file = new File(path);
        // The path must include a folder, since its parent is used here; a failed mkdirs shows up
        // as the IOException below.
        file.getParentFile().mkdirs();
        // Closing flushes the text, so a failure while closing also lands in the catch and returns
        // false.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            out.write(text);
            return true;
        } catch (IOException e) {
            Log.e("FileUtils", "Cannot write " + path, e);
            return false;
        }
    }

    /**
     * Unpacks every entry of the zip file into the folder.
     */
    public static void unzip(String zip, String folder) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may arrive without their folder entry coming first, so each file makes
                // its own parent folders.
                target.getParentFile().mkdirs();
                // Existing files are overwritten; one failing entry ends the whole unpack and
                // keeps the entries already written.
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        } catch (IOException e) {
            Log.e("FileUtils", "Cannot unzip " + zip, e);
        }
    }
}
