/*
 * Declares the reads and writes on the stored MyFile rows. Writes come back as RxJava
 * Completables, single lookups as Maybe of a list, one file watched for changes as LiveData, and
 * the whole table as a Paging DataSource.Factory. Every write except updateStateById finds its row
 * by file path.
 */
package com.elvolio.savevideofb.database;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import com.elvolio.savevideofb.model.MyFile;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.List;

/**
 * Queries on the my_file table; FileDaoImpl runs them.
 */
public interface MyFileDao {
    Completable deleteByPath(String path);

    Completable updateStateByPath(String path, int state);

    Completable updatePath(String oldPath, String newPath);

    Maybe<List<MyFile>> getNextQueuedFile();

    Completable updateSizeAndDuration(String path, String size, String duration);

    Completable insert(MyFile file);

    LiveData<MyFile> getLiveFileByPath(String path);

    Completable updatePercentByPath(String path, int percent);

    DataSource.Factory<Integer, MyFile> getPagedFiles();

    Completable updateStateById(long id, int state);

    Maybe<List<MyFile>> getDownloadingFiles();
}
