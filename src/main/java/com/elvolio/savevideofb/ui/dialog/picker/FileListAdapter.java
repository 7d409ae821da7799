/*
 * Lists the sorted subfolders of the current directory, with an extra first row for going up.
 * refresh rereads the directory into entries and scrolls back to the top. open moves into a folder
 * and refreshes. open ignores a null target or one that is not a directory, so going up from the
 * root does nothing. Folder rows sit one position after their index in entries because of the
 * header row.
 */
package com.elvolio.savevideofb.ui.dialog.picker;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of a folder: first its path (a tap goes up), then its folders (a tap opens one).
 */
class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    private final FileListView view;
    private final List<File> entries = new ArrayList<>();
    /**
     * Starts at the file system root. setFile does not reload, so refresh has to follow it.
     */
    private File file = new File("/");
    private DirectoryPicker.PickerMode listener = DirectoryPicker.PickerMode.DIRECTORY_ONLY;

    FileListAdapter(FileListView view) {
        this.view = view;
    }

    File getFile() {
        return file;
    }

    void setFile(File file) {
        this.file = file;
    }

    DirectoryPicker.PickerMode getListener() {
        return listener;
    }

    void setListener(DirectoryPicker.PickerMode listener) {
        this.listener = listener;
    }

    void clear() {
        entries.clear();
        notifyDataSetChanged();
    }

    void refresh() {
        entries.clear();
        // listFiles is null when the path cannot be listed, which leaves just the header row.
        File[] children = file.listFiles();
        if (children != null) {
            // File's natural order compares paths; on Android it is case-sensitive, so names
            // starting with a capital sort first.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                }
            }
        }
        notifyDataSetChanged();
        view.scrollToPosition(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            // For /sdcard the row reads /sdcard/.., and a tap opens its parent.
            holder.text.setText(file.getAbsolutePath() + "/..");
            holder.text.setOnClickListener(v -> open(file.getParentFile()));
        } else {
            File entry = entries.get(position - 1);
            holder.text.setText(entry.getName() + (entry.isDirectory() ? "/" : ""));
            holder.text.setOnClickListener(v -> open(entry));
        }
    }

    private void open(File target) {
        if (target != null && target.isDirectory()) {
            file = target;
            refresh();
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of folders because of the header row, so an empty folder still
        // shows one row.
        return entries.size() + 1;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
