/*
 * Exercises downloads from end to end against files served by the local server. A pick or
 * DownloadViewModel.startDownload adds rows to the my_file table, and the app asks Android to
 * start DownloadFileServices. Robolectric only records that request, so the tests start the
 * service themselves from the recorded intent. Progress is read straight from the database through
 * rows. There a picked row shows state 4, a finished one 0 and a failed one 1. Cases cover a pick
 * from the found dialog, a two-file queue, repeated start commands, a retry from the failure
 * notification, and a cancel that removes both file and row.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elvolio.savevideofb.database.UserDataRoomDB;
import com.elvolio.savevideofb.dialog.ProcessDownloadDialog;
import com.elvolio.savevideofb.dialog.VideoFoundDialog;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.view.activity.MainActivity;
import com.elvolio.savevideofb.viewmodel.DownloadViewModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Download and the service's commands, against the stand-in's file server. */
public class DownloadTest extends AppTestBase {

    /**
     * Created anew by openMain before each test, with storage permission already granted so
     * downloads can write.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
    }

    /** path, state, percent, size of each row. */
    private static List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        // Raw SQL on the app's own Room database shows the stored values as strings, ordered by
        // myId so index 0 has the lowest id.
        try (Cursor c = UserDataRoomDB.getInstance(app()).getOpenHelper().getReadableDatabase()
                .query("SELECT path, state, percent, size FROM my_file ORDER BY myId")) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        }
        return rows;
    }

    /** The next service the app asks Android to start. */
    private static Intent startedService() throws InterruptedException {
        // The request may come from background work, so this polls until one is recorded.
        // getNextStartedService then takes it off the queue, so each call consumes one request.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        return shadowOf(app()).getNextStartedService();
    }

    /** Android starts the service the app asked for. */
    private static void runStartedService() throws InterruptedException {
        Intent intent = startedService();
        assertEquals(DownloadFileServices.class.getName(), intent.getComponent().getClassName());
        // The service is built from the very intent the app sent and given one start command.
        Robolectric.buildService(DownloadFileServices.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pickInVideoFoundDialogDownloadsTheFile() throws Exception {
        File served = serve("clip5.mp4", 6000000); // the size check leaves a body this big unread
        ((EditText) main.findViewById(ViewIds.edtLink)).setText("https://www.facebook.com/watch/?v=clip5");
        main.findViewById(ViewIds.btnDownload).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoFoundDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(ViewIds.recyclerView);
        // 6000000 / 1048576 = 5.72, the size the SD row shows once its size check returns.
        waitFor(() -> texts(list).contains("Download SD\n5.72 MB"));
        list.getChildAt(0).performClick(); // SD

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProcessDownloadDialog);
        // The picked row already exists with state 4 before the service has run.
        assertEquals("4", rows().get(0)[1]);
        runStartedService();
        waitFor(() -> "0".equals(rows().get(0)[1]));

        String[] row = rows().get(0);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(row[0]).toPath()));
        waitFor(() -> !"0".equals(rows().get(0)[2])); // the percent was kept as it came (its writes may land in any order)
        // The size is stored as the same two-decimal megabyte text the dialog showed.
        assertEquals("5.72", row[3]);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(progress.getWindow().getDecorView()).contains(app().getString(R.string.download_complete)));
        assertTrue(texts(progress.getWindow().getDecorView()).contains(app().getString(R.string.share_video)));
    }

    @Test
    public void queuedFilesDownloadOneAfterAnother() throws Exception {
        serve("q1.mp4", 20000);
        serve("q2.mp4", 30000);
        DownloadViewModel downloads = new ViewModelProvider(main).get(DownloadViewModel.class);
        // Both rows are queued before any service runs, so the single started service must work
        // through both.
        downloads.startDownload(baseUrl + "/q1.mp4", "Video FB_q1.mp4", "mp4");
        downloads.startDownload(baseUrl + "/q2.mp4", "Video FB_q2.mp4", "mp4");
        waitFor(() -> rows().size() == 2);
        runStartedService();
        waitFor(() -> "0".equals(rows().get(0)[1]) && "0".equals(rows().get(1)[1]));
        for (String[] row : rows()) {
            // Each saved file has its own source's length (20000 or 30000 bytes), so neither took
            // the other's content.
            assertEquals(row[0].endsWith("q1.mp4") ? 20000 : 30000, new File(row[0]).length());
        }
    }

    @Test
    public void startCommandsWhileQueuedFetchEachFileOnce() throws Exception {
        serve("t1.mp4", 3000000); // still being fetched when the second pass comes to it
        serve("t2.mp4", 30000);
        DownloadViewModel downloads = new ViewModelProvider(main).get(DownloadViewModel.class);
        downloads.startDownload(baseUrl + "/t1.mp4", "Video FB_t1.mp4", "mp4");
        downloads.startDownload(baseUrl + "/t2.mp4", "Video FB_t2.mp4", "mp4");
        waitFor(() -> rows().size() == 2);
        ServiceController<DownloadFileServices> service = Robolectric.buildService(DownloadFileServices.class, startedService()).create();
        // Two start commands on one service instance give two passes over the same queue. t1, at
        // 3000000 bytes, is still downloading when the second pass reaches it.
        service.startCommand(0, 1);
        service.startCommand(0, 2); // the second pick's start command
        Thread.sleep(300); // both passes read the queue before either takes a file
        waitFor(() -> ShadowToast.shownToastCount() >= 2 && "0".equals(rows().get(0)[1]) && "0".equals(rows().get(1)[1]));
        // The extra wait and idle give any second fetch time to finish and post its toast before
        // the count is checked.
        Thread.sleep(300);
        idleFor(0);
        assertEquals(2, ShadowToast.shownToastCount()); // one "download complete" a file
    }

    @Test
    public void failedDownloadIsRetriedFromItsNotification() throws Exception {
        DownloadViewModel downloads = new ViewModelProvider(main).get(DownloadViewModel.class);
        downloads.startDownload(baseUrl + "/late.mp4", "Video FB_late.mp4", "mp4");
        waitFor(() -> rows().size() == 1);
        runStartedService();
        // late.mp4 is not served yet, so the download fails and the row takes state 1.
        waitFor(() -> "1".equals(rows().get(0)[1]));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure notification is the one with a content intent; its saved intent carries the
        // retry flag and the row's path.
        waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null));
        Notification failed = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> n.contentIntent != null).findFirst().get();
        Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
        assertTrue(retry.getBooleanExtra("retry", false));
        assertEquals(rows().get(0)[0], retry.getStringExtra("path"));

        // The file is served only now, so the retry started from the notification's own intent
        // ends with 10000 bytes.
        serve("late.mp4", 10000);
        Robolectric.buildService(DownloadFileServices.class, retry).create().startCommand(0, 1);
        waitFor(() -> "0".equals(rows().get(0)[1]));
        assertEquals(10000, new File(rows().get(0)[0]).length());
    }

    @Test
    public void stoppingADownloadDeletesFileAndRow() throws Exception {
        serve("stop.mp4", 20000);
        DownloadViewModel downloads = new ViewModelProvider(main).get(DownloadViewModel.class);
        downloads.startDownload(baseUrl + "/stop.mp4", "Video FB_stop.mp4", "mp4");
        waitFor(() -> rows().size() == 1);
        String path = rows().get(0)[0];
        // An empty file at the row's path lets the final check show that the cancel deletes it.
        new File(path).createNewFile();

        // The progress dialog is built directly for the queued path; its cancel asks for
        // confirmation in an AlertDialog.
        ProcessDownloadDialog dialog = ProcessDownloadDialog.factory.create(main, downloads, path, main);
        dialog.show();
        dialog.findViewById(ViewIds.txtCancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Requests come out in order, so the one from startDownload is taken off first to reach
        // the cancel request.
        startedService(); // the one startDownload asked for
        Intent cancel = startedService();
        assertTrue(cancel.getBooleanExtra("cancel", false));
        Robolectric.buildService(DownloadFileServices.class, cancel).create().startCommand(0, 1);
        // Moves the main looper clock 2500 ms before polling, so delayed main-thread work from the
        // cancel has run.
        idleFor(2500);
        waitFor(() -> rows().isEmpty());
        assertFalse(new File(path).exists());
    }
}
