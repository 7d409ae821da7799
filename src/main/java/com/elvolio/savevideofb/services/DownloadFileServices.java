/*
 * Runs downloads one at a time as a foreground service, using VideoRepository rows as the queue.
 * onStartCommand handles three kinds of request: a cancel with a file path, a retry with a path,
 * or anything else, which starts processQueue. Events from DownloadController's state stream reach
 * onDownloadEvent, which writes percent, size and duration or a failed state to the repository and
 * updates notifications. After completion, failure, deletion or a retry it calls processQueue
 * again to move on. Repository subscriptions go into one CompositeDisposable, which onDestroy
 * disposes after stopping the cancel timer.
 */
package com.elvolio.savevideofb.services;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.model.action.BusDownLoadFile;
import com.elvolio.savevideofb.database.repository.VideoRepository;
import com.elvolio.savevideofb.download.controller.DownloadController;
import com.elvolio.savevideofb.fetch.download.FileDownloader;
import com.elvolio.savevideofb.executor.AppExecutors;
import com.elvolio.savevideofb.model.MyFile;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.util.MediaStoreHelper;
import com.elvolio.savevideofb.util.NotificationHelper;
import com.elvolio.savevideofb.util.ShareUtils;
import com.elvolio.savevideofb.view.customview.CustomToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public final class DownloadFileServices extends Service {
    /**
     * Pending delayed deletion for a cancel request; null until the first cancel, and replaced by
     * each new one.
     */
    private CountDownTimer timeCancelDownload;
    /**
     * Collects the repository subscriptions and is also handed to DownloadController; disposing it
     * in onDestroy ends the subscriptions added to it.
     */
    private final CompositeDisposable compositeDisposable;
    private final DownloadController downloadManager;
    /**
     * Set in onCreate. The entry points check it for null and skip their database step when it is
     * missing; onQueueLoaded and onNextQueuedLoaded rely on processQueue having checked it.
     */
    private VideoRepository myFileRepository;
    private final String tag;

    private static final void onProgressSaved(DownloadFileServices downloadFileServices, int percent, CompositeDisposable compositeDisposable) {
        NotificationHelper.Companion companion = NotificationHelper.Companion;
        Context applicationContext = downloadFileServices.getApplicationContext();
        String format = downloadFileServices.getString(R.string.downloading_percent);
        // Passes "%" as a second argument so the resource text can print a percent sign through a
        // format specifier; for percent 42 the arguments are 42 and "%".
        String text = String.format(format, Arrays.copyOf(new Object[]{Integer.valueOf(percent), "%"}, 2));
        String title = downloadFileServices.getString(R.string.app_name);
        // Reuses the foreground id from onCreate, so each progress update replaces the same
        // notification instead of adding another.
        downloadFileServices.startForeground(88773495, companion.createFileNotification(applicationContext, text, "", title, false));
        compositeDisposable.remove(compositeDisposable);
    }

    private static final void onDownloadSaved(DownloadFileServices downloadFileServices, CompositeDisposable compositeDisposable) {
        CustomToast.Companion toast = CustomToast.Companion;
        Application application = downloadFileServices.getApplication();
        String message = downloadFileServices.getApplication().getString(R.string.download_complete);
        toast.makeText(application, message).show();
        NotificationHelper.Companion notificationHelper = NotificationHelper.Companion;
        Context applicationContext = downloadFileServices.getApplicationContext();
        String text = downloadFileServices.getString(R.string.download_complete);
        String title = downloadFileServices.getString(R.string.app_name);
        notificationHelper.notifyFile(applicationContext, text, "", title);
        // The finished download frees the downloader, so the next file is looked for.
        downloadFileServices.processQueue();
        compositeDisposable.remove(compositeDisposable);
    }

    private static final void onFailedStateSaved(CompositeDisposable compositeDisposable, BusDownLoadFile busDownLoadFile, DownloadFileServices downloadFileServices) {
        compositeDisposable.remove(compositeDisposable);
        NotificationHelper.Companion notificationHelper = NotificationHelper.Companion;
        Context applicationContext = downloadFileServices.getApplicationContext();
        // The message is the error text and the tap-to-retry text joined by a period, and the
        // notification carries the failed file's path.
        String text = downloadFileServices.getString(R.string.download_error) + "." + downloadFileServices.getString(R.string.tap_to_retry);
        String title = downloadFileServices.getString(R.string.app_name);
        notificationHelper.resetRetryNotification(applicationContext, text, "", title, busDownLoadFile.getPathCurrent());
        downloadFileServices.processQueue();
    }

    /**
     * A failed state write is only dropped: no notification is posted and the queue is not
     * advanced.
     */
    private static final void onFailedStateError(CompositeDisposable compositeDisposable, Throwable error) {
        compositeDisposable.remove(compositeDisposable);
    }

    private static final void onRetryStateSaved(CompositeDisposable compositeDisposable, DownloadFileServices downloadFileServices) {
        compositeDisposable.remove(compositeDisposable);
        // The state write for the retried path has completed before processQueue decides what to
        // start.
        downloadFileServices.processQueue();
    }

    // Deletes the partly downloaded file once the cancel delay has passed.
    private final void startCancelTimer(String path) {
        // Drops any earlier pending deletion, so only the latest cancel request's path is deleted
        // by a timer; an earlier path then relies on its cancel_success event.
        cancelTimer();
        // 2000 ms in total with a 1000 ms tick; only onFinish does anything, so this is a plain
        // two-second delay before deletion.
        CountDownTimer timer = new CountDownTimer(2000L, 1000L) {
            @Override
            public void onFinish() {
                deleteFileOnCancel(path);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        this.timeCancelDownload = timer;
        timer.start();
    }

    private final void deleteFileOnCancel(String path) {
        deleteDownloadedFile(path);
    }

    private final void cancelTimer() {
        CountDownTimer timer = this.timeCancelDownload;
        if (timer != null) {
            timer.cancel();
        }
    }

    private final void deleteDownloadedFile(String path) {
        FileUtils.Companion companion = FileUtils.Companion;
        companion.deleteFile(path);
        Application application = getApplication();
        companion.scanMediaFile(application, path);
        // Without a repository the file is removed from disk only: no row is deleted and
        // onDeleteCompleted never runs, so the queue is not advanced from here.
        VideoRepository videoRepository = this.myFileRepository;
        if (videoRepository != null) {
            CompositeDisposable disposables = this.compositeDisposable;
            disposables.add(videoRepository.deleteByPath(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> onDeleteCompleted(this, disposables)));
        }
    }

    private static final void onDeleteCompleted(DownloadFileServices downloadFileServices, CompositeDisposable compositeDisposable) {
        CustomToast.Companion toast = CustomToast.Companion;
        Application application = downloadFileServices.getApplication();
        String message = downloadFileServices.getApplication().getString(R.string.stop_download_success);
        toast.makeText(application, message).show();
        NotificationHelper.Companion notificationHelper = NotificationHelper.Companion;
        Context applicationContext = downloadFileServices.getApplicationContext();
        notificationHelper.cancelAll(applicationContext);
        downloadFileServices.processQueue();
        compositeDisposable.remove(compositeDisposable);
    }

    private final void startDownload(String url, String fileName, String extension) {
        // On API 23 and above the runtime storage permission is required; without it nothing is
        // downloaded and the queue stays where it is. The toast is posted to the main thread
        // because this method can be reached from an io-scheduler callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplication().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            AppExecutors.getInstance().getMainThreadExecutor().execute(() -> showPermissionDenied(this));
            return;
        }
        String directory = "";
        // Only the extension "mp4" saves straight into the save directory; any other value goes
        // into its "/Audio" subfolder. If resolveSaveDir returns null the base stays empty.
        if ("mp4".equals(extension)) {
            String saveDir = FileUtils.Companion.resolveSaveDir(getApplication());
            if (saveDir != null) {
                directory = saveDir;
            }
        } else {
            String saveDir = FileUtils.Companion.resolveSaveDir(getApplication());
            if (saveDir != null) {
                directory = saveDir;
            }
            directory = Intrinsics.stringPlus(directory, "/Audio");
        }
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdirs();
        }
        NotificationHelper.Companion companion = NotificationHelper.Companion;
        Application application = getApplication();
        companion.cancelAll(application);
        // The target is the folder's absolute path, "/" and the file name: a folder ending in
        // "/Audio" and the name "a.mp3" give ".../Audio/a.mp3".
        this.downloadManager.startDownload(url, file.getAbsolutePath() + "/" + fileName);
    }

    private static final void showPermissionDenied(DownloadFileServices downloadFileServices) {
        CustomToast.Companion toast = CustomToast.Companion;
        Application application = downloadFileServices.getApplication();
        toast.makeText(application, "Permission deny!").show();
    }

    /**
     * Loads the rows reported as downloading on the io scheduler and hands them to onQueueLoaded;
     * if that load fails the service stops itself. Does nothing when the repository is missing.
     */
    private final void processQueue() {
        CompositeDisposable disposables = this.compositeDisposable;
        VideoRepository videoRepository = this.myFileRepository;
        if (videoRepository != null) {
            disposables.add(videoRepository.loadDownloadingFiles().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(list -> onQueueLoaded(this, disposables, list), error -> onQueueLoadError(this, error)));
        }
    }

    private static final void onQueueLoaded(DownloadFileServices downloadFileServices, CompositeDisposable compositeDisposable, List<MyFile> list) {
        // Three cases. If rows are listed as downloading but no download is running, the first row
        // is started. If a download is running, nothing happens. If no rows are listed and nothing
        // is running, the next queued row is fetched.
        if (!list.isEmpty() && !FileDownloader.Companion.isDownloadingNow()) {
            MyFile myFile = list.get(0);
            // Any path containing "mp4" anywhere counts as video: "a.mp4" gives mp4, while "a.m4a"
            // or "a.mp3" give mp3.
            String extension = !myFile.getPath().contains("mp4") ? "mp3" : "mp4";
            downloadFileServices.startDownload(myFile.getUrl(), ShareUtils.INSTANCE.getFileName(myFile.getPath()), extension);
            compositeDisposable.remove(compositeDisposable);
            return;
        }
        if (FileDownloader.Companion.isDownloadingNow()) {
            return;
        }
        VideoRepository videoRepository = downloadFileServices.myFileRepository;
        // This callback itself runs on the io scheduler, but the next queued row is delivered on
        // the main thread.
        compositeDisposable.add(videoRepository.loadNextQueuedFile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(queuedFiles -> onNextQueuedLoaded(compositeDisposable, downloadFileServices, queuedFiles)));
    }

    private static final void onNextQueuedLoaded(CompositeDisposable compositeDisposable, DownloadFileServices downloadFileServices, List<MyFile> list) {
        if (list != null && !list.isEmpty()) {
            MyFile myFile = list.get(0);
            VideoRepository videoRepository = downloadFileServices.myFileRepository;
            // State 2 is written first, and the download starts only in onFileStateUpdated once
            // that write completes.
            compositeDisposable.add(videoRepository.updateStateById(myFile.getId(), 2).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(() -> onFileStateUpdated(myFile, downloadFileServices, compositeDisposable)));
        } else {
            // A null or empty result means no work is left, so the service stops.
            downloadFileServices.stopSelf();
        }
        compositeDisposable.remove(compositeDisposable);
    }

    private static final void onFileStateUpdated(MyFile myFile, DownloadFileServices downloadFileServices, CompositeDisposable compositeDisposable) {
        String extension = !myFile.getPath().contains("mp4") ? "mp3" : "mp4";
        downloadFileServices.startDownload(myFile.getUrl(), ShareUtils.INSTANCE.getFileName(myFile.getPath()), extension);
        compositeDisposable.remove(compositeDisposable);
    }

    private static final void onQueueLoadError(DownloadFileServices downloadFileServices, Throwable error) {
        downloadFileServices.stopSelf();
    }

    private final void addToMediaStore(String path) {
        // Paths containing ".mp3" are skipped, so only other files are added as videos; a null
        // helper skips the step as well.
        if (path.contains(".mp3")) {
            return;
        }
        MediaStoreHelper.Companion companion = MediaStoreHelper.Companion;
        Application application = getApplication();
        MediaStoreHelper mediaStoreHelper = companion.getInstance(application);
        if (mediaStoreHelper != null) {
            mediaStoreHelper.addVideo(path);
        }
    }

    /**
     * Handles one state event from the downloader; only the four status strings below are acted
     * on. The failed and downloaded branches break out so that their subscription is added after
     * the switch, and without a repository each branch returns without writing anything.
     */
    private static final void onDownloadEvent(DownloadFileServices downloadFileServices, BusDownLoadFile busDownLoadFile) {
        String status = busDownLoadFile.getStatus();
        CompositeDisposable disposables;
        Disposable disposable;
        switch (status) {
            case "cancel_success":
                // deleted here: the cancel timer has nothing left to do
                downloadFileServices.cancelTimer();
                downloadFileServices.deleteFileOnCancel(busDownLoadFile.getPathCurrent());
                return;
            case "downloading": {
                // Clamps the value to 0..100, so 130 becomes 100 and -5 becomes 0 before it is
                // stored and shown.
                int percent = Math.max(Math.min(busDownLoadFile.getPercent(), 100), 0);
                CompositeDisposable progressDisposables = downloadFileServices.compositeDisposable;
                VideoRepository videoRepository = downloadFileServices.myFileRepository;
                if (videoRepository != null) {
                    progressDisposables.add(videoRepository.updatePercent(busDownLoadFile.getPathCurrent(), percent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> onProgressSaved(downloadFileServices, percent, progressDisposables)));
                }
                return;
            }
            case "download_failed": {
                disposables = downloadFileServices.compositeDisposable;
                VideoRepository videoRepository = downloadFileServices.myFileRepository;
                if (videoRepository != null) {
                    CompositeDisposable failedDisposables = disposables;
                    // State 1 is written for the failed path; the retry notification and the queue
                    // advance come only after that write succeeds.
                    disposable = videoRepository.updateStateByPath(busDownLoadFile.getPathCurrent(), 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> onFailedStateSaved(failedDisposables, busDownLoadFile, downloadFileServices), error -> onFailedStateError(failedDisposables, error));
                    break;
                }
                return;
            }
            case "downloaded": {
                // Runs before the repository check, so the media store receives the file even when
                // no repository is set.
                downloadFileServices.addToMediaStore(busDownLoadFile.getPathCurrent());
                disposables = downloadFileServices.compositeDisposable;
                VideoRepository videoRepository = downloadFileServices.myFileRepository;
                if (videoRepository != null) {
                    String path = busDownLoadFile.getPathCurrent();
                    // Converts bytes to megabytes with at most two decimals: 5767168 / 1048576 =
                    // 5.5 gives "5.5", and 1048576 bytes gives "1".
                    String size = new DecimalFormat("##.##").format(Float.valueOf(busDownLoadFile.getTotalLength() / 1048576.0f));
                    FileUtils.Companion fileUtils = FileUtils.Companion;
                    Application application = downloadFileServices.getApplication();
                    CompositeDisposable downloadedDisposables = disposables;
                    disposable = videoRepository.saveFileDetails(path, size, fileUtils.getVideoDuration(application, busDownLoadFile.getPathCurrent())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> onDownloadSaved(downloadFileServices, downloadedDisposables));
                    break;
                }
                return;
            }
            default:
                return;
        }
        disposables.add(disposable);
    }

    public DownloadFileServices() {
        this.tag = "DownloadFileServices";
        this.compositeDisposable = new CompositeDisposable();
        // The controller shares the service's CompositeDisposable.
        this.downloadManager = new DownloadController(this.compositeDisposable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.Companion companion = NotificationHelper.Companion;
        Context applicationContext = getApplicationContext();
        String text = getString(R.string.downloading);
        String title = getString(R.string.app_name);
        // Goes to the foreground straight away with a generic downloading notification; the same
        // id is later updated with the percent.
        startForeground(88773495, companion.createFileNotification(applicationContext, text, "", title, false));
        VideoRepository.Companion repositoryCompanion = VideoRepository.Companion;
        Application application = getApplication();
        this.myFileRepository = repositoryCompanion.getInstance(application);
        // Every downloader state event is routed to onDownloadEvent; the repository is assigned
        // just before, so these events can write to it.
        this.downloadManager.getDownloadState().subscribe(busDownLoadFile -> onDownloadEvent(this, busDownLoadFile));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending delayed deletion so that it cannot fire after the service is gone.
        cancelTimer();
        this.compositeDisposable.dispose();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requests are told apart by boolean extras, with cancel checked before retry; a null
        // intent or one with neither flag processes the queue. A missing path extra becomes "".
        if (intent != null && intent.getBooleanExtra("cancel", false)) {
            String stringExtra = intent.getStringExtra("path");
            // the timer first, so that the download's cancel_success can stop it
            startCancelTimer(stringExtra == null ? "" : stringExtra);
            this.downloadManager.cancelDownload(stringExtra == null ? "" : stringExtra);
        } else if (intent != null && intent.getBooleanExtra("retry", false)) {
            CompositeDisposable disposables = this.compositeDisposable;
            if (this.myFileRepository != null) {
                String pathExtra = intent.getStringExtra("path");
                String path = pathExtra == null ? "" : pathExtra;
                VideoRepository videoRepository = this.myFileRepository;
                // State 4 is written for the path, and then onRetryStateSaved runs processQueue.
                disposables.add(videoRepository.updateStateByPath(path, 4).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> onRetryStateSaved(disposables, this)));
            }
        } else {
            processQueue();
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // another start request arrives.
        return START_NOT_STICKY;
    }
}
