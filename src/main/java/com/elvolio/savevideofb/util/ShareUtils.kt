/*
 * Collects app-wide helpers in one singleton: share, browser, settings and store intents, a
 * storage-permission check, a delete confirmation dialog, view fades, HTML link scraping,
 * clipboard pasting and the in-app review flow. File sharing turns paths into content URIs through
 * the FileProvider authority packageName + ".fileprovider" and needs a Context that getActivity
 * can unwrap to an Activity. The fade helpers chain through end actions: fadeIn, a one-second
 * hold, fadeOut, then hiding. The review path runs requestAppReview, onReviewInfoReady and
 * onReviewFlowFinished, each started by the previous task's completion, and ends by setting the
 * rate flag through appPreferences. Besides that flag, the only mutable state is the lazily built
 * paging config.
 */
package com.elvolio.savevideofb.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.paging.PagedList
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.view.customview.CustomToast
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

// Java companions as values: a bare X.Companion.f() would look for a static f on the nested class
private val appPreferences: AppPreferences.Companion = AppPreferences.Companion

/**
 * Member extensions such as dpToPx work inside this object or where they are imported from it.
 */
object ShareUtils {

    //region public fun

    fun shareAppLink(context: Context) {
        // Any failure to start the activity, such as no app handling ACTION_SEND, is swallowed, so
        // the call then does nothing.
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The store URL ends in this app's own package name, e.g. id=com.elvolio.savevideofb.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.packageName
            )
            shareIntent.type = "text/plain"
            context.startActivity(shareIntent)
        } catch (e: Exception) {
        }

    }

    fun shareFile(context:Context,path: String){
        val file = File(path)
        // A missing file only shows a toast and returns before any URI or intent is built.
        if (!file.exists()) {
            CustomToast.makeText(
                context,
                context.getString(R.string.file_not_exits)
            ).show()
            return
        }

        val type: String = if (path.endsWith(".mp4")) "video/*" else "image/*"

        try {
            // The authority must match a provider declared by the app; getUriForFile throws
            // IllegalArgumentException for files outside its configured paths, which the catch
            // below turns into a toast.
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            // The context must unwrap to an Activity, otherwise !! throws NullPointerException,
            // which the IllegalArgumentException catch does not handle.
            ShareCompat.IntentBuilder.from(getActivity(context)!!).apply {
                setStream(uri)

                setType(type)
            }.intent.apply {
                action = Intent.ACTION_SEND
                // Restricts the send to the app installed under this package id.
                `package` = "com.facebook.katana"
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without the read grant the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let {
                context.startActivity(Intent.createChooser(it, context.getString(R.string.share_to_friend)))
            }
        } catch (e: IllegalArgumentException) {
            CustomToast.makeText(
                context,
                context.getString(R.string.cant_share_file)
            ).show()
        }
    }

    fun shareFiles(context:Context,listPath: List<String>){
        try {
            val listUri = ArrayList<Uri>()
            // One path outside the provider's paths throws out of the loop, so nothing is shared
            // and only the toast appears.
            listPath.forEach { path ->
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    File(path)
                )
                listUri.add(uri)
            }

            ShareCompat.IntentBuilder.from(getActivity(context)!!).apply {
                // A wildcard type fits a list that can mix videos and images.
                setType("*/*")
            }.intent.apply {
                action = Intent.ACTION_SEND_MULTIPLE
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let {
                // EXTRA_STREAM is added to the built intent so the chooser receives every URI, in
                // list order.
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUri)
                context.startActivity(
                    Intent.createChooser(
                        it,
                        context.getString(R.string.share_to_friend)
                    )
                )
            }

        } catch (e: IllegalArgumentException) {
            CustomToast.makeText(
                context,
                context.getString(R.string.cant_share_file)
            ).show()
        }
    }

    @Suppress("DEPRECATION")
    @SuppressLint("ObsoleteSdkInt")
    fun hasStoragePermission(context: Context): Boolean {
        // Runtime permissions exist from API 23 (M); below that, permissions are granted at
        // install, so true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
        } else true
    }

    /**
     * Uses system display density, e.g. 5f at density 2.0 gives 10f.
     */
    val Float.dpToPx: Float
        get() = this * Resources.getSystem().displayMetrics.density

    fun Float.dpToPxInt(): Int {
        // toInt truncates: 1.5 dp at density 1.5 is 2.25, giving 2.
        return (this * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun openAppSettings(context: Context) {
        Intent().apply {
            action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS

            addCategory(Intent.CATEGORY_DEFAULT)
            // The package: URI selects this app's details screen.
            data = Uri.parse("package:${context.packageName}")
            // NEW_TASK lets a non-Activity context start it; NO_HISTORY and EXCLUDE_FROM_RECENTS
            // keep the settings screen out of the back stack and recents.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }.let {
            context.startActivity(it)
        }
    }

    fun isFacebookLink(link: String): Boolean {
        return link.startsWith("https://www.facebook.com") || link.startsWith("https://fb.watch/")
    }

    /**
     * Walks ContextWrapper base contexts recursively until an Activity is found; a chain ending in
     * any other context returns null.
     */
    fun getActivity(myContext: Context): Activity? = when (myContext) {
        is Activity -> myContext
        is ContextWrapper -> myContext.baseContext?.let { getActivity(it) }
        else -> null
    }

    fun showDeleteFileDialog(context: Context, path: String, callBackDialogDeleteFile: DeleteFileCallback) {
        AlertDialog.Builder(context, R.style.AlertDialogTheme).apply {
            setTitle(context.getString(R.string.delete_this_file))
            setMessage(
                String.format(
                    context.getString(R.string.message_question_delete_file),
                    getFileName(path)
                )
            )
            // The callback runs before the dialog closes; the negative button only closes it.
            setPositiveButton(context.getString(R.string.delete)) { dialog, _ ->
                callBackDialogDeleteFile.onConfirm()
                dialog.cancel()
            }
            setNegativeButton(context.getString(R.string.cancel)){ dialog, _ ->
                dialog.cancel()
            }
        }.create().show()
    }

    @Suppress("NewApi")
    fun disableItemAnimations(v: RecyclerView) {
        // With no animator nothing happens; only SimpleItemAnimator exposes the flag, and turning
        // it off stops the cross-fade on item changes.
        v.itemAnimator?.apply {
            if (this is SimpleItemAnimator) {
                supportsChangeAnimations = false
            }
        }
    }

    fun getCacheConfig(): PagedList.Config {
        // Built once and then shared by every caller; the initial load of 120 is two 60-item
        // pages, and without placeholders the list size counts only loaded items.
        if (ShareUtils.cacheConfig == null) {
            ShareUtils.cacheConfig =
                PagedList.Config.Builder()
                    .setInitialLoadSizeHint(120)
                    .setPageSize(60)
                    .setEnablePlaceholders(false)
                    .build()
        }
        return ShareUtils.cacheConfig!!
    }

    /**
     * Full sequence: 200 ms to alpha 1, a 1000 ms hold at alpha 1, 200 ms to alpha 0, then
     * INVISIBLE, about 1.4 s in all; the start alpha is whatever the view already has.
     */
    fun fadeIn(v: View) {
        v.visibility = View.VISIBLE
        v.animate().apply {
            duration = 200
            alpha(1f)
            withEndAction { fadeInThenFadeOut(v) }
        }
    }

    fun fadeOut(v: View) {
        v.animate().apply {
            duration = 200
            alpha(0f)
            // INVISIBLE keeps the view's layout space, unlike GONE.
            withEndAction { hideView(v) }
        }
    }

    fun showWithoutAnimation(v: View) {
        v.visibility = View.VISIBLE
        v.animate().apply {
            // A zero duration snaps alpha to 1 on the next animation frame.
            duration = 0
            alpha(1f)
        }
    }

    @Throws(IOException::class)
    fun extractVideoFrame(videoPath: String?): Bitmap? {
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            // The map overload takes request headers; an empty map sends none.
            retriever.setDataSource(videoPath, HashMap())
            // At 1 microsecond with OPTION_CLOSEST_SYNC the retriever returns the sync frame
            // nearest the start of the video.
            val frameTimeMicros = 1L
            val option = MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            val bitmap: Bitmap? = retriever.getFrameAtTime(frameTimeMicros, option)
            return bitmap
        } catch (ex: Exception) {
            return null
        } finally {
            retriever?.release()
        }
    }

    fun openLink(context: Context, link: String) {
        try {
            // A malformed link or no app able to view it is silently ignored.
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(link)
            context.startActivity(browserIntent)
        } catch (e: Exception) {
        }

    }

    fun createPowerMenu(
        context: Context,
        title: Int,
        onMenuItemClickListener: OnMenuItemClickListener<PowerMenuItem>
    ): PowerMenu {
        // title is a string-array resource id; icons are matched by position, so more than five
        // entries throws IndexOutOfBoundsException and fewer use the first icons.
        val listOptions = context.resources.getStringArray(title)
        val listIcon = ArrayList<Int>().apply {
            add(R.drawable.ic_repost_popup)
            add(R.drawable.ic_share_popup)
            add(R.drawable.ic_rename)
            add(R.drawable.ic_audio_black)
            add(R.drawable.ic_delete_popup)
        }
        val powerMenuItems: ArrayList<PowerMenuItem> = ArrayList()
        for (i in listOptions.indices) {
            powerMenuItems.add(
                PowerMenuItem(
                    listOptions[i],
                    listIcon[i],
                    false
                )
            )
        }
        return PowerMenu.Builder(context)
            .addItemList(powerMenuItems)
            .setAnimation(MenuAnimation.SHOW_UP_CENTER)
            .setMenuRadius(5f.dpToPx)
            .setMenuShadow(5f.dpToPx)
            .setTextSize(14)
            .setHeaderView(R.layout.layout_header)
            .setFooterView(R.layout.layout_header)
            .setTextTypeface(Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf"))
            .setSelectedEffect(true)
            .setAutoDismiss(true)
            .setTextColor(ContextCompat.getColor(context, R.color.c_text_setting))
            .setTextGravity(Gravity.CENTER_VERTICAL)
            .setSelectedTextColor(Color.WHITE)
            .setMenuColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.white
                ) // menu background color
            )
            .setSelectedMenuColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.darker_gray
                ) // selected item background color
            )
            .setOnMenuItemClickListener(onMenuItemClickListener)
            .build()
    }

    fun pasteLinkFromClipboard(editText: EditText, context: Context): Boolean {
        val myClipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (myClipboard.hasPrimaryClip()) {
            myClipboard.primaryClip?.let { clip ->
                if (clip.itemCount > 0) {
                    // Only the first clip item is read, and the field is filled only when it
                    // passes isFacebookLink.
                    val item = clip.getItemAt(0)
                    try {
                        val link = item.text.toString()
                        return if (isFacebookLink(link)) {
                            editText.setText(link)
                            true
                        } else {
                            false
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
        return false
    }

    fun requestAppReview(context: Context,callBackRating: RatingCallback) {
        val manager = ReviewManagerFactory.create(context)
        // The request is asynchronous, so RatingCallback fires later from the completion listener,
        // not before this returns.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            onReviewInfoReady(
                manager,
                context,
                callBackRating,
                task
            )
        }
    }
    //endregion

    //region private fun

    private fun fadeInThenFadeOut(v: View) {
        // Alpha is already 1 after fadeIn, so this second step is a one-second pause before fading
        // out.
        v.animate().apply {
            duration = 1000
            alpha(1f)
            withEndAction { fadeOutAfterPulse(v) }
        }
    }

    private fun fadeOutAfterPulse(v: View) {
        fadeOut(v)
    }

    private fun hideView(v: View) {
        v.visibility = View.INVISIBLE
    }

    private fun onReviewInfoReady(
        manager: ReviewManager,
        context: Context,
        callBackRating: RatingCallback,
        task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            // We can get the ReviewInfo object
            val reviewInfo = task.result as ReviewInfo
            // launchReviewFlow needs an Activity; !! throws if the context does not unwrap to one.
            val flow: Task<Void> =
                manager.launchReviewFlow(getActivity(context)!!, reviewInfo)

            flow.addOnCompleteListener { task2: Task<Void> ->
                onReviewFlowFinished(
                    reviewInfo,
                    context,
                    callBackRating,
                    task2
                )
            }
        } else {
            // A failed request still sets the rate flag and reports dismissal to the caller.
            appPreferences.setRateAppChecked(true)
            callBackRating.onRatingDismissed()
        }
    }

    private fun onReviewFlowFinished(
        reviewInfo: ReviewInfo,
        context: Context,
        callBackRating: RatingCallback,
        task: Task<Void>
    ) {
        if (reviewInfo.describeContents() == 5) {
            CustomToast.makeText(context, context.getString(R.string.thank_rating)).show()
        }
        // Completion is reported as success whatever the user did, since the task carries no
        // rating result.
        appPreferences.setRateAppChecked(true)
        callBackRating.onRatingSuccess()
    }
    //endregion

    private var cacheConfig: PagedList.Config? = null

    /**
     * onConfirm is called only from the dialog's delete button.
     */
    interface DeleteFileCallback {
        fun onConfirm()
    }


    fun extractDownloadLink(html: String?, hdVersion: Boolean): String? {
        var downloadLink: String? = null
        if (html != null) {
            val startString: String?
            val endString: String?
            if (hdVersion)
            {
                startString = "id=\"hdlink\""
                endString = "download="
            }
            else {
                startString = "id=\"sdlink\""
                endString = "download="
            }
            // The first occurrence of the id is used; null html or a missing id returns null.
            val startIndex = html.indexOf(startString)
            if (startIndex != -1) {
                val tmpHtml = html.substring(startIndex + startString.length)
                val endIndex = tmpHtml.indexOf(endString)
                // without the download attribute there is no link tag to read
                val tagContent = if (endIndex == -1) "" else tmpHtml.substring(0,endIndex)
                // Non-greedy, so the match stops at the first closing quote after href=.
                val pattern = Pattern.compile("href=\"(.*?)\"")
                val matcher = pattern.matcher(tagContent)
                if (matcher.find())
                    downloadLink = matcher.group(1)!!.replace("&amp;", "&")
            }
        }
        return downloadLink
    }

    fun getFileName(path:String): String {
        // "/a/b/c.mp4" gives "c.mp4"; a path with no slash is returned whole, and a trailing slash
        // gives "".
        return path.split("/").last()
    }

    fun getFileBaseName(path:String): String {
        // Takes the text before the first dot: "clip.v2.mp4" gives "clip", ".hidden" gives "".
        return path.split("/").last().split(".").run {
            if (this.isNotEmpty())
                return@run this[0]
            return@run ""
        }
    }

    fun extractImageSource(html: String?): String {
        return try {
            val startString = "lib-img-show\" src=\""
            val endString = "\" onerror"
            val startIndex: Int = html?.indexOf(startString) ?: 0
            // The end marker is searched from the start of html, not after startIndex; if it is
            // missing or precedes the source, substring throws and "" is returned, and null html
            // also gives "".
            val endIndex: Int = html?.indexOf(endString) ?: 0
            if (startIndex == -1) "" else html?.substring(startIndex + startString.length, endIndex) ?: ""
        } catch (e: StringIndexOutOfBoundsException) {
            ""
        }
    }

    fun openPlayStore(context:Context) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW)

            // An https store URL opens in whatever handles it; failures are ignored.
            browserIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
            context.startActivity(browserIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * onRatingSuccess follows a completed review flow; onRatingDismissed follows a failed
     * review-info request.
     */
    interface RatingCallback {
        fun onRatingSuccess()
        fun onRatingDismissed()
    }


}
