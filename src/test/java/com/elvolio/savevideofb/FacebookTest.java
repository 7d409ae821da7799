/*
 * Tests the Facebook tab's WebView and its JavaScript bridge against pages and files on the local
 * server. The first test follows a link the Link tab could not resolve into the WebView and checks
 * the back key with and without page history. It then calls the bridge's onVideoPlay as the page
 * would and picks SD in the found dialog. The second test checks that a video the link service
 * does not know still offers SD and watch, and that watch opens a viewer for the video's URL.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvolio.savevideofb.dialog.RateAppDialog;
import com.elvolio.savevideofb.dialog.VideoFoundDialog;
import com.elvolio.savevideofb.fragment.FacebookFragment;
import com.elvolio.savevideofb.services.DownloadFileServices;
import com.elvolio.savevideofb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The Facebook tab. */
public class FacebookTest extends AppTestBase {

    @Test
    public void handedOverPageLoadsAndAVideoPlayedThereDownloads() throws Exception {
        serve("clip8.mp4", 40000);
        serve("clip8_hd.mp4", 80000);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
        WebView web = main.findViewById(R.id.webView);
        // The WebView starts on facebook_url, which startServer pointed at the local server's
        // facebook.html.
        assertEquals(baseUrl + "/facebook.html", shadowOf(web).getLastLoadedUrl());

        // the Link tab hands over a link it found no video at
        String page = "https://www.facebook.com/watch/?v=clip8";
        // Writing a zero-length clip8.mp4 and deleting it leaves no such file, so this link gets
        // no video and is handed to the WebView.
        serve("clip8.mp4", 0).delete();
        ((EditText) main.findViewById(ViewIds.edtLink)).setText(page);
        main.findViewById(ViewIds.btnDownload).performClick();
        waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // Page 1 of the pager is the Facebook tab.
        assertEquals(1, ((ViewPager) main.findViewById(ViewIds.viewPager)).getCurrentItem());
        // back with no page history leaves the app: the rate dialog (rating not yet given)
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateAppDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // back goes back in the page's history (Robolectric's WebView keeps it as pages report it)
        shadowOf(web).pushEntryToHistory(baseUrl + "/facebook.html");
        shadowOf(web).pushEntryToHistory(page);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!main.isFinishing());
        web.loadUrl(page);

        // the page plays its video: the fragment opens the dialog with it
        serve("clip8.mp4", 40000);
        // The object registered under JS_NAME is the fragment itself, so calling onVideoPlay on it
        // directly does what the page's script would.
        FacebookFragment fragment = (FacebookFragment) shadowOf(web).getJavascriptInterface(FacebookFragment.JS_NAME);
        fragment.onVideoPlay(baseUrl + "/clip8.mp4", "");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoFoundDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(ViewIds.recyclerView);
        waitFor(() -> texts(list).contains("Download HD\n0.08 MB"));
        assertTrue(texts(list).contains("Download SD\n0.04 MB"));

        list.getChildAt(0).performClick(); // SD
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadFileServices.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void watchPlaysAVideoTheLinkServiceDoesNotKnow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
        WebView web = main.findViewById(R.id.webView);
        web.loadUrl("https://www.facebook.com/watch/?v=pageonly");
        FacebookFragment fragment = (FacebookFragment) shadowOf(web).getJavascriptInterface(FacebookFragment.JS_NAME);
        fragment.onVideoPlay(baseUrl + "/pageonly.mp4", "");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoFoundDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(ViewIds.recyclerView);
        waitFor(() -> list.getChildCount() == 2); // no links from the service: SD and watch stay

        list.getChildAt(1).performClick(); // watch
        // The watch row starts an ACTION_VIEW intent whose data is the video URL, not one of the
        // app's own activities.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(baseUrl + "/pageonly.mp4", viewer.getDataString());
    }
}
