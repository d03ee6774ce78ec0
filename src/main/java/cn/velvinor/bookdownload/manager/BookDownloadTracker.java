/*
 * One process-wide set of download ids, shared through a static field.
 */
package cn.velvinor.bookdownload.manager;

import java.util.HashSet;
import java.util.Set;

public class BookDownloadTracker {
    /** Ids of the downloads under way. */
    public static final Set<Long> downloadIds = new HashSet<Long>();
}
