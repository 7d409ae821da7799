/*
 * Covers SettingActivity. The save folder is chosen from a folder-tree picker, and a later
 * download is checked to land in it. The rate, feedback, about, share, policy and back rows are
 * each tapped. The bubble switch is tried before and after a purchase flag is set. open builds a
 * new activity each time, so what it shows after reopening comes from stored preferences. tapRow
 * clicks the picker row whose text matches exactly; if none does, it fails listing every row's
 * text.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elvolio.savevideofb.dialog.AboutDialog;
import com.elvolio.savevideofb.dialog.FeedbackDialog;
import com.elvolio.savevideofb.dialog.PayOneDialog;
import com.elvolio.savevideofb.dialog.RateAppDialog;
import com.elvolio.savevideofb.linkpaste.ChatHeadService;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.view.activity.SettingActivity;
import com.elvolio.savevideofb.viewmodel.DownloadViewModel;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

/** Settings. */
public class SettingsTest extends AppTestBase {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the picker's row whose text is the given one. */
    private static void tapRow(RecyclerView rows, String text) {
        idleFor(100);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(rows));
    }

    @Test
    public void saveFolderIsPickedFromTheFolderTree() throws Exception {
        // The default root is resolveSaveDir. Adding Movies/Trips and a file under Movies gives
        // the picker two folder levels and one file to hide.
        File root = new File(FileUtils.Companion.resolveSaveDir(app()));
        File trips = new File(root, "Movies/Trips");
        trips.mkdirs();
        new File(root, "Movies/clip.mp4").createNewFile();
        SettingActivity settings = open();
        assertEquals(root.getPath(), ((TextView) settings.findViewById(ViewIds.tvLocationPath)).getText().toString());

        settings.findViewById(ViewIds.layoutLocation).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's RecyclerView is the first child of the dialog's custom view.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Folder rows end in a slash. Tapping one opens that folder, and its listing omits files,
        // as the clip.mp4 check shows.
        tapRow(rows, "Movies/");
        idleFor(100);
        assertFalse(texts(rows).contains("clip.mp4")); // folders only
        tapRow(rows, "Trips/");
        // The positive button saves the folder currently open, Trips, as the root path and shows
        // it on the screen.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);

        assertEquals(trips.getPath(), ((TextView) settings.findViewById(ViewIds.tvLocationPath)).getText().toString());
        assertEquals(trips.getPath(), AppPreferences.Companion.getRootPath());

        // used at once: Settings opened again shows it, and the next download goes there
        assertEquals(trips.getPath(), ((TextView) open().findViewById(ViewIds.tvLocationPath)).getText().toString());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serve("picked.mp4", 1000);
        // A 1000-byte file is downloaded through the view model, to be saved under the new root.
        new ViewModelProvider(settings).get(DownloadViewModel.class)
                .startDownload(baseUrl + "/picked.mp4", "Video FB_picked.mp4", "mp4");
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        // Robolectric does not run started services by itself, so the captured intent is used to
        // build DownloadFileServices and deliver its start command.
        Robolectric.buildService(DownloadFileServices.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        File picked = new File(trips, "Video FB_picked.mp4");
        // The full 1000 bytes arriving in Trips shows that downloads use the picked root.
        waitFor(() -> picked.length() == 1000);
    }

    @Test
    public void rateFeedbackAboutShareAndPolicy() {
        SettingActivity settings = open();
        settings.findViewById(ViewIds.layoutRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);
        settings.findViewById(ViewIds.layoutFeedback).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        settings.findViewById(ViewIds.layoutAbout).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        assertEquals("Version: 1.1.1\nAll right copyrighted", ((TextView) about.findViewById(ViewIds.README_txt_version)).getText().toString());

        settings.findViewById(ViewIds.layoutShare).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link, id=<package name>.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app().getPackageName()));
        settings.findViewById(ViewIds.tvPolicy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(ViewIds.btnBack).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void bubbleSwitchNeedsPremium() {
        SettingActivity settings = open();
        settings.findViewById(ViewIds.layoutAssistiveTouch).performClick();
        // Without a purchase, the row opens PayOneDialog, the preference stays off and no service
        // starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayOneDialog);
        assertFalse(AppPreferences.Companion.isAssistiveTouch());
        assertEquals(null, shadowOf(app()).getNextStartedService());
        ShadowDialog.getLatestDialog().dismiss();

        // The is_purchase key in Hawk marks the app as bought, and overlay drawing is allowed. The
        // reopened screen then hides the premium row and lets the switch work.
        Hawk.put("is_purchase", true); // bought in an earlier run
        ShadowSettings.setCanDrawOverlays(true);
        settings = open();
        assertEquals(android.view.View.GONE, settings.findViewById(ViewIds.layoutPremium).getVisibility());
        settings.findViewById(ViewIds.layoutAssistiveTouch).performClick();
        assertTrue(AppPreferences.Companion.isAssistiveTouch());
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), start.getComponent().getClassName());
        // Switching on starts ChatHeadService without the stop extra. Switching off sends another
        // start to the same path with stop set to true.
        assertFalse(start.getBooleanExtra("stop", false));
        settings.findViewById(ViewIds.layoutAssistiveTouch).performClick();
        assertFalse(AppPreferences.Companion.isAssistiveTouch());
        assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra("stop", false));
    }
}
