/*
 * Shows a dialog that lists the download qualities found for a video link, each with its file
 * size, above a thumbnail. initViews loads the icons and thumbnail and then calls loadLinks.
 * loadLinks fills a QualityAdapter with the default formats, then either binds the given
 * LinkFbResult or has LinkFbPresenter fetch one for linkFb and binds it when its LiveData emits.
 * File sizes and video frames are read on a background executor and posted back to the main thread
 * through the RecyclerView. A tapped row reaches callers as a Link through getSelectedItem, and a
 * static flag stops show from opening a second dialog while one is up.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.executor.AppExecutors;
import com.elvolio.savevideofb.fetch.LinkFbPresenter;
import com.elvolio.savevideofb.model.Link;
import com.elvolio.savevideofb.model.LinkFbResult;
import com.elvolio.savevideofb.ui.adapter.QualityAdapter;
import com.elvolio.savevideofb.util.DefaultVideoFormats;
import com.elvolio.savevideofb.util.ShareUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import kotlin.Lazy;
import kotlin.LazyKt;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public final class VideoFoundDialog extends BaseDialog implements LifecycleOwner {
    /**
     * Shared Factory instance; its private constructor means no other instance can be made.
     */
    public static final Factory Companion = new Factory();
    // Keeps a second dialog from opening while one is already on screen.
    private static boolean isShowing;
    private final String linkFb;
    private final Lifecycle lifecycle;
    private QualityAdapter listAdapter;
    private final CompositeDisposable disposables;
    private final LinkFbPresenter disposableHolder;
    private final MutableLiveData<Link> liveData;
    /**
     * Wraps liveData so getSelectedItem hands out the same MutableLiveData, typed as read-only
     * LiveData.
     */
    private final Lazy liveDataLazy;
    private final LinkFbResult result;
    private final String urlThumb;
    private final String urlVideo;

    public VideoFoundDialog(Context context, LinkFbResult result, String urlVideo,
                            String urlThumb, String linkFb, Lifecycle lifecycle) {
        super(context, true);
        this.result = result;
        this.urlVideo = urlVideo;
        this.urlThumb = urlThumb;
        this.linkFb = linkFb;
        this.lifecycle = lifecycle;
        disposables = new CompositeDisposable();
        // The presenter gets the same CompositeDisposable, so cancel also ends the fetch it
        // starts.
        disposableHolder = new LinkFbPresenter(this.disposables);
        liveData = new MutableLiveData<Link>();
        liveDataLazy = LazyKt.lazy(() -> liveData);
    }

    private static void onCloseClicked(VideoFoundDialog dialog, View view) {
        dialog.cancel();
    }

    private final void bindLinks(List<Link> links) {
        Link hdLink = null;
        boolean hasHdLink = false;
        boolean hasAudio = false;
        for (Link link : links) {
            // Each link overwrites the matching default row, so rows with no matching link keep
            // their default content.
            this.listAdapter.updateLink(link, this.urlVideo.length() > 0);
            // Size "-1" means the size is still unknown.
            if ("-1".equals(link.getSize())) {
                // Sizes are requested only for links still at -1. When urlVideo is non-empty the
                // SD link is left out, since loadLinks requests the SD size from urlVideo itself
                // when no result was passed in.
                if (!(this.urlVideo.length() > 0) || !"SD".equals(link.getQuality())) {
                    this.fetchFileSize(link.getQuality(), link.getUrl());
                }
            }

            if ("HD".equals(link.getQuality())) {
                hdLink = link;
                hasHdLink = true;
            }

            if ("audio".equals(link.getQuality())) {
                hasAudio = true;
            }

            if ("SD".equals(link.getQuality())) {
                // Without a thumbnail URL, a frame of the SD video is used instead.
                if (this.urlThumb.length() == 0) {
                    ((ImageView) this.findViewById(ViewIds.imgPlay)).setVisibility(View.INVISIBLE);
                    com.bumptech.glide.Glide.with(this.getContext()).load(R.drawable.img_placeholder)
                            .into((RoundedImageView) this.findViewById(ViewIds.imgThumb));
                    // Extracting a frame needs the network, so it runs off the main thread.
                    AppExecutors.getInstance().getBackgroundExecutor().execute(() -> loadThumbnail(link, this));
                }
            }
        }

        // The adapter starts with default rows, so HD and audio rows are removed when the result
        // has no such link.
        if (!hasHdLink) {
            this.listAdapter.removeHdLink();
        }

        if (!hasAudio) {
            this.listAdapter.removeAudioLink();
        }

        // The last HD link seen in the loop becomes the watch target, replacing the urlVideo set
        // in setupAdapter.
        if (hdLink != null) {
            this.listAdapter.updateLinkVideo("watch", hdLink.getUrl());
        }
    }

    private static void loadThumbnail(Link link, VideoFoundDialog dialog) {
        try {
            Bitmap frame = ShareUtils.INSTANCE.extractVideoFrame(link.getUrl());
            // The thumbnail view is checked again because the dialog may have been closed while
            // the frame was being read.
            if (frame != null && (RoundedImageView) dialog.findViewById(ViewIds.imgThumb) != null) {
                ((RecyclerView) dialog.findViewById(ViewIds.recyclerView)).post(() -> showThumbnail(dialog, frame));
            }
        } catch (Exception e) {
        }
    }

    private static void showThumbnail(VideoFoundDialog dialog, Bitmap frame) {
        com.bumptech.glide.Glide.with(dialog.getContext()).load(frame)
                .into((RoundedImageView) dialog.findViewById(ViewIds.imgThumb));
        ((ImageView) dialog.findViewById(ViewIds.imgPlay)).setVisibility(View.VISIBLE);
    }

    /**
     * The request runs on the background executor; requestFileSize posts its result back.
     */
    private final void fetchFileSize(String quality, String urlVideo) {
        AppExecutors.getInstance().getBackgroundExecutor()
                .execute(() -> requestFileSize(urlVideo, this, quality));
    }

    // Reads the Content-Length of the video and shows it in MB.
    private static void requestFileSize(String urlVideo, VideoFoundDialog dialog, String quality) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlVideo).openConnection();
            connection.connect();
            int length = connection.getContentLength();
            connection.disconnect();
            // no Content-Length (a chunked answer): the size stays unknown
            if (length < 0) {
                return;
            }
            // Bytes to MiB: 1572864 / 1048576 = 1.5, formatted as "1.5", and 5242880 gives "5";
            // "##.##" keeps at most two decimals.
            float sizeMb = (float) length / 1048576.0F;
            String size = (new DecimalFormat("##.##")).format(sizeMb);
            ((RecyclerView) dialog.findViewById(ViewIds.recyclerView)).post(() -> showFileSize(dialog, quality, size));
        } catch (IOException e) {
            // On an I/O failure the row keeps its unknown size.
            e.printStackTrace();
        }
    }

    private static void showFileSize(VideoFoundDialog dialog, String quality, String size) {
        dialog.listAdapter.updateLinkSize(quality, size + " MB");
    }

    private final void loadLinks() {
        this.setupAdapter();
        LinkFbResult rs = this.result;
        // With no result, the SD size is read from urlVideo right away while the presenter fetches
        // the links for linkFb. The observer is bound to the host lifecycle returned by
        // getLifecycle.
        if (rs == null) {
            if (this.urlVideo.length() > 0) {
                this.fetchFileSize("SD", this.urlVideo);
            }

            this.disposableHolder.getLiveData().observe(this, linkResult -> onLinksLoaded(this, linkResult));
            this.disposableHolder.fetch(this.linkFb);
        } else {
            this.bindLinks(rs.getLinks());
        }
    }

    private static void onLinksLoaded(VideoFoundDialog dialog, LinkFbResult linkResult) {
        // An empty fetch still trims the HD and audio rows, leaving only the default rows that
        // remain.
        if (linkResult.getLinks().isEmpty()) {
            dialog.listAdapter.removeHdLink();
            dialog.listAdapter.removeAudioLink();
            return;
        }
        dialog.bindLinks(linkResult.getLinks());
    }

    private final void setupAdapter() {
        QualityAdapter adapter = new QualityAdapter();
        this.listAdapter = adapter;
        // Default formats give the list rows to show before any links arrive.
        adapter.setLinks(DefaultVideoFormats.INSTANCE.getDefaultFormats());
        RecyclerView list = (RecyclerView) this.findViewById(ViewIds.recyclerView);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter((RecyclerView.Adapter) adapter);
        ShareUtils.INSTANCE.disableItemAnimations(list);
        // The adapter's LiveData carries plain Objects; onItemSelected forwards only Link values
        // into liveData.
        adapter.getLiveData().observeForever(item -> onItemSelected(this, item));
        this.listAdapter.updateWatchLink(this.urlVideo);
    }

    private static void onItemSelected(VideoFoundDialog dialog, Object item) {
        if (item instanceof Link) {
            dialog.liveData.setValue((Link) item);
        }
    }

    /**
     * Returns the host's Lifecycle rather than one of the dialog's own, so LiveData observers here
     * follow the host.
     */
    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public void initViews() {
        ImageView btnClose = (ImageView) this.findViewById(ViewIds.btnClose);
        loadImage(btnClose, R.drawable.ic_close_dialog);
        ImageView imgPlay = (ImageView) this.findViewById(ViewIds.imgPlay);
        loadImage(imgPlay, R.drawable.ic_play);
        if (this.urlThumb.length() > 0) {
            RoundedImageView imgThumb = (RoundedImageView) this.findViewById(ViewIds.imgThumb);
            loadImageUrl(imgThumb, this.urlThumb);
        }

        this.loadLinks();
    }

    @Override
    public void cancel() {
        super.cancel();
        CompositeDisposable disposables = this.disposables;
        disposables.clear();
        disposables.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_video_found;
    }

    @Override
    public void dismiss() {
        // Resetting the static flag lets the next dialog's show go through.
        isShowing = false;
        super.dismiss();
    }

    @Override
    public void setupListeners() {
        ((ImageView) this.findViewById(ViewIds.btnClose)).setOnClickListener(view -> onCloseClicked(this, view));
    }

    public final LiveData<Link> getSelectedItem() {
        return (LiveData) this.liveDataLazy.getValue();
    }

    @Override
    public void show() {
        // The flag is static, so it is shared by every instance of this dialog.
        if (!isShowing) {
            super.show();
            isShowing = true;
        }
    }

    public static final class Factory {

        private Factory() {
        }

        public final VideoFoundDialog create(Context context, LinkFbResult result, String urlVideo,
                                             String urlThumb, String linkFb, Lifecycle lifecycle) {
            return new VideoFoundDialog(context, result, urlVideo, urlThumb, linkFb, lifecycle);
        }
    }
}
