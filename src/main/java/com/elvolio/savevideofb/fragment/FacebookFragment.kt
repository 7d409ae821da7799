package com.elvolio.savevideofb.fragment

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.activityViewModels
import com.elvolio.savevideofb.App
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.dialog.PayOneDialog
import com.elvolio.savevideofb.dialog.VideoFoundDialog
import com.elvolio.savevideofb.model.Link
import com.elvolio.savevideofb.util.AppPreferences
import com.elvolio.savevideofb.util.FileUtils
import com.elvolio.savevideofb.viewmodel.DownloadViewModel
import com.elvolio.savevideofb.viewmodel.MainActivityViewModel

// Java companions as values: a bare X.Companion.f() would look for a static f on the nested class
private val appPreferences: AppPreferences.Companion = AppPreferences.Companion
private val fileUtils: FileUtils.Companion = FileUtils.Companion

/** Facebook inside the app: a video played on the page opens the dialog that downloads it. */
class FacebookFragment : BaseFragment() {
    private val fbViewModel: MainActivityViewModel by activityViewModels()
    private val pageViewModel: DownloadViewModel by activityViewModels()

    override fun getLayoutId(): Int = R.layout.fragment_facebook

    override fun initData() {
        fbViewModel.urlLive.observe(viewLifecycleOwner) { url -> webView().loadUrl(url) }
        // back on this tab goes back in the page history; with none left it leaves the app
        fbViewModel.tabCountLive.observe(viewLifecycleOwner) { if (webView().canGoBack()) webView().goBack() else fbViewModel.trackEndBack() }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun bindViews() {
        val webView = webView()
        webView.settings.javaScriptEnabled = true
        // The page reaches this fragment under JS_NAME; only methods marked @JavascriptInterface
        // can be called from it.
        webView.addJavascriptInterface(this, JS_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Every loaded page has a new document, so the listener is added again after each
                // load.
                view.evaluateJavascript(WATCH_VIDEOS, null)
            }
        }
        webView.loadUrl(App.setting(requireContext(), R.string.facebook_url))
    }

    override fun setListeners() {}

    private fun webView(): WebView = requireView().findViewById(R.id.webView)

    /** Called by the page when one of its videos starts playing. */
    @JavascriptInterface
    fun onVideoPlay(urlVideo: String, urlThumb: String) {
        // Interface calls come on a WebView background thread; post moves to the main thread,
        // where the views, the page's url and the dialog must be used.
        webView().post { showVideoFound(urlVideo, urlThumb, webView().url ?: "") }
    }

    private fun showVideoFound(urlVideo: String, urlThumb: String, pageLink: String) {
        val dialog = VideoFoundDialog.Companion.create(requireContext(), null, urlVideo, urlThumb, pageLink, lifecycle)
        // Observed with the dialog as owner, so the observation ends with the dialog.
        dialog.selectedItem.observe(dialog) { link -> onLinkSelected(dialog, link) }
        dialog.show()
    }

    // The same rule as the Link tab: HD and audio need premium, "watch" opens a viewer, the rest downloads.
    private fun onLinkSelected(dialog: VideoFoundDialog, link: Link) {
        // HD and audio stay locked until the purchase flag is set.
        if ((link.quality == "HD" || link.quality == "audio") && !appPreferences.isPurchased()) {
            val payDialog = PayOneDialog.factory.create(requireContext())
            // A paid result rebuilds the activity; an unpaid one only closes the dialog.
            payDialog.result.observe(this) { paid ->
                payDialog.cancel()
                if (paid) requireActivity().recreate()
            }
            payDialog.show()
        } else if (link.quality == "watch") {
            fileUtils.openWithViewer(requireContext(), link.url)
        } else {
            // Example: type "mp4" gives a generated name ending in ".mp4".
            val name = fileUtils.generateFileName(link.type.contains("mp4")) + "." + link.type
            pageViewModel.startDownload(link.url, name, link.type)
            dialog.cancel()
        }
    }

    companion object {
        const val JS_NAME = "SaveVideoFb"
        // 'play' does not bubble: caught on its way down, it also comes from videos the page adds later
        private const val WATCH_VIDEOS = "document.addEventListener('play',function(e){var v=e.target;" +
            "if(v.tagName=='VIDEO')$JS_NAME.onVideoPlay(v.currentSrc||v.src,v.poster||'');},true);"
    }
}
