/*
 * Shows the progress and result of one download, identified by filePath, and lets the user act on
 * it. setupListeners wires three click handlers and subscribes to the view model's MyFile LiveData
 * for that path. Each emission copies the file state into status and swaps the visible views and
 * button labels in onDownloadChanged. The click handlers then branch on that status: the thumbnail
 * publishes the path through pathSubject once finished, the action button shares, retries or
 * closes, and the cancel button asks for confirmation while the download is running or failed.
 * Dismissing the dialog detaches the observer.
 */
package com.elvolio.savevideofb.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.model.MyFile;
import com.elvolio.savevideofb.util.ShareUtils;
import com.elvolio.savevideofb.viewmodel.DownloadViewModel;
import com.elvolio.savevideofb.view.customview.CustomProgressDownLoad;
import com.makeramen.roundedimageview.RoundedImageView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.hadilq.liveevent.LiveEvent;

import java.util.Arrays;

/**
 * Dialog hiển thị tiến trình tải về
 */
public final class ProcessDownloadDialog extends BaseDialog {

    /**
     * Shared factory instance; it is built through the marker constructor because the no-argument
     * Factory constructor is private.
     */
    public static final Factory factory = new Factory(null);

    /**
     * Every view model call made here (getFileInfo, refreshByPath, cancelDownload) is keyed by
     * filePath, so one dialog follows exactly one file.
     */
    private final DownloadViewModel downloadViewModel;
    private final String filePath;
    private final LifecycleOwner lifecycleOwner;
    /**
     * Receives filePath when a finished thumbnail is tapped; outside code reads it only through
     * getPathLiveData.
     */
    private final LiveEvent<String> pathSubject;
    /**
     * Lazily wraps pathSubject so that getPathLiveData hands back the same object on every call.
     */
    private final Lazy pathLiveData;
    // 0: tải xong, 1: lỗi, 2: đang tải
    private int status;

    /**
     * status starts at 2, so before the first emission the action button just closes the dialog
     * and the cancel button asks for confirmation.
     */
    public ProcessDownloadDialog(Context context,
                                 DownloadViewModel downloadViewModel,
                                 String filePath,
                                 LifecycleOwner lifecycleOwner) {
        super(context, false);
        this.downloadViewModel = downloadViewModel;
        this.filePath = filePath;
        this.lifecycleOwner = lifecycleOwner;
        this.pathSubject = new LiveEvent<>();
        // The supplier reads pathSubject through the static accessor and runs only on the first
        // getPathLiveData call.
        this.pathLiveData = LazyKt.lazy(() -> getPathSubject(this));
        status = 2;
    }

    public static final LiveEvent<String> getPathSubject(ProcessDownloadDialog processDownloadDialog) {
        return processDownloadDialog.pathSubject;
    }


    /**
     * Only a VISIBLE view is switched to GONE; a view that is INVISIBLE is left as it is.
     */
    private final void hide(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only a GONE view is made VISIBLE; an INVISIBLE view stays hidden.
     */
    private final void show(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Each argument is null-checked before construction, so a null fails here and not later
         * inside the dialog; filePath is reported under the name "path".
         */
        public final ProcessDownloadDialog create(Context context, DownloadViewModel downloadViewModel, String filePath, LifecycleOwner lifecycleOwner) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(downloadViewModel, "downloadViewModel");
            Intrinsics.checkNotNullParameter(filePath, "path");
            Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
            return new ProcessDownloadDialog(context, downloadViewModel, filePath, lifecycleOwner);
        }
    }

    /**
     * Taps on the thumbnail are ignored unless the download has finished (status 0).
     */
    private static final void onThumbClick(ProcessDownloadDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.status == 0) {
            this$0.pathSubject.setValue(this$0.filePath);
        }
    }

    /**
     * The status chooses the action. On 0 the single file is shared as a one-element list. On 1
     * the view model is asked to refresh that path, which is the retry. On 2 or 4 the dialog only
     * closes.
     */
    private static final void onActionClick(ProcessDownloadDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int status = this$0.status;
        if (status == 0) {
            ShareUtils shareUtils = ShareUtils.INSTANCE;
            Context context = this$0.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            shareUtils.shareFiles(context, CollectionsKt.listOf(this$0.filePath));
        } else if (status == 1) {
            this$0.downloadViewModel.refreshByPath(this$0.filePath);
        } else if (status == 2 || status == 4) {
            // Only the dialog closes here; the download is not cancelled, which matches the "hide"
            // label set while downloading.
            this$0.cancel();
        }
    }

    /**
     * Failed (1) or running (2) downloads go through a confirmation first; in any other status the
     * button closes the dialog directly.
     */
    private static final void onCancelClick(ProcessDownloadDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        int status = this$0.status;
        if (status == 1 || status == 2) {
            this$0.confirmCancel();
        } else {
            this$0.cancel();
        }
    }

    /**
     * The positive button cancels the download in the view model, then closes the alert and this
     * dialog. The negative button closes only the alert, so the download keeps running.
     */
    private final void confirmCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        builder.setTitle(getContext().getString(R.string.notification));
        builder.setMessage(getContext().getString(R.string.message_question_cancel_download));
        ProcessDownloadDialog this$0 = this;
        builder.setPositiveButton(getContext().getString(R.string.stop_), (dialogInterface, i) -> {
            this$0.downloadViewModel.cancelDownload(this$0.filePath);
            dialogInterface.cancel();
            this$0.cancel();
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
        Dialog alertDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "builder.create()");
        alertDialog.show();
    }

    /**
     * A null emission is ignored, which leaves status and the views as they were.
     */
    private static final void onDownloadChanged(ProcessDownloadDialog this$0, MyFile file) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        if (file != null) {
            // status is updated before the views change, so later clicks act on the state of this
            // latest emission.
            this$0.status = file.getState();
            // For video the thumbnail is reloaded from filePath on every emission, including each
            // progress update.
            if (file.isVideo()) {
                RoundedImageView imgThumb = (RoundedImageView) this$0.findViewById(ViewIds.imgThumb);
                Intrinsics.checkNotNullExpressionValue(imgThumb, "imgThumb");
                this$0.loadImageUrl(imgThumb, this$0.filePath);
            }

            // status
            int state = file.getState();
            // Finished: green status text, the progress views are hidden, and the play icon is
            // shown. The action button becomes share video or share audio, and the cancel button
            // becomes close.
            if (state == 0) {
                TextView txtStatus = (TextView) this$0.findViewById(ViewIds.txtStatus);
                txtStatus.setTextColor(androidx.core.content.ContextCompat.getColor(txtStatus.getContext(), R.color.c_text_green));
                txtStatus.setText(txtStatus.getContext().getString(R.string.download_complete));

                // Hide progress
                TextView txtProcess = (TextView) this$0.findViewById(ViewIds.txtProcess);
                Intrinsics.checkNotNullExpressionValue(txtProcess, "txtProcess");
                this$0.hide(txtProcess);

                CustomProgressDownLoad processDownLoad = (CustomProgressDownLoad) this$0.findViewById(ViewIds.processDownLoad);
                Intrinsics.checkNotNullExpressionValue(processDownLoad, "processDownLoad");
                this$0.hide(processDownLoad);

                ImageView imgPlay = (ImageView) this$0.findViewById(ViewIds.imgPlay);
                Intrinsics.checkNotNullExpressionValue(imgPlay, "imgPlay");
                this$0.show(imgPlay);
                this$0.loadImage(imgPlay, R.drawable.ic_play);

                if (file.isVideo()) {
                    ((TextView) this$0.findViewById(ViewIds.txtAction)).setText(
                            this$0.getContext().getString(R.string.share_video)
                    );
                } else {
                    ((TextView) this$0.findViewById(ViewIds.txtAction)).setText(
                            this$0.getContext().getString(R.string.share_audio)
                    );
                }
                TextView txtCancel = (TextView) this$0.findViewById(ViewIds.txtCancel);
                txtCancel.setText(this$0.getContext().getString(R.string.close));
                txtCancel.setTextColor(androidx.core.content.ContextCompat.getColor(this$0.getContext(), R.color.c_white_90));

            } else if (state == 1) {
                // Failed: the fail icon replaces the play icon and the status turns violet. The
                // progress views are hidden, the action becomes retry, and the cancel button reads
                // cancel.
                ImageView imgPlay = (ImageView) this$0.findViewById(ViewIds.imgPlay);
                Intrinsics.checkNotNullExpressionValue(imgPlay, "imgPlay");
                this$0.show(imgPlay);
                this$0.loadImage(imgPlay, R.drawable.ic_fail);

                TextView txtFail = (TextView) this$0.findViewById(ViewIds.txtStatus);
                txtFail.setTextColor(androidx.core.content.ContextCompat.getColor(txtFail.getContext(), R.color.c_violet));
                txtFail.setText(txtFail.getContext().getString(R.string.download_error));

                // Hide progress
                TextView txtProcess = (TextView) this$0.findViewById(ViewIds.txtProcess);
                Intrinsics.checkNotNullExpressionValue(txtProcess, "txtProcess");
                this$0.hide(txtProcess);

                CustomProgressDownLoad processDownLoad = (CustomProgressDownLoad) this$0.findViewById(ViewIds.processDownLoad);
                Intrinsics.checkNotNullExpressionValue(processDownLoad, "processDownLoad");
                this$0.hide(processDownLoad);

                ((TextView) this$0.findViewById(ViewIds.txtAction)).setText(
                        this$0.getContext().getString(R.string.retry));

                TextView txtCancel = (TextView) this$0.findViewById(ViewIds.txtCancel);
                txtCancel.setText(this$0.getContext().getString(R.string.cancel));
                txtCancel.setTextColor(androidx.core.content.ContextCompat.getColor(this$0.getContext(), R.color.c_white_90));

            } else if (state == 2) {
                ((TextView) this$0.findViewById(ViewIds.txtStatus)).setText(
                        this$0.getContext().getString(R.string.downloading)
                );
                String string = this$0.getContext().getString(R.string._downloaded);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string._downloaded)");
                // The percent is formatted into the localized _downloaded text and then "%" is
                // appended. For example, percent 45 gives that text with 45, followed by "%".
                String format = String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf(file.getPercent())}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                String str = Intrinsics.stringPlus(format, "%");
                ((TextView) this$0.findViewById(ViewIds.txtProcess)).setText(str);

                ((CustomProgressDownLoad) this$0.findViewById(ViewIds.processDownLoad)).setProcess(file.getPercent());

                TextView txtProcess = (TextView) this$0.findViewById(ViewIds.txtProcess);
                Intrinsics.checkNotNullExpressionValue(txtProcess, "txtProcess");
                this$0.show(txtProcess);

                ImageView imgPlay = (ImageView) this$0.findViewById(ViewIds.imgPlay);
                Intrinsics.checkNotNullExpressionValue(imgPlay, "imgPlay");
                this$0.hide(imgPlay);

                // Running: the progress text and bar are shown and the play icon is hidden. The
                // action reads hide, and the cancel button reads stop in violet.
                CustomProgressDownLoad processDownLoad = (CustomProgressDownLoad) this$0.findViewById(ViewIds.processDownLoad);
                Intrinsics.checkNotNullExpressionValue(processDownLoad, "processDownLoad");
                this$0.show(processDownLoad);

                ((TextView) this$0.findViewById(ViewIds.txtAction)).setText(
                        this$0.getContext().getString(R.string.hide)
                );

                TextView txtCancel = (TextView) this$0.findViewById(ViewIds.txtCancel);
                txtCancel.setText(this$0.getContext().getString(R.string.stop_));
                txtCancel.setTextColor(androidx.core.content.ContextCompat.getColor(this$0.getContext(), R.color.c_violet));

            }
        }
    }


    /**
     * Sets up the first look before any emission arrives: a 0% progress text and, for audio paths,
     * an audio-styled thumbnail.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initViews() {
        ((CustomProgressDownLoad) findViewById(ViewIds.processDownLoad)).setBackGroundColor(false);
        TextView txtProcess = (TextView) findViewById(ViewIds.txtProcess);
        String string = getContext().getString(R.string._downloaded);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string._downloaded)");
        // Formats 0 into the same _downloaded template that onDownloadChanged uses, so the text
        // stays consistent once updates start.
        String format = String.format(string, Arrays.copyOf(new Object[]{0}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        txtProcess.setText(Intrinsics.stringPlus(format, "%"));
        // The third argument false makes the check case-sensitive, so a path ending in ".MP3"
        // keeps the video styling.
        if (StringsKt.endsWith(filePath, ".mp3", false)) {
            RoundedImageView imgThumb = (RoundedImageView) findViewById(ViewIds.imgThumb);
            Intrinsics.checkNotNullExpressionValue(imgThumb, "imgThumb");
            // -1 is passed as the image resource, and a flat background colour is set on the
            // thumbnail instead.
            loadImage(imgThumb, -1);

            ((RoundedImageView) findViewById(ViewIds.imgThumb)).setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.c_process_80));

            ImageView imgPlay = (ImageView) findViewById(ViewIds.imgPlay);
            Intrinsics.checkNotNullExpressionValue(imgPlay, "imgPlay");
            // The play icon starts as the audio icon; the finished and failed states later replace
            // it with ic_play or ic_fail.
            loadImage(imgPlay, R.drawable.ic_audio_white);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_process_download;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupListeners() {

        ProcessDownloadDialog this$0 = this;
        ((RoundedImageView) findViewById(ViewIds.imgThumb))
                .setOnClickListener(view -> onThumbClick(this$0, view));

        ((TextView) findViewById(ViewIds.txtAction))
                .setOnClickListener(view -> onActionClick(this$0, view));

        ((TextView) findViewById(ViewIds.txtCancel))
                .setOnClickListener(view -> onCancelClick(this$0, view));

        // The LiveData is kept in a local so that the dismiss listener removes observers from this
        // same object.
        LiveData<MyFile> fileInfo = downloadViewModel.getFileInfo(this.filePath);
        // The observer is bound to the outside lifecycleOwner, not to the dialog, so it would
        // outlive the dialog without the removal below; removeObservers drops every observer of
        // that owner on this LiveData.
        fileInfo.observe(this.lifecycleOwner, c -> onDownloadChanged(this$0, c));
        // a dismissed dialog stops following the file
        setOnDismissListener(dialog -> fileInfo.removeObservers(this.lifecycleOwner));

    }

    /**
     * Callers observe this to learn when the user tapped a finished file's thumbnail; the value
     * delivered is filePath.
     */
    public final LiveData<String> getPathLiveData() {
        return (LiveData) this.pathLiveData.getValue();
    }
}
