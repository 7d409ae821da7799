/*
 * File helpers for saved media. They find or create the save folder; check, rename and delete
 * files; read a video's duration; name new downloads; and hand files to a player, a viewer app or
 * the media scanner. The two folder paths live in static fields, so once filled, later calls
 * return the cached value without touching the disk. resolveSaveDir falls back to ensureRootDir's
 * app-private folder when the external folder cannot be made. The other helpers keep no state.
 */
package com.elvolio.savevideofb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;

import com.elvolio.savevideofb.view.activity.VideoPlayerActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class FileUtils {

    public static final Companion Companion = new Companion(null);
    private static String rootPath;
    /**
     * Cached result of resolveSaveDir. It stays null until a folder is found, so a failed lookup
     * is retried on the next call.
     */
    private static String savePath;
    private static final String TAG = "FileUtils";

    public static final class Companion {

        private Companion() {
        }

        @SuppressLint({"SetWorldWritable", "SetWorldReadable"})
        private final String ensureRootDir(Context context, boolean z) {
            if (context == null || FileUtils.getRootPath() != null) {
                return FileUtils.getRootPath();
            }
            String stringBuilder = context.getFilesDir().toString() +
                    "/Save FB";
            File file = new File(stringBuilder);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e(FileUtils.getTAG(), "Create package dir of VoiceChanger failed!");
                    return null;
                } else if (z) {
                    if (file.setExecutable(true, false)) {
                        String tag2 = FileUtils.getTAG();
                    }
                    if (file.setReadable(true, false)) {
                        String tag3 = FileUtils.getTAG();
                    }
                    if (file.setWritable(true, false)) {
                        String tag4 = FileUtils.getTAG();
                    }
                }
            }
            FileUtils.setRootPath(stringBuilder);
            return FileUtils.getRootPath();
        }

        public final boolean fileExists(String str) {
            Intrinsics.checkNotNullParameter(str, "path");
            return new File(str).exists();
        }

        /**
         * True if any one of the listed characters appears anywhere: "clip:1" gives true and "clip
         * 1" gives false.
         */
        public final boolean hasInvalidChars(String str) {
            Intrinsics.checkNotNullParameter(str, "path");
            return Pattern.compile("[/<>*|¿¡:?$]").matcher(str).find();
        }

        /**
         * A missing file or a failed delete is ignored, and the caller gets no result.
         */
        public final void deleteFile(String str) {
            Intrinsics.checkNotNullParameter(str, "path");
            File file = new File(str);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception unused) {
                }
            }
        }

        /**
         * The duration metadata is in milliseconds and is cut to whole seconds before formatting:
         * 125400 becomes 125, shown as two minutes five seconds. Missing metadata gives 0 seconds.
         * Any failure, such as an unreadable source, gives an empty string. The retriever is
         * released in every case.
         */
        public final String getVideoDuration(Context context, String str) {
            String str2 = "";
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "path");
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(context, Uri.parse(str));
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                str2 = DateUtils.formatElapsedTime((duration == null ? 0L : Long.parseLong(duration)) / 1000L);
                Intrinsics.checkNotNullExpressionValue(str2, "formatElapsedTime((mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L) / 1000)");
            } catch (Exception e) {
                str2 = "";
            }
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
            return str2;
        }

        /**
         * The path goes into a Bundle under "path", and that Bundle goes under "bundle_app", so
         * the player must unpack both keys.
         */
        public final void openVideoPlayer(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "path");
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", str);
            intent.putExtra("bundle_app", bundle);
            context.startActivity(intent);
        }

        public final void openWithViewer(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "url");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(str), "video/*");
            context.startActivity(intent);
        }

        /**
         * A non-empty custom root from AppPreferences wins and is used without creating it.
         * Otherwise the folder is Save FB under external storage. If that folder is missing and
         * mkdirs fails, ensureRootDir's app-private folder is used instead. The result is cached.
         */
        public final String resolveSaveDir(Context context) {
            if (FileUtils.getSavePath() == null) {
                if (AppPreferences.Companion.getRootPath().length() == 0) {
                    FileUtils.setSavePath(Environment.getExternalStorageDirectory().toString() + File.separator + "Save FB");
                    File file = new File(FileUtils.getSavePath() == null ? "" : FileUtils.getSavePath());
                    if (!file.exists() && !file.mkdirs()) {
                        FileUtils.setSavePath(ensureRootDir(context, true));
                    }
                } else {
                    FileUtils.setSavePath(AppPreferences.Companion.getRootPath());
                }
            }
            return FileUtils.getSavePath();
        }

        /**
         * Gives "Video FB_" or "Audio FB_" plus the current time as yyyyMMdd_HHmmss; Locale.US
         * keeps the digits ASCII. Two calls within one second give the same name.
         */
        public final String generateFileName(boolean z) {
            StringBuilder sb = new StringBuilder();
            sb.append(z ? "Video" : "Audio");
            sb.append(" FB_");
            sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
            return sb.toString();
        }

        /**
         * Keeps the parent folder and sets the extension from z: ("/d/a.tmp", "clip", true) gives
         * "/d/clip.mp4". Returns an empty string if the source is missing or the target name is
         * already taken.
         */
        public final String renameMediaFile(String str, String str2, boolean z) {
            Intrinsics.checkNotNullParameter(str, "path");
            Intrinsics.checkNotNullParameter(str2, "nameFileTo");
            String str3 = z ? "mp4" : "mp3";
            File file = new File(str);
            if (file.exists()) {
                File fileTo = new File(file.getParent(), str2 + "." + str3);
                // a rename the file system refuses gives no new path
                if (!fileTo.exists() && file.renameTo(fileTo)) {
                    str2 = fileTo.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(str2, "fileTo.absolutePath");
                    return str2;
                }
            }
            return "";
        }

        /**
         * The suffix check is case-sensitive, so names ending in .MP4, and audio files, are not
         * scanned.
         */
        public final void scanMediaFile(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "filePath");
            if (kotlin.text.StringsKt.endsWith(str, ".mp4", false)) {
                MediaScannerConnection.scanFile(context, new String[]{str}, null, null);
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final String getRootPath() {
        return rootPath;
    }

    public static final String getSavePath() {
        return savePath;
    }

    public static final String getTAG() {
        return TAG;
    }

    public static final void setRootPath(String str) {
        rootPath = str;
    }

    public static final void setSavePath(String str) {
        savePath = str;
    }
}
