/*
 * Makes saved videos visible to other apps through MediaStore. addVideo chooses the route by
 * Android version: on API 29 it inserts a MediaStore row itself, and on every other version it
 * asks MediaScannerConnection to scan the file. One instance is shared through
 * Companion.getInstance, built with the first Application passed in and dropped again by
 * clearInstance.
 */
package com.elvolio.savevideofb.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MediaStoreHelper {

    private static MediaStoreHelper instance;
    public static final Companion Companion = new Companion(null);
    private final Application application;
    private final Uri videoUri;

    public MediaStoreHelper(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        // Q and later name the "external" volume explicitly; older versions use the fixed external
        // content Uri.
        this.videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external") : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    public static final MediaStoreHelper getInstance() {
        return instance;
    }

    public static final void setInstance(MediaStoreHelper mediaStoreHelper) {
        instance = mediaStoreHelper;
    }

    private final void scanWithMediaScanner(String str) {
        // Scanning runs asynchronously, so this method returns before the file is indexed.
        MediaScannerConnection.scanFile(this.application, new String[]{str}, new String[]{"video/*"}, (path, uri) -> onScanCompleted(path, uri));
    }

    // The scan result is not used.
    private static final void onScanCompleted(String path, Uri uri) {
    }

    /**
     * Inserts the row with is_pending set to 1, then updates it to 0, so the item becomes visible
     * only after the second step. If insert returns null, nothing more happens. date_added is in
     * seconds, hence the division by 1000, and the file is listed under Movies.
     */
    private final void insertVideoIntoMediaStore(String str) {
        ContentValues values = new ContentValues();
        values.put("_display_name", ShareUtils.INSTANCE.getFileName(str));
        values.put("relative_path", "Movies");
        values.put("mime_type", "video/mp4");
        values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
        values.put("is_pending", (Integer) 1);
        values.put("_data", str);
        ContentResolver contentResolver = this.application.getContentResolver();
        Uri insert = contentResolver.insert(this.videoUri, values);
        if (insert != null) {
            values.clear();
            values.put("is_pending", (Integer) 0);
            contentResolver.update(insert, values, null, null);
        }
    }

    public final void addVideo(String str) {
        Intrinsics.checkNotNullParameter(str, "filename");
        // MediaProvider takes a file's _data on Q only; later versions refuse it, the scanner still works
        if (Build.VERSION.SDK_INT == 29) {
            insertVideoIntoMediaStore(str);
        } else {
            scanWithMediaScanner(str);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Runs under the Companion's lock, so only one helper is built; the Application passed on
         * later calls is ignored until clearInstance runs.
         */
        public final MediaStoreHelper getInstance(Application application) {
            Intrinsics.checkNotNullParameter(application, "application");
            synchronized (this) {
                if (MediaStoreHelper.getInstance() == null) {
                    Companion companionRef = MediaStoreHelper.Companion;
                    MediaStoreHelper.setInstance(new MediaStoreHelper(application));
                }
                Unit unit = Unit.INSTANCE;
            }
            return MediaStoreHelper.getInstance();
        }

        /**
         * The next getInstance call then builds a new helper.
         */
        public final void clearInstance() {
            MediaStoreHelper.setInstance(null);
        }
    }
}
