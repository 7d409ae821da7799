/*
 * Posts a Facebook video link to a configured link service and turns the returned page into a list
 * of download choices. fetch runs the blocking HTTP request on the io scheduler, then delivers the
 * LinkFbResult on the main thread through a LiveData that the UI observes. The service base URL is
 * static and is set when the application starts; every request is built from it. Each subscription
 * joins the caller's CompositeDisposable, so clearing that container drops results still pending.
 */
package com.elvolio.savevideofb.fetch;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvolio.savevideofb.model.Link;
import com.elvolio.savevideofb.model.LinkFbResult;
import com.elvolio.savevideofb.util.ShareUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Asks the link service for the download links of a Facebook video and posts what it found.
 */
public final class LinkFbPresenter {

    private static String serviceUrl = "";

    private final CompositeDisposable disposables;
    private final MutableLiveData<LinkFbResult> liveData = new MutableLiveData<>();

    public LinkFbPresenter(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    public LiveData<LinkFbResult> getLiveData() {
        return liveData;
    }

    public void fetch(String linkFb) {
        disposables.add(Single.fromCallable(() -> requestLinks(linkFb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveData::setValue));
    }

    // Links SD, HD when the page has one, audio, then the "watch" link; sizes stay "-1" until measured.
    private static LinkFbResult requestLinks(String linkFb) {
        // Stays null if any step of the request throws IOException, and that null is what the
        // extractors then receive.
        String html = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "/download.php").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("URLz=" + URLEncoder.encode(linkFb, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
        }
        ArrayList<Link> links = new ArrayList<>();
        String sd = ShareUtils.INSTANCE.extractDownloadLink(html, false);
        String hd = ShareUtils.INSTANCE.extractDownloadLink(html, true);
        // Without an SD link nothing is added, so the list stays empty and the status below is
        // "fail". For example, a page with both SD and HD links yields four entries in the order
        // SD, HD, audio, watch.
        if (sd != null) {
            links.add(new Link("false", "SD", "-1", "mp4", sd));
            if (hd != null) {
                links.add(new Link("false", "HD", "-1", "mp4", hd));
            }
            links.add(new Link("false", "audio", "-1", "mp3", sd));
            links.add(new Link("false", "watch", "0", "mp4", hd != null ? hd : sd));
        }
        return new LinkFbResult(links, ShareUtils.INSTANCE.extractImageSource(html), links.isEmpty() ? "fail" : "success", linkFb);
    }
}
