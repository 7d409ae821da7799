/*
 * Wraps a vertical RecyclerView around a FileListAdapter and passes the current file, the clear
 * call and the DirectoryPicker.PickerMode listener on to it. The adapter is created in init but is
 * set on the list only when attach is called.
 */
package com.elvolio.savevideofb.ui.dialog.picker;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

class FileListView extends RecyclerView {
    private FileListAdapter adapter;

    FileListView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        LayoutManager layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        this.setLayoutManager(layoutManager);
        this.adapter = new FileListAdapter(this);
    }

    File getFile() {
        return this.adapter.getFile();
    }

    void clear() {
        this.adapter.clear();
    }

    void setFile(File file) {
        this.adapter.setFile(file);
    }

    void setFilePath(String path) {
        this.setFile(new File(path));
    }

    void setListener(DirectoryPicker.PickerMode listener) {
        this.adapter.setListener(listener);
    }

    /**
     * Setting the adapter here and then refreshing shows whatever file and listener were given
     * before attach.
     */
    void attach() {
        this.setAdapter(this.adapter);
        this.adapter.refresh();
    }

    DirectoryPicker.PickerMode getListener() {
        return this.adapter.getListener();
    }
}
