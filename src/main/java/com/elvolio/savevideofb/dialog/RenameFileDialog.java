/*
 * Lets the user choose a new name for a downloaded file and publishes that name without performing
 * the rename. initViews pre-fills the field with the current base name. Confirm rejects an empty
 * name, invalid characters, or a name already taken in the same directory, where the extension is
 * mp4 or mp3 depending on isVideo. A rejection is shown through a message that fades in and out.
 * An accepted name is posted to newNameResult and the dialog closes.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.util.ShareUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Rename file download
 */
public final class RenameFileDialog extends BaseDialog {

    public static final Factory factory = new Factory(null);

    private final String sourcePath;
    private final boolean isVideo;
    /**
     * Holds only the bare name the user typed, with no directory and no extension.
     */
    private final MutableLiveData<String> newNameResult;

    public RenameFileDialog(Context context, String source, boolean video) {
        super(context, true);
        this.sourcePath = source;
        this.isVideo = video;
        this.newNameResult = new MutableLiveData<>();
        // Assigns the lazy field that is declared at the end of the class; the supplier just
        // returns newNameResult.
        this.newNameLiveData = LazyKt.lazy(() -> getNewNameResult(this));
    }

    public static final MutableLiveData getNewNameResult(RenameFileDialog dialog) {
        return dialog.newNameResult;
    }
    /**
     * The checks run in order: empty, then invalid characters, then an existing target file. Only
     * the first failure is shown.
     */
    private static final void onConfirmClick(RenameFileDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String newName = ((EditText) this$0.findViewById(ViewIds.edtFileName)).getText().toString();
        // The text is not trimmed, so a name made only of spaces gets past this check.
        if ((newName.length() == 0)) {
            String string = this$0.getContext().getString(R.string.text_empty);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.text_empty)");
            this$0.showMessage(string);

        } else if (FileUtils.Companion.hasInvalidChars(newName)) {
            String string = this$0.getContext().getString(R.string.text_special);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.text_special)");
            this$0.showMessage(string);

        } else {
            StringBuilder builder = new StringBuilder();
            String parent = new File(this$0.sourcePath).getParent();
            // A source path with no directory has a null parent; it becomes "" so the candidate
            // path starts with "/".
            if (parent == null) parent = "";
            // The candidate path is built from the source's directory. For example, a source of
            // /sdcard/Video/a.mp4, name b and isVideo true gives /sdcard/Video/b.mp4.
            boolean exists = FileUtils.Companion.fileExists(builder.append(parent).append('/')
                    .append(newName).append('.').append(this$0.isVideo ? "mp4" : "mp3").toString());
            // The name is only published; renaming the file on disk is left to whoever observes
            // newNameLiveData.
            if (!exists) {
                this$0.newNameResult.setValue(newName);
                this$0.cancel();
            } else {
                String string = this$0.getContext().getString(R.string.file_exits);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.file_exits)");
                this$0.showMessage(string);
            }
        }
    }
    private static final void onCancelClick(RenameFileDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.cancel();
    }
    /**
     * Shows the message, fades it to full alpha over 300 ms, then chains the fade-out when that
     * animation ends.
     */
    private final void showMessage(String message) {

        ((TextView) findViewById(ViewIds.txtMessage)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.txtMessage)).setText(message);

        ViewPropertyAnimator animate = ((TextView) findViewById(ViewIds.txtMessage)).animate();
        animate.setDuration(300L);
        animate.alpha(1f);
        RenameFileDialog this$0 = this;
        animate.withEndAction(() ->
            fadeOutMessage(this$0));
    }
    /**
     * Fades the message to alpha 0 over 2000 ms, then hides it.
     */
    private static final void fadeOutMessage(RenameFileDialog this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ViewPropertyAnimator animate = ((TextView) this$0.findViewById(ViewIds.txtMessage)).animate();
        animate.setDuration(2000L);
        animate.alpha(0f);
        animate.withEndAction(() ->
            hideMessage(this$0));
    }
    /**
     * INVISIBLE keeps the message's layout space, so the dialog does not resize as messages come
     * and go.
     */
    private static final void hideMessage(RenameFileDialog this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((TextView) this$0.findViewById(ViewIds.txtMessage)).setVisibility(View.INVISIBLE);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Null arguments fail here; the source path is reported under the name "pathFrom".
         */
        public final RenameFileDialog create(Context context, String source, boolean isVideo) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(source, "pathFrom");
            return new RenameFileDialog(context, source, isVideo);
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Pre-fills the field with the base name of the source path, so the user edits the current
     * name.
     */
    @Override
    public void initViews() {
        ((EditText) findViewById(ViewIds.edtFileName))
                .setText(ShareUtils.INSTANCE.getFileBaseName(sourcePath));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rename_file;
    }

    @Override
    public void setupListeners() {
        RenameFileDialog this$0 = this;
        ((TextView) findViewById(ViewIds.txtConfirm))
                .setOnClickListener(view -> onConfirmClick(this$0, view));

        ((TextView) findViewById(ViewIds.txtCancel))
                .setOnClickListener(view -> onCancelClick(this$0, view));

    }

    /**
     * Callers observe this to receive the accepted name; it is the same object as newNameResult.
     */
    public final LiveData<String> getNewNameLiveData() {
        return (LiveData) newNameLiveData.getValue();
    }

    private final Lazy newNameLiveData;
}
