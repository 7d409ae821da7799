/*
 * Keeps bubble heads keyed by payload, in the order they were added, with at most one open window,
 * and puts them on screen through the ChatHeadHost. A tap on a head opens its window, or closes it
 * if it is already the active one. setActive first closes any open window, then builds a fresh
 * frame, lets the callback fill it, tells every plugin, and adds the frame centred. collapse is
 * where a window is torn down: it clears active and container, then asks the callback to detach
 * its views before the frame leaves the host.
 */
package com.elvolio.savevideofb.linkpaste.chathead

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.linkpaste.ChatHeadCallback
import com.elvolio.savevideofb.linkpaste.ChatHeadPlugin

/** Bubbles by key: each is an icon over other apps; the active one is open in a window below it. */
class ChatHeadManager<T>(private val context: Context, private val host: ChatHeadHost) {

    private val heads = LinkedHashMap<T, View>()
    private val plugins = ArrayList<ChatHeadPlugin>()
    private var callback: ChatHeadCallback<T>? = null
    private var active: T? = null
    private var container: FrameLayout? = null

    fun setCallback(callback: ChatHeadCallback<T>) {
        this.callback = callback
    }

    fun registerPlugin(pluginClass: Class<out ChatHeadPlugin>, args: Any?) {
        // The plugin class needs a no-argument constructor. A plugin registered while a window is
        // open is told about that window at once.
        val plugin = pluginClass.getDeclaredConstructor().newInstance()
        plugins.add(plugin)
        container?.let { plugin.onExpanded(this, it) }
    }

    fun addChatHead(key: T, isSticky: Boolean, animated: Boolean) {
        // A key that is already shown keeps its existing head, and its icon is not redrawn.
        if (heads.containsKey(key)) return
        val head = ImageView(context)
        head.setImageDrawable(callback?.getChatHeadDrawable(key))
        head.contentDescription = context.getString(R.string.app_name)
        head.setOnClickListener { if (active == key) collapse() else setActive(key) }
        heads[key] = head
        // 56 density-independent pixels; on a screen of density 2.0 that is a 112 px square.
        val size = (56 * context.resources.displayMetrics.density).toInt()
        host.addView(head, size, size, Gravity.TOP or Gravity.START, false)
    }

    /**
     * Returns the stored key equal to the one given, or null if there is none.
     */
    fun resolveKey(key: T): T? = heads.keys.firstOrNull { it == key }

    fun setActive(key: T?) {
        if (key == null || !heads.containsKey(key)) return
        collapse()
        val frame = FrameLayout(context)
        active = key
        container = frame
        callback?.attachView(key, null, frame)
        plugins.forEach { it.onExpanded(this, frame) }
        host.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER, true)
    }

    fun removeChatHead(key: T, animated: Boolean) {
        // The window of the head being removed is closed first, so its views are detached through
        // the callback.
        if (key == active) collapse()
        heads.remove(key)?.let { host.removeView(it) }
    }

    fun clear(animated: Boolean) {
        // The keys are copied first because removeChatHead changes the map while the keys are
        // being walked.
        heads.keys.toList().forEach { removeChatHead(it, animated) }
    }

    /** The user closed the bubble: the callback takes its views back, then every head goes. */
    fun closeAll() {
        // Does nothing when no window is open, so closeAll leaves all heads in place while they
        // are collapsed.
        val key = active ?: return
        callback?.removeView(key, null, container)
        clear(true)
    }

    private fun collapse() {
        val key = active ?: return
        val frame = container
        active = null
        container = null
        if (frame != null) {
            callback?.detachView(key, null, frame)
            host.removeView(frame)
        }
    }
}
