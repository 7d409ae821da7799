/*
 * Called once a download finishes, with the file and its name.
 */
package com.elvolio.savevideofb.ui.dialog.picker;

import java.io.File;

public interface DownloadCallback {
    void onDownloaded(File file, String filename);
}
