/*
 * Shows the paged file rows, each bound from one MyFile: a name taken from its path, a status line
 * chosen by its state, its date, a thumbnail and a menu button. Taps go out through one LiveEvent
 * as values of different types. A row tap sends the MyFile itself; a menu choice sends an
 * EventClickMenu with the option's index. The observer therefore tells them apart by type. DIFF
 * lets the paged list rebind only rows whose id or content changed.
 */
package com.elvolio.savevideofb.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.model.MyFile
import com.elvolio.savevideofb.model.action.EventClickMenu
import com.elvolio.savevideofb.util.ShareUtils
import com.hadilq.liveevent.LiveEvent

/** The downloaded files, newest first; a tap opens a file, the menu button offers what to do with it. */
class MyFileAdapter : PagedListAdapter<MyFile, MyFileAdapter.ViewHolder>(DIFF) {

    // single-shot: a view made again for this adapter gets no old tap
    private val clickEvents = LiveEvent<Any>()
    /**
     * Exposed as plain LiveData so that only the adapter's own taps set a value.
     */
    val liveData: LiveData<Any> get() = clickEvents

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_file, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem is null for a placeholder row whose page has not loaded yet; such a row is left
        // as it was.
        getItem(position)?.let { holder.bind(it) }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(file: MyFile) {
            val context = itemView.context
            itemView.findViewById<TextView>(R.id.txtName).text = ShareUtils.getFileName(file.path)
            // State 0 shows size and duration, 1 an error, 2 the percent, and any other value a
            // plain downloading text. For example, percent 40 fills the format with 40 and a
            // percent sign.
            itemView.findViewById<TextView>(R.id.txtInfo).text = when (file.state) {
                0 -> file.size + " MB  " + file.duration
                1 -> context.getString(R.string.download_error)
                2 -> context.getString(R.string.downloading_percent, file.percent, "%")
                else -> context.getString(R.string.downloading)
            }
            itemView.findViewById<TextView>(R.id.txtDate).text = file.timeCreate
            val thumb = itemView.findViewById<ImageView>(R.id.imgThumb)
            // Only a finished video is loaded from its file to get a frame. An unfinished video
            // gets the placeholder, and a non-video gets the audio icon.
            if (file.isVideo && file.state == 0) {
                Glide.with(context).load(file.path).placeholder(R.drawable.img_placeholder).into(thumb)
            } else {
                Glide.with(context).load(if (file.isVideo) R.drawable.img_placeholder else R.drawable.ic_audio).into(thumb)
            }
            val menu = itemView.findViewById<ImageView>(R.id.btnMenu)
            Glide.with(context).load(R.drawable.ic_more_setting).into(menu)
            itemView.setOnClickListener { clickEvents.value = file }
            menu.setOnClickListener { view ->
                ShareUtils.createPowerMenu(context, R.array.menu_file) { position, _ ->
                    // PowerMenu counts its header row: the first option comes at 1
                    clickEvents.value = EventClickMenu(file, position - 1)
                }.showAsAnchorRightBottom(view)
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MyFile>() {
            // The same id means the same row. MyFile's equals then decides whether the row is
            // bound again, for example after its percent changes.
            override fun areItemsTheSame(oldItem: MyFile, newItem: MyFile) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: MyFile, newItem: MyFile) = oldItem == newItem
        }
    }
}
