/*
 * Tests the Link tab from input to result. A Facebook link the link service knows opens the found
 * dialog with SD, HD, audio and watch rows, and HD needs premium. A link the service cannot
 * resolve shows an error toast and moves the pager to the Facebook tab. Non-Facebook text is
 * rejected at the field, and ShareUtils' link check and HTML extraction are tested directly on
 * small page strings.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.dialog.PayOneDialog;
import com.elvolio.savevideofb.dialog.VideoFoundDialog;
import com.elvolio.savevideofb.util.ShareUtils;
import com.elvolio.savevideofb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Get links: the Link tab through LinkFbPresenter and the link-service stand-in. */
public class LinkTest extends AppTestBase {

    @Test
    public void knownLinkListsQualitiesAndUnknownLinkSwitchesToFacebookTab() throws Exception {
        serve("clip1.mp4", 30000);
        serve("clip1_hd.mp4", 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
        EditText edtLink = main.findViewById(ViewIds.edtLink);
        TextView btnDownload = main.findViewById(ViewIds.btnDownload);

        edtLink.setText("https://www.facebook.com/watch/?v=clip1");
        assertTrue(btnDownload.isEnabled());
        btnDownload.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoFoundDialog);
        Dialog found = ShadowDialog.getLatestDialog();
        RecyclerView list = found.findViewById(ViewIds.recyclerView);
        // Rows show "... MB" until their size checks return, so the wait ends once every size is
        // filled in.
        waitFor(() -> !texts(list).contains("... MB"));
        String rows = texts(list);
        // 30000 and 60000 bytes over 1048576 round to 0.03 and 0.06 MB.
        assertTrue(rows, rows.contains("Download SD\n0.03 MB"));
        assertTrue(rows, rows.contains("Download HD\n0.06 MB"));
        assertTrue(rows, rows.contains("Download audio"));
        assertTrue(rows, rows.contains("Watch video now"));

        // HD needs premium: the pick opens the upgrade offer, billing answers unpaid
        list.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayOneDialog);
        found.dismiss();

        edtLink.setText("https://fb.watch/nothing-here/");
        btnDownload.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_get_link), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        // Index 1 is the Facebook tab that the unresolved link is handed to.
        assertEquals(1, ((ViewPager) main.findViewById(ViewIds.viewPager)).getCurrentItem());
    }

    @Test
    public void onlyFacebookLinksAreTaken() {
        // The offer dialog is left open here, since this test reads only views and ShareUtils.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText edtLink = main.findViewById(ViewIds.edtLink);
        edtLink.setText("https://example.com/video");
        // A non-Facebook link never stays in the field: it is cleared, the status shows link_fail,
        // and download stays disabled.
        assertEquals("", edtLink.getText().toString());
        assertEquals(main.getString(R.string.link_fail), ((TextView) main.findViewById(ViewIds.tvLinkStatus)).getText());
        assertFalse(main.findViewById(ViewIds.btnDownload).isEnabled());

        assertTrue(ShareUtils.INSTANCE.isFacebookLink("https://www.facebook.com/user/videos/1/"));
        assertTrue(ShareUtils.INSTANCE.isFacebookLink("https://fb.watch/abc/"));
        // Only https links count: the same facebook.com path over http is refused.
        assertFalse(ShareUtils.INSTANCE.isFacebookLink("http://www.facebook.com/user/videos/1/"));
    }

    @Test
    public void linkPageParsing() {
        String page = "<img class=\"lib-img-show\" src=\"http://x/t.jpg\" onerror=\"r()\">"
                + "<a id=\"sdlink\" href=\"http://x/sd.mp4?a=1&amp;b=2\" download=\"\">SD</a>"
                + "<a id=\"hdlink\" href=\"http://x/hd.mp4\" download=\"\">HD</a>";
        // The &amp; entity in the href comes back as a plain &, and the boolean picks the hdlink
        // anchor over sdlink.
        assertEquals("http://x/sd.mp4?a=1&b=2", ShareUtils.INSTANCE.extractDownloadLink(page, false));
        assertEquals("http://x/hd.mp4", ShareUtils.INSTANCE.extractDownloadLink(page, true));
        assertEquals("http://x/t.jpg", ShareUtils.INSTANCE.extractImageSource(page));
        String noLinks = "<p>No video was found at this link.</p>";
        // With no match, a download link comes back null but an image source comes back as an
        // empty string.
        assertNull(ShareUtils.INSTANCE.extractDownloadLink(noLinks, false));
        assertEquals("", ShareUtils.INSTANCE.extractImageSource(noLinks));
        // A null page is accepted and gives null rather than throwing.
        assertNull(ShareUtils.INSTANCE.extractDownloadLink(null, true));
        // a link tag without the download attribute gives no link
        assertNull(ShareUtils.INSTANCE.extractDownloadLink("<a id=\"sdlink\" href=\"http://x/sd.mp4\">SD</a>", false));
    }
}
