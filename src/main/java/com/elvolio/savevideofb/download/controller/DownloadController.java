/*
 * Starts one background fetch per target path and publishes each one's progress and outcome on a
 * single subject. startDownload puts a FileDownloader in a concurrent map keyed by path and runs
 * it on the io scheduler, inside the CompositeDisposable it was given. cancelDownload finds the
 * downloader in that map and sets its cancel flag, which the copy loop checks between reads. When
 * a fetch ends, its map entry is dropped before the final state is sent, so a new start for the
 * same path is accepted from then on. Disposing the shared set releases the downloader's count.
 */
package com.elvolio.savevideofb.download.controller;

import com.elvolio.savevideofb.fetch.download.FileDownloader;
import com.elvolio.savevideofb.model.action.BusDownLoadFile;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * Downloads files off the main thread and reports each one's state: downloading (with the percent),
 * downloaded (with the total length), download_failed or cancel_success.
 */
public final class DownloadController {
    private final CompositeDisposable disposables;
    /**
     * Serialized because several io threads may emit at once. A PublishSubject keeps no past
     * events, so a late subscriber sees only what comes after it subscribes.
     */
    private final Subject<BusDownLoadFile> downloadState = PublishSubject.<BusDownLoadFile>create().toSerialized();
    private final Map<String, FileDownloader> downloads = new ConcurrentHashMap<>();

    public DownloadController(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public Observable<BusDownLoadFile> getDownloadState() {
        return downloadState;
    }

    public synchronized void startDownload(String url, String path) {
        if (downloads.containsKey(path)) {
            return; // a fetch already writes this file: it stays the one that a cancel reaches
        }
        FileDownloader downloader = new FileDownloader(url, path);
        downloads.put(path, downloader);
        disposables.add(Completable.fromAction(() -> download(downloader, path))
                .subscribeOn(Schedulers.io())
                .doOnDispose(downloader::release)
                .subscribe());
    }

    public void cancelDownload(String path) {
        FileDownloader downloader = downloads.get(path);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    private void download(FileDownloader downloader, String path) {
        BusDownLoadFile end;
        try {
            long length = downloader.download(percent -> {
                downloadState.onNext(new BusDownLoadFile(percent, "downloading", path, 0L));
                return Unit.INSTANCE;
            });
            end = new BusDownLoadFile(100, "downloaded", path, length);
        } catch (IOException e) {
            end = new BusDownLoadFile(0, "download_failed", path, 0L);
        } finally {
            // The two-argument remove drops the entry only while it still maps to this downloader.
            downloads.remove(path, downloader);
        }
        // A cancel wins over the result. The loop stops early and returns the bytes written so
        // far, which would otherwise be reported as a finished download. A failure after a cancel
        // is also reported as cancel_success.
        downloadState.onNext(downloader.isCancelled() ? new BusDownLoadFile(0, "cancel_success", path, 0L) : end);
    }
}
