/*
 * Static paths filled in by ReadingJoyApp.onCreate; every field stays null until that has run.
 */
package cn.velvinor.app;

/**
 * Folders and page addresses that ReadingJoyApp sets at start.
 */
public class AppConfig {
    /** The app's data folder, ending in "/". */
    public static String dataDir;
    /** File URLs of the cached book-index pages. */
    public static String recommendIndexUrl;
    public static String recommend2Url;
    public static String recommend3Url;
}
