/*
 * Drives the download list: each action writes a change to the VideoRepository on the io
 * scheduler, and its completion, delivered on the main thread, restarts DownloadFileServices so
 * the service picks up the new state. startDownload builds the target path, inserts a MyFile row
 * with state 4 and publishes the path on pathLiveData, which observers read through
 * getFileLiveData. Rename, delete and refresh follow the same route and some add a toast or a
 * media step; cancelDownload sends the service an intent directly. Completion handlers are static
 * helpers that take the ViewModel explicitly, and all subscriptions are held in the base class's
 * CompositeDisposable.
 */
package com.elvolio.savevideofb.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.database.repository.VideoRepository;
import com.elvolio.savevideofb.model.MyFile;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.util.DateFormatter;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.util.MediaStoreHelper;
import com.elvolio.savevideofb.view.customview.CustomToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class DownloadViewModel extends BaseViewModel {
    private final VideoRepository repository;
    private final MutableLiveData<String> pathLiveData;
    /**
     * Lazily resolves to pathLiveData itself, handed out as read-only LiveData.
     */
    private final Lazy fileLiveData;
    public static final DownloadViewModel.Companion Companion = new DownloadViewModel.Companion();

    /**
     * Runs after the row is removed from the repository: shows a toast, deletes the file on disk,
     * scans the path, restarts the service and finally posts "delete_file_complete" on the message
     * source.
     */
    private static final void onDeleteFileComplete(final DownloadViewModel this$0, final String path, final CompositeDisposable disposable) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(disposable, "disposable");
        CustomToast.Companion toast = CustomToast.Companion;
        Application application = this$0.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
        String message = this$0.getApplication().getString(R.string.delete_file_success);
        Intrinsics.checkNotNullExpressionValue(message, "getApplication<Application>().getString(R.string.delete_file_success)");
        toast.makeText(application, message).show();
        // The file is deleted only after the database delete succeeds, so on a failed delete the
        // file stays on disk.
        FileUtils.Companion.deleteFile(path);
        // The scan runs after deletion so the media index sees that the file is gone.
        this$0.deleteFileLocal(path);
        this$0.startDownloadService();
        disposable.remove(disposable);
        this$0.getMessageSource().setValue("delete_file_complete");
    }

    /**
     * Publishes the new file's path, then lets the service handle the row inserted with state 4.
     */
    private static final void onDownloadComplete(DownloadViewModel this$0, final String pathFile) {
        this$0.pathLiveData.setValue(pathFile);
        this$0.startDownloadService();
    }

    private static void onRefreshComplete(DownloadViewModel this$0, CompositeDisposable disposable) {
        this$0.startDownloadService();
        disposable.remove(disposable);
    }

    private static void onMoveComplete(DownloadViewModel this$0, CompositeDisposable disposable) {
        this$0.startDownloadService();
        disposable.remove(disposable);
    }

    /**
     * Called after the repository rename; path is the new path, so it is the new name that goes to
     * the media store.
     */
    private static void onRenameComplete(DownloadViewModel this$0, String path, CompositeDisposable disposable) {
        CustomToast.Companion toast = CustomToast.Companion;
        Application application = this$0.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
        String message = this$0.getApplication().getString(R.string.rename_success);
        Intrinsics.checkNotNullExpressionValue(message, "getApplication<Application>().getString(R.string.rename_success)");
        toast.makeText(application, message).show();
        this$0.addToMediaStore(path);
        this$0.startDownloadService();
        disposable.remove(disposable);
    }

    /**
     * From API 26 a service started while the app may be in the background must use
     * startForegroundService, and it then has to call startForeground shortly after starting or
     * the system stops the app.
     */
    private final void startDownloadService() {
        Intent i = new Intent(this.getApplication(), DownloadFileServices.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getApplication().startForegroundService(i);
        } else {
            this.getApplication().startService(i);
        }
    }

    /**
     * The returned LiveData comes from the repository and updates whenever the row for this path
     * changes.
     */
    public final LiveData<MyFile> getFileInfo(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.repository.observeFileByPath(path);
    }

    /**
     * path is the new location and pathOld the current one; note the repository takes them in the
     * reverse order.
     */
    public final void renameFile(String path, String pathOld) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(pathOld, "pathOld");
        DownloadViewModel viewModel = this;
        CompositeDisposable disposable = this.getDisposables();
        disposable.add(this.repository.renameFile(pathOld, path).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    viewModel.onRenameComplete(viewModel, path, disposable);
                }));
    }

    /**
     * Only asks FileUtils to scan the path with the application context; it does not delete
     * anything itself.
     */
    public final void deleteFileLocal(final String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        FileUtils.Companion fileUtils = FileUtils.Companion;
        Application application = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
        fileUtils.scanMediaFile(application, path);
    }

    /**
     * Puts the row back to state 4, the same value startDownload inserts new rows with, then
     * restarts the service on completion.
     */
    public final void refreshById(long id) {
        DownloadViewModel viewModel = this;
        CompositeDisposable disposable = this.getDisposables();

        disposable.add(this.repository.updateStateById(id, 4).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    viewModel.onRefreshComplete(viewModel, disposable);
                }));

    }

    /**
     * Same as refreshById but matches the row by path; completion goes through onMoveComplete.
     */
    public final void refreshByPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        DownloadViewModel viewModel = this;
        CompositeDisposable disposable = this.getDisposables();

        disposable.add(this.repository.updateStateByPath(path, 4).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    viewModel.onMoveComplete(viewModel, disposable);
                }));


    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Runs after the base class has disposed the subscriptions, so no pending rename can reach
        // the helper after it is cleared.
        MediaStoreHelper.Companion.clearInstance();
    }

    /**
     * No repository change here; the service receives "cancel" true and the path as extras and
     * handles the cancel itself.
     */
    public final void cancelDownload(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intent intent = new Intent(this.getApplication(), DownloadFileServices.class);
        intent.putExtra("cancel", true);
        intent.putExtra("path", path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getApplication().startForegroundService(intent);
        } else {
            this.getApplication().startService(intent);
        }

    }

    /**
     * The repository row is deleted first; the file on disk is removed only in the completion
     * handler.
     */
    public final void deleteFile(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        DownloadViewModel viewModel = this;
        CompositeDisposable disposable = this.getDisposables();
        disposable.add(this.repository.deleteByPath(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            viewModel.onDeleteFileComplete(viewModel, path, disposable);
        }));


    }

    public final LiveData<String> getFileLiveData() {
        return (LiveData) this.fileLiveData.getValue();
    }

    public final void startDownload(String urlVideo, String nameFile, String type) {
        Intrinsics.checkNotNullParameter(urlVideo, "urlVideo");
        Intrinsics.checkNotNullParameter(nameFile, "nameFile");
        Intrinsics.checkNotNullParameter(type, "type");
        // Before API 23 the permission is granted at install, so the check runs only on 23 and up;
        // when denied a toast is shown and nothing is inserted or started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.getApplication().getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            CustomToast.Companion toast = CustomToast.Companion;
            Application application = this.getApplication();
            Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
            toast.makeText(application, "Permission deny!").show();
        } else {
            String pathDir = null;
            // The match is exact and case-sensitive, so only "mp4" saves to the base folder; any
            // other value, e.g. "mp3" or "MP4", goes to the Audio subfolder.
            if (Intrinsics.areEqual(type, "mp4")) {

                String saveDir = FileUtils.Companion.resolveSaveDir(this.getApplication());


                // A null save dir becomes "", giving a relative empty path for mp4 and "/Audio"
                // for other types.
                if (saveDir == null) {
                    saveDir = "";
                }
                pathDir = saveDir;
            } else {

                String saveDir = FileUtils.Companion.resolveSaveDir(this.getApplication());

                if (saveDir == null) {
                    saveDir = "";
                }
                pathDir = Intrinsics.stringPlus(saveDir, "/Audio");
            }

            // Creating the folder first means the service can write the file straight away.
            File pathFolder = new File(pathDir);
            if (!pathFolder.exists()) {
                pathFolder.mkdirs();
            }

            // E.g. save dir /sdcard/Videos, name clip.mp3 and type mp3 give
            // /sdcard/Videos/Audio/clip.mp3.
            String pathFile = pathFolder.getAbsolutePath() + "/" + nameFile;
            DownloadViewModel viewModel = this;
            CompositeDisposable disposable = this.getDisposables();
            // Current time in milliseconds, formatted by DateFormatter; a null result is stored as
            // "".
            String createdDate = DateFormatter.Companion.formatDate(Calendar.getInstance().getTime().getTime());
            // Id 0 leaves the key to the repository; the boolean flags whether the type is mp4 and
            // 4 is the initial state the service later picks up.
            disposable.add(this.repository.insert(new MyFile(0L, pathFile, urlVideo, "", Intrinsics.areEqual(type, "mp4"), 4, "", createdDate == null ? "" : createdDate, 0))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        viewModel.onDownloadComplete(viewModel, pathFile);
                    }));
        }

    }

    private void addToMediaStore(String path) {
        // ignoreCase is false, so only a lowercase ".mp3" suffix is skipped; "clip.MP3" would
        // still be added.
        if (StringsKt.endsWith(path, ".mp3", false)) {
            return;
        }
        MediaStoreHelper.Companion helperCompanion = MediaStoreHelper.Companion;
        Application application = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication()");
        // getInstance may return null, in which case the file is not added.
        MediaStoreHelper mediaStorehelper = helperCompanion.getInstance(application);
        if (mediaStorehelper != null) {
            mediaStorehelper.addVideo(path);
        }
    }

    public DownloadViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(savedStateHandle, "savedStateHandle");

        VideoRepository.Companion repositoryCompanion = VideoRepository.Companion;
        Application app = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(app, "getApplication()");
        // The repository is obtained through its companion's getInstance, using the application
        // context rather than an activity.
        this.repository = repositoryCompanion.getInstance(app);

        this.pathLiveData = new MutableLiveData<>();

        final class FileLiveDataLazy extends Lambda<MutableLiveData<String>> implements Function0<MutableLiveData<String>> {
            FileLiveDataLazy() {
                super(0);
            }

            @Override
            public final MutableLiveData<String> invoke() {
                return DownloadViewModel.getPathSource(DownloadViewModel.this);
            }
        }

        // The lambda runs on first access of getFileLiveData and its result is cached from then
        // on.
        this.fileLiveData = LazyKt.lazy(new FileLiveDataLazy());
    }

    /**
     * Static accessor so the lazy's local class can read the private field.
     */
    public static final MutableLiveData<String> getPathSource(DownloadViewModel downloadViewModel) {
        return downloadViewModel.pathLiveData;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
