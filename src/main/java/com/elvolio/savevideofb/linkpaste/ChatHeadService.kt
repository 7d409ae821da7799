/*
 * Runs a foreground service that shows one floating chat head whose expanded content holds two
 * windows, a link-paste window and a video-found window, both cached in viewCache so detaching and
 * re-attaching keeps their state. A pasted link is checked with ShareUtils.isFacebookLink and then
 * sent to LinkFbPresenter. Its LiveData result reaches onLinkResult, which switches to the
 * video-found window. That window loads the SD thumbnail and unknown sizes on a background
 * executor and posts them back to the UI thread, and picking a quality inserts a MyFile row before
 * DownloadFileServices is started. onCreate must run before the stack methods, because it creates
 * chatHeadManager. The companion-level isDestroyed flag is how background tasks learn the views
 * are gone.
 */
package com.elvolio.savevideofb.linkpaste

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.database.repository.VideoRepository
import com.elvolio.savevideofb.executor.AppExecutors
import com.elvolio.savevideofb.fetch.LinkFbPresenter
import com.elvolio.savevideofb.linkpaste.chathead.ChatHeadHost
import com.elvolio.savevideofb.linkpaste.chathead.ChatHeadManager
import com.elvolio.savevideofb.model.Link
import com.elvolio.savevideofb.model.LinkFbResult
import com.elvolio.savevideofb.model.MyFile
import com.elvolio.savevideofb.services.DownloadFileServices
import com.elvolio.savevideofb.ui.adapter.QualityAdapter
import com.elvolio.savevideofb.util.AppPreferences
import com.elvolio.savevideofb.util.DateFormatter
import com.elvolio.savevideofb.util.FileUtils
import com.elvolio.savevideofb.util.NotificationHelper
import com.elvolio.savevideofb.util.ShareUtils
import com.elvolio.savevideofb.view.customview.CustomToast
import com.github.ybq.android.spinkit.SpinKitView
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat
import java.util.Calendar
import java.util.HashMap

// Java companions as values: a bare X.Companion.f() would look for a static f on the nested class
private val appPreferences: AppPreferences.Companion = AppPreferences.Companion
private val fileUtils: FileUtils.Companion = FileUtils.Companion
private val videoRepository: VideoRepository.Companion = VideoRepository.Companion
private val dateFormatter: DateFormatter.Companion = DateFormatter.Companion

class ChatHeadService : Service() {

    /**
     * Returned by onBind for every bind; LocalBinder declares no members of its own.
     */
    private val binder: IBinder = LocalBinder()

    /**
     * Holds the two inflated windows under KEY_WINDOW_DOWNLOAD and KEY_WINDOW_VIDEO_FOUND.
     * detachView leaves them here for reuse, and removeView drops them so the next attach inflates
     * fresh ones.
     */
    private val viewCache: MutableMap<String, View> = HashMap()

    /**
     * Passed to linkFetcher and also used for the database insert in startDownload; onDestroy
     * clears and then disposes it.
     */
    private val disposables = CompositeDisposable()

    private val linkFetcher = LinkFbPresenter(disposables)
    private var chatHeadManager: ChatHeadManager<String>? = null
    private var chatHeadHost: ChatHeadHost? = null

    /**
     * Key of the current chat head as a string; pushStack keeps it at 1 after each push.
     */
    private var stackCount = 0

    fun resetStack() {
        stackCount = 0
        chatHeadManager?.clear(true)
    }

    /**
     * Keeps at most one head. With stackCount 1, popStack removes head "1" and drops the count to
     * 0, then the increment adds head "1" again.
     */
    fun pushStack() {
        if (stackCount > 0) {
            popStack()
        }
        stackCount++
        chatHeadManager?.addChatHead(stackCount.toString(), false, true)
        // Looks the new head up by the same string key and makes it the active one.
        chatHeadManager?.let { it.setActive(it.resolveKey(stackCount.toString())) }
    }

    /**
     * Removes the head keyed by the current count before decrementing, so it must run while that
     * key still matches the head.
     */
    fun popStack() {
        chatHeadManager?.removeChatHead(stackCount.toString(), true)
        stackCount--
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Posting to edtLink's queue makes checkLinkText run on the UI thread after the current
     * callback, such as a click, has returned.
     */
    private fun scheduleLinkCheck(
        btnDownload: TextView,
        edtLink: EditText,
        frameDownLoad: FrameLayout,
        txtFail: TextView
    ) {
        edtLink.post { checkLinkText(edtLink, txtFail, this, btnDownload, frameDownLoad) }
    }

    /**
     * Used by the back button and by attachView; every call re-runs the clipboard check, so
     * returning to this window can refill the link.
     */
    private fun showDownloadWindow() {
        viewCache[KEY_WINDOW_DOWNLOAD]?.let {
            it.visibility = View.VISIBLE
            val btnDownload = it.findViewById<TextView>(R.id.btnDownload)
            val edtLink = it.findViewById<EditText>(R.id.edtLink)
            val frameDownLoad = it.findViewById<FrameLayout>(R.id.frameDownLoad)
            val txtFail = it.findViewById<TextView>(R.id.txtFail)
            scheduleLinkCheck(btnDownload, edtLink, frameDownLoad, txtFail)
        }
        viewCache[KEY_WINDOW_VIDEO_FOUND]?.visibility = View.INVISIBLE
    }

    /**
     * Swaps to the result window. A new QualityAdapter is built from result.links, and its
     * selections are fed to startDownload.
     */
    private fun showVideoFound(result: LinkFbResult) {
        viewCache[KEY_WINDOW_DOWNLOAD]?.visibility = View.INVISIBLE
        viewCache[KEY_WINDOW_VIDEO_FOUND]?.let { videoFound ->
            videoFound.visibility = View.VISIBLE
            for (link in result.links) {
                // Only SD links get a thumbnail, extracted from that link's own video URL.
                if (link.quality == "SD") {
                    val imgPlay = videoFound.findViewById<ImageView>(R.id.imgPlay)
                    val imgThumb = videoFound.findViewById<RoundedImageView>(R.id.imgThumb)
                    imgPlay.visibility = View.INVISIBLE
                    // The placeholder is shown and imgPlay stays hidden until setThumbnail
                    // succeeds; a failed extraction leaves it that way.
                    Glide.with(applicationContext).load(R.drawable.img_placeholder).into(imgThumb)
                    AppExecutors.getInstance().backgroundExecutor
                        .execute { loadThumbnail(link, imgThumb, this, imgPlay) }
                }
            }
            val qualityAdapter = QualityAdapter()
            videoFound.findViewById<RecyclerView>(R.id.rclLinkDownLoad).adapter = qualityAdapter
            val thisService = this
            // observeForever has no lifecycle owner, so this observer stays registered after the
            // window is hidden.
            qualityAdapter.liveData.observeForever { startDownload(thisService, it) }
            qualityAdapter.setLinks(result.links)
            for (link in result.links) {
                // "-1" marks a size the lookup did not supply; fetchLinkSize asks the server for
                // it off the UI thread.
                if (link.size == "-1") {
                    AppExecutors.getInstance().backgroundExecutor.execute {
                        fetchLinkSize(link, videoFound, qualityAdapter)
                    }
                }
            }
        }
    }

    /**
     * Clears isDestroyed first so background work started by this instance is allowed to post
     * results, then goes foreground before building the chat-head host and manager.
     */
    override fun onCreate() {
        super.onCreate()
        isDestroyed = false
        appPreferences.setAssistiveTouch(true)
        startForeground(
            5684804,
            NotificationHelper.createPopupNotification(
                applicationContext,
                getString(R.string.touch_to_close),
                "",
                getString(R.string.description_window_manager),
                true
            )
        )
        val host = ChatHeadHost(this)
        chatHeadHost = host
        chatHeadManager = ChatHeadManager(this, host)
        chatHeadManager?.setCallback(object : ChatHeadCallback<String?> {
            // Every head uses the same touch icon, whatever its payload.
            override fun getChatHeadDrawable(payload: String?): Drawable {
                return ContextCompat.getDrawable(
                    applicationContext, R.drawable.ic_icon_touch
                )!!
            }

            // Inflates each window only if it is not cached, then adds both to container. The
            // windows are inflated with attachToRoot false, so these addView calls are what places
            // them. The container itself is returned as the content view.
            override fun attachView(
                payload: String?,
                chatHeadPayload: ChatHeadPayload<out Serializable>?,
                container: ViewGroup?
            ): View? {
                var viewDownload = viewCache[KEY_WINDOW_DOWNLOAD]
                var viewFound = viewCache[KEY_WINDOW_VIDEO_FOUND]
                if (viewDownload == null) {
                    viewDownload = inflateDownloadWindow(container)
                    viewCache[KEY_WINDOW_DOWNLOAD] = viewDownload
                }
                if (viewFound == null) {
                    viewFound = inflateVideoFoundWindow(container)
                    viewCache[KEY_WINDOW_VIDEO_FOUND] = viewFound
                }
                container?.addView(viewDownload)
                container?.addView(viewFound)
                // If the paste window was the one showing, the clipboard check runs again on every
                // expand.
                if (viewDownload.visibility == View.VISIBLE) {
                    showDownloadWindow()
                }
                return container
            }

            // Closing the head ends the service: the cache is emptied, the stack is reset, the
            // preference flag is cleared and stopSelf runs.
            override fun removeView(
                payload: String?,
                chatHeadPayload: ChatHeadPayload<out Serializable>?,
                container: ViewGroup?
            ) {
                var viewDownload = viewCache[KEY_WINDOW_DOWNLOAD]
                if (viewDownload != null) {
                    viewCache.remove(KEY_WINDOW_DOWNLOAD)
                    container?.removeView(viewDownload)
                }
                viewDownload = viewCache[KEY_WINDOW_VIDEO_FOUND]
                if (viewDownload != null) {
                    viewCache.remove(KEY_WINDOW_VIDEO_FOUND)
                    container?.removeView(viewDownload)
                }
                resetStack()
                appPreferences.setAssistiveTouch(false)
                stopSelf()
            }

            // Unlike removeView, this keeps both windows in viewCache, so the next attachView
            // re-adds the same views with their typed text and list.
            override fun detachView(
                payload: String?,
                chatHeadPayload: ChatHeadPayload<out Serializable>?,
                container: ViewGroup?
            ) {
                var viewDownload = viewCache[KEY_WINDOW_DOWNLOAD]
                if (viewDownload != null) {
                    container?.removeView(viewDownload)
                }
                viewDownload = viewCache[KEY_WINDOW_VIDEO_FOUND]
                if (viewDownload != null) {
                    container?.removeView(viewDownload)
                }
            }
        })
        // Runs after setCallback so the first head is added with the callback already installed.
        pushStack()
        chatHeadManager?.registerPlugin(ChatHeadPlugin::class.java, null)
    }

    /**
     * Re-validates the link on every edit. A Facebook link enables the button and shows the clear
     * icon. Any other non-empty text disables the button and wipes the field, and both cases show
     * and animate a message. Blank text only disables the button and hides the clear icon.
     */
    class ChatHeadTextWatcher(
        private val imageView: ImageView,
        private val chatHead: ChatHeadService,
        private val btnDownload: TextView,
        private val txtFail: TextView,
        private val frameDownLoad: FrameLayout,
        private val editText: EditText
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && !s.isBlank() && s.isNotEmpty()) {
                var message: Int
                if (ShareUtils.isFacebookLink(s.toString())) {
                    chatHead.enableButton(btnDownload)
                    message = R.string.link_paste
                    imageView.visibility = View.VISIBLE
                } else {
                    chatHead.disableButton(btnDownload)
                    message = R.string.link_fail
                    // Clearing the field fires onTextChanged again with empty text, which takes
                    // the else branch and hides the clear icon.
                    editText.setText("")
                }
                txtFail.text = chatHead.getString(message)
                chatHead.animateFailMessage(frameDownLoad, txtFail)
            } else {
                chatHead.disableButton(btnDownload)
                imageView.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * Sets isDestroyed before anything else, so thumbnail, size and link results arriving later
     * return instead of touching released views.
     */
    override fun onDestroy() {
        isDestroyed = true
        appPreferences.setAssistiveTouch(false)
        disposables.clear()
        disposables.dispose()
        super.onDestroy()
        if (chatHeadHost != null) {
            chatHeadHost!!.release()
        }
        chatHeadHost = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent with the boolean extra "stop" set to true tears down the head and stops the
        // service. START_NOT_STICKY keeps the system from recreating the service after it kills
        // the process.
        if (intent != null && intent.getBooleanExtra("stop", false)) {
            resetStack()
            stopSelf()
        }
        return START_NOT_STICKY
    }

    /**
     * Wires the paste window: paste re-runs the clipboard check, clear empties the field, and
     * download starts a lookup whose result comes back through linkFetcher.liveData.
     */
    private fun inflateDownloadWindow(container: ViewGroup?): View {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_window_download, container, false)
        val btnDownload = view.findViewById<TextView>(R.id.btnDownload)
        val btnPaste = view.findViewById<TextView>(R.id.btnPaste)
        val edtLink = view.findViewById<EditText>(R.id.edtLink)
        val btnClearText = view.findViewById<ImageView>(R.id.btnClearText)
        val txtFail = view.findViewById<TextView>(R.id.txtFail)
        val frameDownLoad = view.findViewById<FrameLayout>(R.id.frameDownLoad)
        val processLoad = view.findViewById<SpinKitView>(R.id.processLoad)
        val thisService = this
        Glide.with(applicationContext).load(R.drawable.ic_clear_text).into(btnClearText)
        // Each inflation registers another permanent observer on the shared presenter's LiveData.
        linkFetcher.liveData.observeForever { onLinkResult(processLoad, btnDownload, thisService, it) }
        btnDownload.setOnClickListener {
            onDownloadClick(processLoad, btnDownload, thisService, edtLink, it)
        }
        btnPaste.setOnClickListener {
            onPasteClick(thisService, btnDownload, edtLink, frameDownLoad, txtFail, it)
        }
        btnClearText.setOnClickListener { onClearClick(edtLink, it) }
        edtLink.addTextChangedListener(
            ChatHeadTextWatcher(
                btnClearText,
                thisService,
                btnDownload,
                txtFail,
                frameDownLoad,
                edtLink
            )
        )
        return view
    }

    /**
     * Builds the result window with a vertical list and item animations turned off; its back
     * button returns to the paste window.
     */
    private fun inflateVideoFoundWindow(container: ViewGroup?): View {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_window_video_found, container, false)
        val rclLinkDownLoad = view.findViewById<RecyclerView>(R.id.rclLinkDownLoad)
        rclLinkDownLoad.layoutManager = LinearLayoutManager(applicationContext,
            LinearLayoutManager.VERTICAL,
            false)
        ShareUtils.disableItemAnimations(rclLinkDownLoad)
        Glide.with(applicationContext).load(R.drawable.ic_play)
            .into(view.findViewById<ImageView>(R.id.imgPlay))
        val thisService = this
        view.findViewById<TextView>(R.id.btnBack).setOnClickListener { onBackClick(thisService, it) }
        return view
    }

    inner class LocalBinder : Binder()

    companion object {
        private const val KEY_WINDOW_DOWNLOAD = "key_window_download"
        private const val KEY_WINDOW_VIDEO_FOUND = "key_window_video_found"

        /**
         * Companion-level, so static handlers and executor tasks can read it without a service
         * reference. It starts true, is set false by onCreate and set true by onDestroy.
         */
        private var isDestroyed = true

        fun isDestroyed(): Boolean = isDestroyed

        private fun onBackClick(
            thisService: ChatHeadService,
            view: View
        ) {
            thisService.showDownloadWindow()
        }

        private fun onClearClick(edtLink: EditText, view: View) {
            edtLink.setText("")
        }

        private fun onPasteClick(
            thisService: ChatHeadService,
            btnDownload: TextView,
            edtLink: EditText,
            frameDownLoad: FrameLayout,
            txtFail: TextView,
            view: View
        ) {
            thisService.scheduleLinkCheck(btnDownload, edtLink, frameDownLoad, txtFail)
        }

        /**
         * Shows the spinner and blanks and disables the button until onLinkResult restores them;
         * the raw field text is sent unchanged.
         */
        private fun onDownloadClick(
            processLoad: SpinKitView,
            btnDownload: TextView,
            thisService: ChatHeadService,
            edtLink: EditText,
            view: View
        ) {
            processLoad.visibility = View.VISIBLE
            btnDownload.isEnabled = false
            btnDownload.text = ""
            thisService.linkFetcher.fetch(edtLink.text.toString())
        }

        /**
         * Returns early once the service is destroyed, because the spinner and button may belong
         * to released views. An empty link list keeps the paste window and shows link_not_found.
         */
        private fun onLinkResult(
            processLoad: SpinKitView,
            btnDownload: TextView,
            thisService: ChatHeadService,
            result: LinkFbResult
        ) {
            if (isDestroyed) {
                return
            }
            processLoad.visibility = View.INVISIBLE
            btnDownload.isEnabled = true
            btnDownload.text = thisService.getString(R.string.download)
            if (result.links.isNotEmpty()) {
                CustomToast.makeText(thisService.applicationContext,
                    thisService.applicationContext.getString(R.string.get_link_complete)).show()
                thisService.showVideoFound(result)
            } else {
                CustomToast.makeText(thisService.applicationContext,
                    thisService.applicationContext.getString(R.string.link_not_found)).show()
            }
        }

        private fun setThumbnail(
            thisService: ChatHeadService,
            thumb: Bitmap,
            imgThumb: RoundedImageView,
            imgPlay: ImageView
        ) {
            Glide.with(thisService.applicationContext).load(thumb).into(imgThumb)
            imgPlay.visibility = View.VISIBLE
        }

        /**
         * Runs on the background executor. Any exception is swallowed, and the finished frame is
         * posted to imgThumb so Glide runs on the UI thread.
         */
        private fun loadThumbnail(
            link: Link,
            imgThumb: RoundedImageView,
            thisService: ChatHeadService,
            imgPlay: ImageView
        ) {
            try {
                val thumb = ShareUtils.extractVideoFrame(link.url)
                if (thumb != null && imgThumb != null && !isDestroyed()) {
                    imgThumb.post { setThumbnail(thisService, thumb, imgThumb, imgPlay) }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Selections that are not a Link are ignored. On API 23 and above, a missing
         * WRITE_EXTERNAL_STORAGE grant shows a toast and aborts before any file or row is made.
         */
        private fun startDownload(
            thisService: ChatHeadService,
            `object`: Any?
        ) {
            if (`object` is Link) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (thisService.application
                            .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        CustomToast.makeText(
                            thisService.application,
                            "Permission deny!"
                        ).show()
                        return
                    }
                }
                val link = `object`
                var saveDir = ""
                // Type "mp4" goes to the save directory itself, and any other type goes to its
                // "/Audio" subfolder. A null directory becomes "", giving "/Audio".
                saveDir = if (link.type == "mp4") {
                    fileUtils.resolveSaveDir(thisService.application) ?: ""
                } else {
                    (fileUtils.resolveSaveDir(thisService.application) ?: "") + "/Audio"
                }
                val file = File(saveDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The type is both the generateFileName flag and the extension, so a link of type
                // "mp4" ends in ".mp4".
                val nameFile = fileUtils.generateFileName(link.type.contains("mp4")) + "." + link.type
                val filePath = file.absolutePath + "/" + nameFile
                val disposables = thisService.disposables
                val repository = videoRepository.getInstance(thisService.application)
                val myFile = MyFile(0,
                    filePath,
                    link.url,
                    "",
                    link.type == "mp4",
                    4,
                    "",
                    dateFormatter.formatDate(Calendar.getInstance().time.time) ?: "",
                    0)
                // The insert runs on the IO scheduler, and the service is started on the main
                // thread only after the row exists.
                disposables.add(repository.insert(myFile).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onDownloadInserted(nameFile, thisService, disposables) })
            }
        }

        /**
         * From API 26, startForegroundService is needed to start a service that will run in the
         * foreground; the intent carries no extras.
         */
        private fun onDownloadInserted(
            nameFile: String,
            thisService: ChatHeadService,
            disposables: CompositeDisposable
        ) {
            CustomToast.makeText(thisService.application, "File is Downloading").show()
            val intent = Intent(thisService, DownloadFileServices::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                thisService.startForegroundService(intent)
            } else {
                thisService.startService(intent)
            }
            disposables.remove(disposables)
        }

        /**
         * A successful clipboard paste counts as a valid link with no further check. Otherwise the
         * current text must pass isFacebookLink, and either way the message animation runs.
         */
        private fun checkLinkText(
            edtLink: EditText,
            txtFail: TextView,
            thisService: ChatHeadService,
            btnDownload: TextView,
            frameDownLoad: FrameLayout
        ) {
            val isFromClipboard = ShareUtils.pasteLinkFromClipboard(edtLink, edtLink.context)
            if (isFromClipboard) {
                txtFail.text = thisService.getString(R.string.link_paste)
                thisService.enableButton(btnDownload)
            } else {
                if (ShareUtils.isFacebookLink(edtLink.text.toString())) {
                    txtFail.text = thisService.getString(R.string.link_paste)
                    thisService.enableButton(btnDownload)
                } else {
                    thisService.disableButton(btnDownload)
                    txtFail.text = thisService.getString(R.string.no_link_fb)
                }
            }
            thisService.animateFailMessage(frameDownLoad, txtFail)
        }

        /**
         * Runs on the background executor. connect sends the request, and only the Content-Length
         * header is read before disconnecting. Only IOException is caught here.
         */
        private fun fetchLinkSize(
            link: Link,
            videoFound: View?,
            qualityAdapter: QualityAdapter
        ) {
            try {
                val linkConnection = URL(link.url).openConnection() as HttpURLConnection
                linkConnection.connect()
                // contentLength is an Int and also reports -1 when the length exceeds the Int
                // range.
                val lengthOfFile = linkConnection.contentLength
                linkConnection.disconnect()
                // no Content-Length (a chunked answer): the size stays unknown
                if (lengthOfFile < 0) {
                    return
                }
                // Divides the bytes by 1048576 to get MiB, with at most two decimals. For example,
                // 3,670,016 bytes gives 3.5 and is shown as "3.5", since the pattern drops
                // trailing zeros.
                val df = DecimalFormat("##.##")
                val size = df.format(lengthOfFile / 1048576.toFloat())
                if (isDestroyed()) {
                    return
                }
                // Checked just before posting, so a destroyed service never touches the adapter;
                // the post moves the update onto the UI thread.
                videoFound!!.post { applyLinkSize(qualityAdapter, link, size) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        private fun applyLinkSize(
            qualityAdapter: QualityAdapter,
            link: Link,
            size: String
        ) {
            // Rows are matched by quality string, so an "SD" link of 3,670,016 bytes shows "3.5
            // MB".
            qualityAdapter.updateLinkSize(link.quality, "$size MB")
        }

        /**
         * Moves the frame to pivotY minus its height; with the default centre pivot, a 200 px
         * frame ends at translationY -100.
         */
        private fun slideOutFrame(frameDownLoad: FrameLayout) {
            val animator = frameDownLoad.animate()
            animator.duration = 300
            animator.translationY(frameDownLoad.pivotY - frameDownLoad.height)
        }
    }

    /**
     * Drops the frame to pivotY minus the message height and shows the message fully opaque. After
     * 500 ms the message fades over 1500 ms, then slideOutFrame hides the frame. withEndAction
     * runs only if the fade ends normally, so a newer message that restarts the fade skips the
     * older slide-out.
     */
    private fun animateFailMessage(frameDownLoad: FrameLayout, txtFail: TextView) {
        var animator = frameDownLoad.animate()
        animator.duration = 200
        animator.translationY(frameDownLoad.pivotY - txtFail.height)
        txtFail.visibility = View.VISIBLE
        txtFail.alpha = 1f
        animator = txtFail.animate()
        animator.startDelay = 500
        animator.duration = 1500
        animator.alpha(0f)
        animator.withEndAction { slideOutFrame(frameDownLoad) }
    }

    private fun enableButton(btnDownload: TextView) {
        btnDownload.alpha = 1f
        btnDownload.isEnabled = true
    }

    /**
     * The lowered alpha is the only visual cue that the button is disabled.
     */
    private fun disableButton(btnDownload: TextView) {
        btnDownload.alpha = 0.6f
        btnDownload.isEnabled = false
    }
}
