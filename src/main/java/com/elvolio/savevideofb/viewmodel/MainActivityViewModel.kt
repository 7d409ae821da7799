/*
 * Backs the main screen: it holds the current tab, the list of selected files, URL and tab-count
 * events, and a paged file list observed from the video repository. Audio extraction is a chain of
 * three steps: insert a record, remux the video into an audio file on an IO thread, then save the
 * file's size and duration and show a toast. Deleting works through the selection one file at a
 * time, and each success calls deleteSelectedFile again until the list is empty. Five seconds
 * after construction it posts true to progressSource, and checkUpdate posts "check_update" when a
 * newer version is reported.
 */
package com.elvolio.savevideofb.viewmodel

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.elvolio.savevideofb.database.repository.VideoRepository
import com.elvolio.savevideofb.media.Remuxer
import com.elvolio.savevideofb.model.DirectionPosition
import com.elvolio.savevideofb.model.MyFile
import com.elvolio.savevideofb.util.DateFormatter
import com.elvolio.savevideofb.util.FileUtils
import com.elvolio.savevideofb.view.customview.CustomToast

import com.hadilq.liveevent.LiveEvent
import lib.base.android.util.UpdateChecker

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.elvolio.savevideofb.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable

// Java companions as values: a bare X.Companion.f() would look for a static f on the nested class
private val fileUtils: FileUtils.Companion = FileUtils.Companion
private val videoRepository: VideoRepository.Companion = VideoRepository.Companion
private val dateFormatter: DateFormatter.Companion = DateFormatter.Companion

class MainActivityViewModel(application: Application, savedStateHandle: SavedStateHandle)
    : BaseViewModel(application, savedStateHandle) {
    private val database = videoRepository.getInstance(getApplication())
    /**
     * Order matters: deleteSelectedFile always takes index 0, so files are deleted in the order
     * they were added. Duplicates are kept, and remove drops only the first equal entry.
     */
    private val selectedFiles = mutableListOf<MyFile>()
    private var loading = false
    /**
     * The initial tab is position 0 with false, until setCurrentTab replaces it.
     */
    private var currentTab = DirectionPosition(0, false)

    private val tabPositionLiveData = LiveEvent<DirectionPosition>()
    /**
     * Exposes the event source read-only; refreshCurrentTab re-sends the stored tab without
     * changing it.
     */
    val currentTabLive by lazy { tabPositionLiveData as LiveData<DirectionPosition> }

    private val tabCount = MutableLiveData<Int>()
    val tabCountLive by lazy { tabCount as LiveData<Int> }

    private val urlInput = LiveEvent<String>()
    val urlLive by lazy { urlInput as LiveData<String> }

    val filesLive: LiveData<PagedList<MyFile>> by lazy { database.observeFiles() }

    /**
     * Observable.timer runs on RxJava's computation scheduler by default, so onDelayFinished must
     * use postValue rather than setValue.
     */
    init {
        disposables.add(Observable.timer(5L, TimeUnit.SECONDS)
                .subscribe { onDelayFinished(this, it) })
    }

    fun removeSelectedFile(myFile: MyFile) {
        selectedFiles.remove(myFile)
    }

    /**
     * A plain field and not observable; callers must poll it, and it changes only through
     * setLoading.
     */
    fun isLoading() = loading

    /**
     * Returns the backing list itself, so callers see later adds and removes.
     */
    fun getSelectedFiles(): List<MyFile> = selectedFiles

    fun getCurrentTab(): DirectionPosition = currentTab

    fun refreshCurrentTab() {
        tabPositionLiveData.value = currentTab
    }

    fun setUrlInput(urlVideo: String) {
        urlInput.value = urlVideo
    }

    /**
     * Uses setValue, so this must be called on the main thread.
     */
    fun trackEndBack() {
        messageSource.value = "end_back"
    }

    fun setTabCount(i: Int) {
        tabCount.value = i
    }

    fun setLoading(n: Boolean) {
        loading = n
    }

    /**
     * Stores the tab before emitting it, so getCurrentTab and refreshCurrentTab agree with the
     * last emitted value.
     */
    fun setCurrentTab(positionTabCurrent: DirectionPosition) {
        currentTab = positionTabCurrent
        tabPositionLiveData.value = positionTabCurrent
    }

    /**
     * From Android M on, it stops with a toast and writes nothing if write-storage permission is
     * missing.
     */
    fun extractAudio(videoFile: MyFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getApplication<Application>().applicationContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            CustomToast.makeText(getApplication(), "Permission deny!").show()
            return
        }
        val audioTrackOutput: String
        // A null save directory becomes the empty string, so the folder is then "/Audio" at the
        // root.
        val mediaFolder = File((fileUtils.resolveSaveDir(getApplication()) ?: "") + "/Audio")
        if (!mediaFolder.exists()) {
            mediaFolder.mkdirs()
        }
        audioTrackOutput = mediaFolder.absolutePath + File.separator + fileUtils.generateFileName(false) + ".mp3"

        val mdisposable = disposables

        // The database record is inserted before any audio is written, and extraction starts only
        // after the insert completes. If the insert fails, ignoreError drops the error and no
        // extraction or toast follows.
        mdisposable.add(database.insert(MyFile(0L,
                audioTrackOutput,
                videoFile.url,
                videoFile.duration,
                false,
                3,
                "",
                dateFormatter.formatDate(Calendar.getInstance().timeInMillis) ?: "",
                0))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ extractAudioFromVideo(mdisposable, videoFile, audioTrackOutput, this) },
                        { ignoreError(it) }))
    }

    /**
     * The remux runs on an IO thread, and its result is observed on the main thread so the toasts
     * in the follow-up steps are shown from there.
     */
    private fun extractAudioFromVideo(disposable: CompositeDisposable, videoFile: MyFile, pathFile: String, viewModel: MainActivityViewModel) {
        disposable.remove(disposable)
        val audioTrack = Completable.fromAction {
            writeAudioTrack(videoFile, pathFile)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        disposable.add(audioTrack.subscribe({ saveAudioRecord(disposable, viewModel, pathFile, videoFile) },
                { showSplitError(viewModel, disposable, it) }))
    }

    @Throws(IOException::class)
    private fun writeAudioTrack(videoFile: MyFile, pathFile: String) {
        val output = Remuxer()
        output.remux(videoFile.path, pathFile, -1, -1, true, false)
    }

    /**
     * Runs only after writeAudioTrack finished without throwing; the record is found again by
     * pathFile.
     */
    private fun saveAudioRecord(disposable: CompositeDisposable, viewModel: MainActivityViewModel, pathFile: String, videoFile: MyFile) {
        disposable.remove(disposable)
        val repository = viewModel.database
        // Size in megabytes with at most two decimals, for example 5,767,168 bytes / 1,048,576 =
        // 5.5, formatted as "5.5".
        val sizeOfFile = DecimalFormat("##.##").format((File(pathFile).length() / (1024 * 1024f)))
        disposable.add(repository.saveFileDetails(pathFile, sizeOfFile, videoFile.duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showSplitComplete(pathFile, viewModel, disposable)
                }, { showSplitError(viewModel, disposable, it) }))
    }

    private fun showSplitComplete(it: String, viewModel: MainActivityViewModel, disposable: CompositeDisposable) {
        CustomToast.makeText(viewModel.getApplication(), viewModel.getApplication<Application>().getString(R.string.split_audio_complete)).show()
        disposable.remove(disposable)
    }

    /**
     * Shared by the remux step and the save step, so the user sees the same message whichever one
     * failed.
     */
    private fun showSplitError(viewModel: MainActivityViewModel, disposable: CompositeDisposable, it: Throwable?) {
        CustomToast.makeText(viewModel.getApplication(), viewModel.getApplication<Application>().getString(R.string.split_audio_error)).show()
        disposable.remove(disposable)

    }

    private fun ignoreError(it: Throwable?) {
    }

    fun addSelectedFile(myFile: MyFile) {
        selectedFiles.add(myFile)
    }

    fun addSelectedFiles(list: List<MyFile>) {
        selectedFiles.addAll(list)
    }

    /**
     * Runs on the IO dispatcher because the update check blocks; postValue hands the message over
     * to the main thread.
     */
    fun checkUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            if (UpdateChecker.isNewVersionAvailable(getApplication<Application>().packageName, "1.1.1")) {
                messageSource.postValue("check_update")
            }
        }
    }

    fun clearSelectedFiles() {
        selectedFiles.clear()
    }

    /**
     * Deletes only the first selected file per call; onDeleteSuccess and onDeleteError call this
     * again, so the loop ends when the list is empty. Only that empty branch shows the success
     * toast, and a call made with nothing selected shows it too.
     */
    fun deleteSelectedFile() {
        if (selectedFiles.isNotEmpty()) {
            val mdisposable = disposables
            val deletedFile = selectedFiles[0]
            mdisposable.add(this.database.deleteByPath(deletedFile.path)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onDeleteSuccess(deletedFile, this, mdisposable) },
                            { onDeleteError(deletedFile, mdisposable, this, it) }))
        } else {
            CustomToast.makeText(getApplication(), getApplication<Application>().getString(R.string.delete_file_success)).show()
        }
    }


    private fun onDelayFinished(viewModel: MainActivityViewModel, it: Long?) {
        viewModel.progressSource.postValue(true)
    }

    /**
     * Runs after the database row is gone: it removes the file from disk, triggers a media scan
     * for the path, then drops the file from the selection before recursing.
     */
    private fun onDeleteSuccess(myFile: MyFile, viewModel: MainActivityViewModel, disposable: CompositeDisposable) {

        fileUtils.deleteFile(myFile.path)
        viewModel.deleteFile(myFile.path)
        viewModel.selectedFiles.remove(myFile)
        disposable.remove(disposable)
        viewModel.deleteSelectedFile()
    }

    /**
     * Despite its name, it only asks for a media scan of the path; the actual removal is
     * fileUtils.deleteFile.
     */
    private fun deleteFile(filePath: String) {
        fileUtils.scanMediaFile(getApplication(), filePath)
    }

    /**
     * The file on disk is left in place; the loop simply moves on to the next selected file.
     */
    private fun onDeleteError(myFile: MyFile, disposable: CompositeDisposable, viewModel: MainActivityViewModel, it: Throwable?) {
        disposable.remove(disposable)
        // the failed file leaves the selection, or the next call would try it again and again
        viewModel.selectedFiles.remove(myFile)
        viewModel.deleteSelectedFile()
    }

    /**
     * Shared by every instance and holds 0 until some caller assigns it.
     */
    companion object {
        var screenHeight: Int = 0
        var screenWidth = 0
    }
}
