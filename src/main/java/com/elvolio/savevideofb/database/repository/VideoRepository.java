package com.elvolio.savevideofb.database.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import c.p.q;
import c.p.z;

import com.elvolio.savevideofb.database.MyFileDao;
import com.elvolio.savevideofb.database.UserDataRoomDB;
import com.elvolio.savevideofb.model.MyFile;
import com.elvolio.savevideofb.util.ShareUtils;

import f.b.b_2;
import f.b.f_2;

import i.Unit;
import i.e0.d.DefaultConstructorMarker;
import i.e0.d.Intrinsics;

import java.util.List;

public final class VideoRepository {

    private static VideoRepository instance;
    public static final Companion companion = new Companion(null);
    private MyFileDao dao;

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

        public final VideoRepository getInstance(Application application) {
            Intrinsics.e(application, "application");
            synchronized (this) {
                if (VideoRepository.getInstance() == null) {
                    Companion companionRef = VideoRepository.companion;
                    VideoRepository.setInstance(new VideoRepository(application, null));
                }
                Unit unit = Unit.a;
            }
            VideoRepository repository = VideoRepository.getInstance();
            Intrinsics.c(repository);
            return repository;
        }
    }

    public final LiveData<z<MyFile>> observeFiles() {
        return new q(this.dao.getPagedFiles(), ShareUtils.Companion.getCacheConfig()).a();
    }

    public final f_2<List<MyFile>> loadFiles() {
        return this.dao.observeAllFiles();
    }

    public final b_2 findByPath(String path) {
        Intrinsics.e(path, "path");
        return this.dao.deleteByPath(path);
    }

    public final b_2 renameFile(String pathOld, String path) {
        Intrinsics.e(pathOld, "pathOld");
        Intrinsics.e(path, "path");
        return this.dao.updatePath(pathOld, path);
    }

    public final b_2 updateQuality(String path, int quality) {
        Intrinsics.e(path, "path");
        String message = quality + "; " + path;
        return this.dao.updatePercentByPath(path, quality);
    }

    public final b_2 updateFileInfo(long startTime, int type) {
        return this.dao.updateStateById(startTime, type);
    }

    public final b_2 updateFormat(String path, int format) {
        Intrinsics.e(path, "path");
        return this.dao.updateStateByPath(path, format);
    }

    public final b_2 saveFileDetails(String path, String size, String duration) {
        Intrinsics.e(path, "path");
        Intrinsics.e(size, "size");
        Intrinsics.e(duration, "duration");
        return this.dao.insertFile(path, size, duration);
    }

    public final b_2 insert(MyFile myFile) {
        Intrinsics.e(myFile, "myFile");
        return this.dao.insert(myFile);
    }

    public final LiveData<MyFile> observeFileByPath(String path) {
        Intrinsics.e(path, "path");
        return this.dao.getLiveFileByPath(path);
    }

    public final f_2<List<MyFile>> loadAllFiles() {
        return this.dao.getAllFiles();
    }

    public static final VideoRepository getInstance() {
        return instance;
    }

    public static final void setInstance(VideoRepository videoRepository) {
        instance = videoRepository;
    }
}
