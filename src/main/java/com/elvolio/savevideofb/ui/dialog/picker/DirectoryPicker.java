/*
 * Wraps a FileListView in an alert dialog and hands the folder it shows to the listener when OK is
 * pressed. The initial path and the mode are passed straight to the list view. show attaches the
 * list and builds a new dialog on every call. Cancel closes the dialog without calling the
 * listener.
 */
package com.elvolio.savevideofb.ui.dialog.picker;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.elvolio.savevideofb.R;

import java.io.File;

/**
 * A dialog that browses folders from a starting path; OK picks the folder on screen.
 */
public final class DirectoryPicker {

    public enum PickerMode {
        DIRECTORY_ONLY
    }

    public interface OnSelectListener {
        void onSelect(File file, String path);
    }

    private final Activity activity;
    private final FileListView listView;
    private OnSelectListener onSelectListener;

    private DirectoryPicker(Activity activity) {
        this.activity = activity;
        this.listView = new FileListView(activity);
    }

    public static DirectoryPicker create(Activity activity) {
        return new DirectoryPicker(activity);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setInitialPath(String path) {
        listView.setFilePath(path);
    }

    public void setSelectionMode(PickerMode mode) {
        listView.setListener(mode);
    }

    public void show() {
        // The list is attached before the dialog takes it as its view.
        listView.attach();
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setView(listView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Reads the folder on screen when OK is pressed, after any browsing, not the
                    // initial path.
                    File file = listView.getFile();
                    // With no listener set, OK just closes the dialog.
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(file, file.getAbsolutePath());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
