/*
 * Lets the user paste a Facebook video link, checks it, and turns it into a choice of downloads.
 * Text in the link field is checked as it changes. The download button sends the text to the link
 * view model. A failed result shows a toast and switches tab. A good result opens a dialog of
 * found links, where a choice goes through a purchase check and an ad before the file is watched
 * or downloaded. Each file path from the download model opens a progress dialog, and a path from
 * that dialog plays after an ad. Every start checks the clipboard, and the paste hint first slides
 * in once layout has given the status text a height.
 */
package com.elvolio.savevideofb.fragment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.ViewIds
import com.elvolio.savevideofb.dialog.PayOneDialog
import com.elvolio.savevideofb.dialog.ProcessDownloadDialog
import com.elvolio.savevideofb.dialog.VideoFoundDialog
import com.elvolio.savevideofb.model.DirectionPosition
import com.elvolio.savevideofb.model.Link
import com.elvolio.savevideofb.model.LinkFbResult
import com.elvolio.savevideofb.util.AppPreferences
import com.elvolio.savevideofb.util.FileUtils
import com.elvolio.savevideofb.util.ShareUtils
import com.elvolio.savevideofb.view.customview.CustomToast
import com.elvolio.savevideofb.viewmodel.DownloadViewModel
import com.elvolio.savevideofb.viewmodel.LinkViewModel
import com.elvolio.savevideofb.viewmodel.MainActivityViewModel
import com.github.ybq.android.spinkit.SpinKitView
import com.smarttech.smarttechlibrary.ads.AdManager

// Java companions as values: a bare X.Companion.f() would look for a static f on the nested class
private val appPreferences: AppPreferences.Companion = AppPreferences.Companion
private val fileUtils: FileUtils.Companion = FileUtils.Companion

class LinkFragment : BaseFragment() {
    /**
     * All three models come from activityViewModels, so they are shared with the hosting activity
     * and outlive this fragment's view.
     */
    private val fbViewModel: MainActivityViewModel by activityViewModels()
    private val pageViewModel: DownloadViewModel by activityViewModels()
    private val resultViewModel: LinkViewModel by activityViewModels()
    // The first visibility callback is ignored
    private var skipFirstHidden = false
    /**
     * Becomes true at the first global layout after a clipboard check. Until then checkClipboard
     * leaves the hint to onLayoutReady, because the status text has no height before layout and
     * the slide would use 0.
     */
    private var layoutAnimated = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_link
    }


    /**
     * Observers use the fragment itself as lifecycle owner. Every view is looked up through
     * requireView, so this must run while the view exists.
     */
    override fun setListeners() {
        resultViewModel.linkResult.observe(this
        ) { result: LinkFbResult? ->
            onLinkResult(
                result
            )
        }
        pageViewModel.fileLiveData.observe(this
        ) { s: String ->
            showLinkDialog(
                s
            )
        }
        requireView().findViewById<TextView>(ViewIds.btnPaste).setOnClickListener { v: View? ->
            onPasteButtonClick(
                v
            )
        }
        requireView().findViewById<TextView>(ViewIds.btnDownload).setOnClickListener { v: View? ->
            onDownloadClick(
                v
            )
        }
        requireView().findViewById<ImageView>(ViewIds.btnClearText).setOnClickListener { v: View? ->
            onClearClick(
                v
            )
        }
        requireView().findViewById<EditText>(ViewIds.edtLink)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(c: CharSequence?, start: Int, count: Int, after: Int) {}
                // Non-Facebook text is wiped at once. Typing "abc" fails isFacebookLink, and
                // setText("") re-enters this method with empty text, which disables the button and
                // hides the clear icon. Only after that is the failure status set and the hint
                // shown.
                override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {
                    val clearImage = requireView().findViewById<ImageView>(ViewIds.btnClearText)
                    // Text made only of whitespace counts as empty and takes the else branch.
                    if (c != null && !c.isBlank() && c.isNotEmpty()) {
                        if (ShareUtils.isFacebookLink(c.toString())) {
                            enableDownloadButton()
                            requireView().findViewById<TextView>(ViewIds.tvLinkStatus)
                                .text = getString(R.string.link_paste)
                            clearImage.visibility = View.VISIBLE
                        } else {
                            disableDownloadButton()
                            requireView().findViewById<EditText>(ViewIds.edtLink)
                                .setText("")
                            requireView().findViewById<TextView>(ViewIds.tvLinkStatus).text =
                                getString(R.string.link_fail)
                        }
                        showPasteHint()
                    } else {
                        disableDownloadButton()
                        clearImage.visibility = View.INVISIBLE
                    }
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
    }

    override fun initData() {}
    override fun bindViews() {
        val clearImage = requireView().findViewById<ImageView>(ViewIds.btnClearText)
        loadImage(clearImage, R.drawable.ic_clear_text)
    }

    private fun hideKeyboard() {
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            requireView().findViewById<EditText>(ViewIds.edtLink).windowToken, 0
        )
    }

    /**
     * Called for each path the download model emits. Every call builds a new dialog and a new
     * observer on its path, owned by this fragment.
     */
    private fun showLinkDialog(path: String) {
        val d = ProcessDownloadDialog.factory.create(
            requireContext(), pageViewModel, path, this
        )
        d.pathLiveData.observe(this) { dt: String -> openFile(dt) }
        d.show()
    }

    /**
     * The player opens only from the ad listener's callback, so it waits for the ad presenter to
     * report a result.
     */
    private fun openFile(dt: String) {
        AdManager.presenter.show("", object : AdManager.AdListener {
            override fun onResult(data: Any?) {
                fileUtils.openVideoPlayer(requireContext(), dt)
            }
        }, requireActivity())
    }


    private fun onPasteButtonClick(v: View?) {
        checkClipboard()
    }

    /**
     * Puts the screen into a loading state that only onLinkResult undoes. The spinner shows and
     * the button is disabled and blanked, so a second tap can't start another fetch. The field's
     * current text is sent unchanged.
     */
    private fun onDownloadClick(v: View?) {
        requireView().findViewById<SpinKitView>(ViewIds.loadingView).visibility = View.VISIBLE
        val btnDownload = requireView().findViewById<TextView>(ViewIds.btnDownload)
        btnDownload.isEnabled = false
        btnDownload.text = ""
        resultViewModel.fetchLink(requireView().findViewById<EditText>(ViewIds.edtLink).text.toString())
        fbViewModel.setLoading(true)
    }

    private fun onClearClick(v: View?) {
        requireView().findViewById<EditText>(ViewIds.edtLink).setText("")
    }

    /**
     * The loading state is cleared first on every result, so the button and spinner recover even
     * when the fetch fails.
     */
    private fun onLinkResult(result: LinkFbResult?) {
        fbViewModel.setLoading(false)
        fbViewModel.refreshCurrentTab()
        requireView().findViewById<SpinKitView>(ViewIds.loadingView).visibility =
            View.INVISIBLE
        val btnDownload = requireView().findViewById<TextView>(ViewIds.btnDownload)
        btnDownload.isEnabled = true
        btnDownload.text = getString(R.string.download)
        // A null result, null links or an empty list all count as failure. A non-null result still
        // passes its videoUrl on, and the tab switch happens in every failure case.
        if (result == null || result.links == null || result.links.isEmpty()) {
            CustomToast.makeText(
                requireContext(), getString(R.string.error_get_link)
            ).show()
            if (result != null) {
                fbViewModel.setUrlInput(result.videoUrl)
            }
            fbViewModel.setCurrentTab(DirectionPosition(1, true))
            return
        }
        val rd = VideoFoundDialog.Companion.create(
            requireContext(),
            result,
            "",
            result.thumbnail,
            "",
            lifecycle
        )
        // The selection is observed with the dialog as lifecycle owner
        rd.selectedItem.observe(rd
        ) { l: Link? ->
            onLinkSelected(
                rd, l!!
            )
        }
        rd.show()
    }

    /**
     * Picks one of three paths by quality. HD or audio without a purchase opens the payment
     * dialog. "watch" opens the URL in a viewer. Anything else, including HD once purchased,
     * downloads. Watch and download both run only from an ad callback.
     */
    private fun onLinkSelected(rd: VideoFoundDialog, l: Link) {
        val quality = l.quality
        val type = l.type
        // HD and audio downloads require a purchase
        if ((quality == "HD" || quality == "audio") && !appPreferences.isPurchased()) {
            val pd = PayOneDialog.factory.create(requireContext())
            pd.result.observe(this) { r: Boolean ->
                onPaymentResult(
                    pd, r
                )
            }
            pd.show()
            return
        }
        if (quality == "watch") {
            AdManager.presenter.show("", object : AdManager.AdListener {
                override fun onResult(data: Any?) {
                    fileUtils.openWithViewer(rd.context, l.url)
                }
            }, requireActivity())
            return
        }
        AdManager.presenter.show("download", object : AdManager.AdListener {
            override fun onResult(data: Any?) {
                // With type "mp4", generateFileName gets true and the name ends in ".mp4". With
                // type "mp3" it gets false and the name ends in ".mp3". The found dialog closes
                // only after the download is handed to the model.
                val name: String = fileUtils.generateFileName(type.contains("mp4")) + "." + type
                pageViewModel.startDownload(l.url, name, type)
                rd.cancel()
            }
        }, requireActivity())
    }

    /**
     * The payment dialog closes either way. Only on success is the activity recreated, which
     * rebuilds this fragment with fresh state.
     */
    private fun onPaymentResult(pd: PayOneDialog, r: Boolean) {
        pd.cancel()
        if (r) {
            requireActivity().recreate()
        }
    }

    /**
     * Runs from the end action of the zero-duration animation started in onStart, so the clipboard
     * check happens after onStart has returned rather than inside it.
     */
    private fun onPasteAnimationEnd() {
        checkClipboard()
    }

    /**
     * A successful paste or a Facebook link already in the field both enable the button. Otherwise
     * the button is disabled and the status says no link was found.
     */
    private fun checkClipboard() {
        if (ShareUtils.pasteLinkFromClipboard(
                requireView().findViewById(
                    ViewIds.edtLink
                ), requireContext()
            )
        ) {
            requireView().findViewById<TextView>(ViewIds.tvLinkStatus).text =
                getString(R.string.link_paste)
            enableDownloadButton()
        } else if (ShareUtils.isFacebookLink(requireView().findViewById<EditText>(ViewIds.edtLink).text.toString())) {
            requireView().findViewById<TextView>(ViewIds.tvLinkStatus).text =
                getString(R.string.link_paste)
            enableDownloadButton()
        } else {
            disableDownloadButton()
            requireView().findViewById<TextView>(ViewIds.tvLinkStatus).text =
                getString(R.string.no_link_fb)
        }
        // Before the first layout the status height is still 0, so the hint waits for
        // onLayoutReady instead.
        if (layoutAnimated) {
            showPasteHint()
        }


        val status = requireView().findViewById<TextView>(ViewIds.tvLinkStatus)
        // A new listener is added on each call. The first layout after it calls onLayoutReady.
        status.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // once is enough: each start and paste adds it again
                status.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutReady()
            }
        })
    }

    /**
     * Runs after every clipboard check, but shows the hint here only before the first layout.
     * Later checks show it directly in checkClipboard.
     */
    private fun onLayoutReady() {
        if (!layoutAnimated) {
            showPasteHint()
        }
        layoutAnimated = true
    }

    private fun disableDownloadButton() {
        // The button is dimmed to 60% opacity as well as disabled, and enableDownloadButton
        // restores both.
        requireView().findViewById<TextView>(ViewIds.btnDownload).alpha = 0.6f
        requireView().findViewById<TextView>(ViewIds.btnDownload).isEnabled = false
    }

    private fun enableDownloadButton() {
        requireView().findViewById<TextView>(ViewIds.btnDownload).alpha = 1.0f
        requireView().findViewById<TextView>(ViewIds.btnDownload).isEnabled = true
    }

    /**
     * Slides the link frame to pivotY minus the status height in 200 ms and shows the status fully
     * opaque. After a 500 ms delay it fades the status out over 1500 ms, then calls hideHintFrame.
     * With the default centre pivot, a 120 px frame and a 40 px status give a shift of 60 − 40 =
     * 20 px.
     */
    private fun showPasteHint() {
        val ani1 = requireView().findViewById<FrameLayout>(ViewIds.layoutLink).animate()
        ani1.setDuration(200)
        ani1.translationY(
            requireView().findViewById<FrameLayout>(ViewIds.layoutLink).pivotY
                    - requireView().findViewById<TextView>(ViewIds.tvLinkStatus).height
        )
        requireView().findViewById<TextView>(ViewIds.tvLinkStatus).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tvLinkStatus).alpha = 1.0f
        val ani2 = requireView().findViewById<TextView>(ViewIds.tvLinkStatus).animate()
        ani2.startDelay = 500
        ani2.setDuration(1500)
        ani2.alpha(0f)
        ani2.withEndAction { hideHintFrame() }
    }

    /**
     * The end action can fire after the view is gone, so the nullable view is checked before
     * requireView is used. With the default centre pivot the frame moves to minus half its height,
     * for example 60 − 120 = −60 px for a 120 px frame.
     */
    private fun hideHintFrame() {
        if (view?.findViewById<FrameLayout>(ViewIds.layoutLink) != null) {
            val ani2 = requireView().findViewById<FrameLayout>(ViewIds.layoutLink).animate()
            ani2.setDuration(300)
            ani2.translationY(
                requireView().findViewById<FrameLayout>(ViewIds.layoutLink).pivotY
                        - requireView().findViewById<FrameLayout>(ViewIds.layoutLink).height
            )
        }
    }

    /**
     * After the skipped first call, the keyboard is hidden whenever the fragment becomes hidden.
     * Becoming visible does nothing.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (!skipFirstHidden) {
            skipFirstHidden = true
            return
        }
        if (!visible) {
            hideKeyboard()
        }
    }

    override fun onStart() {
        super.onStart()
        onScreenStart()
        // Every start repeats the clipboard check through this animation's end action, so a link
        // copied while the fragment was stopped is picked up when it starts again.
        val ani = requireView().findViewById<TextView>(ViewIds.btnPaste).animate()
        ani.setDuration(0)
        ani.alpha(1f)
        ani.withEndAction { onPasteAnimationEnd() }
    }
}
