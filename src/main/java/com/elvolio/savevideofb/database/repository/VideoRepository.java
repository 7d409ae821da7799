/*
 * Gives the rest of the app one shared entry point to stored MyFile records, passing each call
 * straight to the MyFileDao taken from UserDataRoomDB when the repository is built.
 * Companion.getInstance creates one instance on first use and keeps it in a static field. Reads
 * come back as LiveData (a paged list, or one file by path) or as RxJava Maybe lists. Writes
 * return the DAO's Completable unchanged. Apart from null checks on arguments, no method adds
 * logic of its own, and most calls identify a record by its file path.
 */
package com.elvolio.savevideofb.database.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.elvolio.savevideofb.database.MyFileDao;
import com.elvolio.savevideofb.database.UserDataRoomDB;
import com.elvolio.savevideofb.model.MyFile;
import com.elvolio.savevideofb.util.ShareUtils;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VideoRepository {

    /**
     * The one shared repository. Companion.getInstance writes it through setInstance and reads it
     * through getInstance; it stays null until the first Companion.getInstance call.
     */
    private static VideoRepository instance;
    public static final Companion Companion = new Companion(null);
    private MyFileDao dao;

    /**
     * Fetches the DAO once from the application's UserDataRoomDB; every method below works through
     * this same DAO.
     */
    private VideoRepository(Application application) {
        this.dao = UserDataRoomDB.getInstance(application).getMyFileDao();
    }

    public VideoRepository(Application application, DefaultConstructorMarker marker) {
        this(application);
    }


    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creation runs under the Companion's lock, so concurrent first calls build only one
         * repository, and the Application passed on later calls is ignored. The field is read
         * again after the lock and null-checked, which cannot fail once creation has run.
         */
        public final VideoRepository getInstance(Application application) {
            Intrinsics.checkNotNullParameter(application, "application");
            synchronized (this) {
                if (VideoRepository.getInstance() == null) {
                    VideoRepository.setInstance(new VideoRepository(application, null));
                }
            }
            VideoRepository repository = VideoRepository.getInstance();
            Intrinsics.checkNotNull(repository);
            return repository;
        }
    }

    /**
     * Each call builds a new paged LiveData from the DAO's data source and the shared cache
     * config, so two callers get separate paging streams.
     */
    public final LiveData<PagedList<MyFile>> observeFiles() {
        return new LivePagedListBuilder<>(this.dao.getPagedFiles(), ShareUtils.INSTANCE.getCacheConfig()).build();
    }

    public final Maybe<List<MyFile>> loadDownloadingFiles() {
        return this.dao.getDownloadingFiles();
    }

    public final Completable deleteByPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.dao.deleteByPath(path);
    }

    /**
     * Only passes the old and new path to the DAO; no file on disk is touched here.
     */
    public final Completable renameFile(String pathOld, String path) {
        Intrinsics.checkNotNullParameter(pathOld, "pathOld");
        Intrinsics.checkNotNullParameter(path, "path");
        return this.dao.updatePath(pathOld, path);
    }

    public final Completable updatePercent(String path, int percent) {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.dao.updatePercentByPath(path, percent);
    }

    public final Completable updateStateById(long id, int state) {
        return this.dao.updateStateById(id, state);
    }

    public final Completable updateStateByPath(String path, int state) {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.dao.updateStateByPath(path, state);
    }

    public final Completable saveFileDetails(String path, String size, String duration) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(duration, "duration");
        return this.dao.updateSizeAndDuration(path, size, duration);
    }

    public final Completable insert(MyFile myFile) {
        Intrinsics.checkNotNullParameter(myFile, "myFile");
        return this.dao.insert(myFile);
    }

    public final LiveData<MyFile> observeFileByPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return this.dao.getLiveFileByPath(path);
    }

    public final Maybe<List<MyFile>> loadNextQueuedFile() {
        return this.dao.getNextQueuedFile();
    }

    public static final VideoRepository getInstance() {
        return instance;
    }

    public static final void setInstance(VideoRepository videoRepository) {
        instance = videoRepository;
    }
}
