/*
 * Exercises the My files tab on two video files. Before MainActivity starts, the files are written
 * to the save directory and their rows inserted through VideoRepository. The list shows the newer
 * row first: row 0 is Video FB_2 and row 1 is Video FB_1. The menu helper drives each row's popup
 * menu. Results are checked against the file system and against a direct SQL read of the my_file
 * table. One test plays, shares, deletes and extracts audio; the other walks the rename dialog's
 * refusals before a valid rename.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.database.UserDataRoomDB;
import com.elvolio.savevideofb.database.repository.VideoRepository;
import com.elvolio.savevideofb.dialog.RenameFileDialog;
import com.elvolio.savevideofb.model.MyFile;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.view.activity.MainActivity;
import com.elvolio.savevideofb.view.activity.VideoPlayerActivity;

import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** My files and rename, on two downloaded files. */
public class MyFilesTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView list;
    private File first;
    private File second;

    @Before
    public void twoDownloadedFiles() throws Exception {
        // With storage already granted, the only start-up dialog left to dismiss is the one closed
        // below.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String dir = FileUtils.Companion.resolveSaveDir(app());
        first = downloaded(dir + "/Video FB_1.mp4");
        second = downloaded(dir + "/Video FB_2.mp4");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
        ((ViewPager) main.findViewById(ViewIds.viewPager)).setCurrentItem(2);
        list = main.findViewById(ViewIds.recyclerView);
        // Rows appear only after the database is read, so the test waits for exactly two children
        // before any test runs.
        waitFor(() -> list.getChildCount() == 2);
    }

    private static File downloaded(String path) throws Exception {
        File file = new File(path);
        // Four bytes are enough on disk. The size and duration shown in the list ("0.01 MB
        // 00:10") come from the MyFile row, not from the file.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // The insert runs on Schedulers.io() and blockingAwait holds the caller until the row is
        // stored.
        VideoRepository.Companion.getInstance(app())
                .insert(new MyFile(0L, path, "http://x/v.mp4", "00:10", true, 0, "0.01", "11/12/2026", 100))
                .subscribeOn(Schedulers.io()).blockingAwait();
        return file;
    }

    private static List<String> paths() {
        List<String> paths = new ArrayList<>();
        try (Cursor c = UserDataRoomDB.getInstance(app()).getOpenHelper().getReadableDatabase()
                .query("SELECT path FROM my_file WHERE state = 0 ORDER BY myId")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** Opens the row's menu and picks an option (repost, share, rename, audio, delete). */
    private void menu(int row, int option) {
        list.getChildAt(row).findViewById(R.id.btnMenu).performClick();
        idleFor(100);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(com.skydoves.powermenu.R.id.power_menu_listView);
        // ListView positions count header views, so the clicked position is the option plus the
        // header count. With one header, option 4 becomes position 5, while the id argument stays
        // 4.
        options.performItemClick(null, option + options.getHeaderViewsCount(), option);
        idleFor(500);
    }

    @Test
    public void listPlayShareDeleteAndExtractAudio() throws Exception {
        assertTrue(texts(list).contains("Video FB_2.mp4\n0.01 MB  00:10\n11/12/2026"));

        // Row 1 is the older file, so the player is started with first's path in the bundle_app
        // extra.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getPath(), play.getBundleExtra("bundle_app").getString("path"));

        menu(1, 1);
        Intent share = shadowOf(main).getNextStartedActivity();
        // The started intent carries the real ACTION_SEND_MULTIPLE share intent inside
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Option 4 on row 0 deletes second. After confirming, both its file and its row are gone,
        // leaving only first's path.
        menu(0, 4);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(second.exists());
        assertEquals(List.of(first.getPath()), paths());

        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // Registers a five-byte AAC track for first's path, so that the media extractor finds an
        // audio track when it opens that file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(first.getPath()), audio, new byte[]{9, 8, 7, 6, 5});
        menu(0, 3);
        // Option 3 extracts the audio into a new .mp3 file. Its row is added after the video's, so
        // it sits at index 1.
        waitFor(() -> paths().size() == 2);
        File sound = new File(paths().get(1));
        assertTrue(sound.getPath().endsWith(".mp3"));
        assertTrue(sound.length() > 0);
    }

    @Test
    public void renameRefusesEmptyForbiddenAndTakenNamesThenRenames() throws Exception {
        menu(0, 2);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename instanceof RenameFileDialog);
        EditText name = rename.findViewById(ViewIds.edtFileName);
        TextView message = rename.findViewById(ViewIds.txtMessage);
        assertEquals("Video FB_2", name.getText().toString());

        // Each pair holds the name to type and the string resource expected in the message. "Video
        // FB_1" is refused because first already uses that name.
        String[][] refused = {{"", "text_empty"}, {"a/b?", "text_special"}, {"Video FB_1", "file_exits"}};
        for (String[] attempt : refused) {
            name.setText(attempt[0]);
            rename.findViewById(ViewIds.txtConfirm).performClick();
            assertTrue(rename.isShowing());
            int id = app().getResources().getIdentifier(attempt[1], "string", app().getPackageName());
            // Each refusal keeps the dialog open and shows the message for that case.
            assertEquals(app().getString(id), message.getText().toString());
            assertEquals(View.VISIBLE, message.getVisibility());
        }

        name.setText("Holiday");
        rename.findViewById(ViewIds.txtConfirm).performClick();
        assertFalse(rename.isShowing());
        // Only the base name is typed; the file keeps its .mp4 extension in the same folder.
        File renamed = new File(second.getParent(), "Holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(second.exists());
        waitFor(() -> paths().contains(renamed.getPath()));
    }
}
