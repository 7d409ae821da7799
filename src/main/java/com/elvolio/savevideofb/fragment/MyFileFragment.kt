/*
 * Lists the downloaded files in a RecyclerView and routes taps on them. The list comes from the
 * activity-scoped MainActivityViewModel. The adapter reports both plain taps and menu choices
 * through one LiveData, and setListeners splits them by event type. Menu choices hand the sharing,
 * renaming, audio extraction and deletion to the two shared view models, FileUtils and the
 * dialogs. Observers use viewLifecycleOwner so they stop when the view does.
 */
package com.elvolio.savevideofb.fragment

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.dialog.ProcessDownloadDialog
import com.elvolio.savevideofb.dialog.RenameFileDialog
import com.elvolio.savevideofb.model.MyFile
import com.elvolio.savevideofb.model.action.EventClickMenu
import com.elvolio.savevideofb.ui.adapter.MyFileAdapter
import com.elvolio.savevideofb.util.FileUtils
import com.elvolio.savevideofb.util.ShareUtils
import com.elvolio.savevideofb.viewmodel.DownloadViewModel
import com.elvolio.savevideofb.viewmodel.MainActivityViewModel

// Java companions as values: a bare X.Companion.f() would look for a static f on the nested class
private val fileUtils: FileUtils.Companion = FileUtils.Companion

class MyFileFragment : BaseFragment() {
    /**
     * Both view models are scoped to the host activity, so their file list and download state are
     * shared with everything else in that activity.
     */
    private val fbViewModel: MainActivityViewModel by activityViewModels()
    private val pageViewModel: DownloadViewModel by activityViewModels()
    private val adapter = MyFileAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_my_file

    override fun initData() {
        fbViewModel.filesLive.observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    override fun bindViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        ShareUtils.disableItemAnimations(list)
    }

    override fun setListeners() {
        adapter.liveData.observe(viewLifecycleOwner) { event ->
            when (event) {
                is EventClickMenu -> onMenuClick(event.myFile, event.position)
                is MyFile -> openFile(event)
            }
        }
    }

    // A finished file plays; one still downloading (or failed) shows its progress dialog.
    private fun openFile(file: MyFile) {
        if (file.state == 0) {
            fileUtils.openVideoPlayer(requireContext(), file.path)
        } else {
            ProcessDownloadDialog.factory.create(requireContext(), pageViewModel, file.path, viewLifecycleOwner).show()
        }
    }

    private fun onMenuClick(file: MyFile, position: Int) {
        // Any position outside 0 to 4 falls through this when and does nothing.
        when (position) {
            0 -> ShareUtils.shareFile(requireContext(), file.path)
            1 -> ShareUtils.shareFiles(requireContext(), listOf(file.path))
            2 -> RenameFileDialog.factory.create(requireContext(), file.path, file.isVideo).apply {
                // Tied to viewLifecycleOwner, so a name that arrives after the view is destroyed
                // is not applied.
                newNameLiveData.observe(viewLifecycleOwner) { name -> renameFile(file, name) }
            }.show()
            3 -> fbViewModel.extractAudio(file)
            4 -> ShareUtils.showDeleteFileDialog(requireContext(), file.path, object : ShareUtils.DeleteFileCallback {
                override fun onConfirm() {
                    // Runs only after the user confirms in the delete dialog.
                    pageViewModel.deleteFile(file.path)
                }
            })
        }
    }

    private fun renameFile(file: MyFile, name: String) {
        val newPath = fileUtils.renameMediaFile(file.path, name, file.isVideo)
        // An empty path from renameMediaFile means the rename did not happen, so the view model
        // hears only of successful renames. It gets the new path first and the old one second.
        if (newPath.isNotEmpty()) {
            pageViewModel.renameFile(newPath, file.path)
        }
    }
}
