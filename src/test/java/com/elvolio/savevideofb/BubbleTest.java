/*
 * Drives ChatHeadService, the floating bubble, through Robolectric. start creates the service,
 * runs one start command, and checks that it added two windows and turned the assistive-touch
 * preference on. The first test feeds the open window a non-Facebook text, a typed link and a
 * pasted link, fetches qualities from the local server, and checks that picking one starts
 * DownloadFileServices. Both tests then check that stopping removes every window and clears the
 * preference.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvolio.savevideofb.linkpaste.ChatHeadService;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The floating bubble. */
public class BubbleTest extends AppTestBase {

    /**
     * Set by start and read by windows, so windows works only after start has run.
     */
    private ServiceController<ChatHeadService> bubble;

    /** The bubble's windows over other apps: its icon, then its open window. */
    private List<View> windows() {
        WindowManager manager = (WindowManager) bubble.get().getSystemService(Context.WINDOW_SERVICE);
        // Returns the views the shadow window manager holds, in the order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private ServiceController<ChatHeadService> start() {
        bubble = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        idleFor(100);
        assertTrue(AppPreferences.Companion.isAssistiveTouch());
        assertEquals(2, windows().size());
        return bubble;
    }

    @Test
    public void windowTakesALinkListsQualitiesAndQueuesThePick() throws Exception {
        serve("clip11.mp4", 25000);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        View window = windows().get(1);
        EditText edtLink = window.findViewById(R.id.edtLink);
        TextView btnDownload = window.findViewById(R.id.btnDownload);

        edtLink.setText("just some text");
        // The rejected text is cleared from the field, and the failure message is shown instead.
        assertEquals("", edtLink.getText().toString());
        assertEquals(app().getString(R.string.link_fail), ((TextView) window.findViewById(R.id.txtFail)).getText());
        assertFalse(btnDownload.isEnabled());

        edtLink.setText("https://www.facebook.com/watch/?v=typed");
        assertTrue(btnDownload.isEnabled());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://fb.watch/clip11/"));
        window.findViewById(R.id.btnPaste).performClick();
        // Lets the main-thread work posted by the paste click run before the field is read.
        idleFor(100);
        assertEquals("https://fb.watch/clip11/", edtLink.getText().toString());

        btnDownload.performClick();
        RecyclerView qualities = window.findViewById(R.id.rclLinkDownLoad);
        // Waits for the list's parent to show and for the SD row sized from the 25000-byte file:
        // 25000 / 1048576 is 0.0238, shown as 0.02 MB.
        waitFor(() -> ((View) qualities.getParent()).getVisibility() == View.VISIBLE && texts(qualities).contains("Download SD\n0.02 MB"));
        qualities.getChildAt(0).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(DownloadFileServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A start intent with the stop extra makes the service stop itself; destroy then runs its
        // teardown, after which no window remains.
        bubble.withIntent(new Intent(app(), ChatHeadService.class).putExtra("stop", true)).startCommand(0, 2);
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        bubble.destroy();
        assertEquals(0, windows().size());
        assertFalse(AppPreferences.Companion.isAssistiveTouch());
    }

    @Test
    public void closingTheBubbleEndsTheService() {
        start();
        ViewGroup window = (ViewGroup) windows().get(1);
        // The close control is taken as the window's last child; the text check below confirms
        // that choice.
        View close = window.getChildAt(window.getChildCount() - 1);
        assertEquals("✕", ((TextView) close).getText().toString());
        close.performClick();
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        assertFalse(AppPreferences.Companion.isAssistiveTouch());
        assertEquals(0, windows().size());
        bubble.destroy();
    }
}
