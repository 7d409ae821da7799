/*
 * Adds a close label to a bubble's expanded container. onExpanded is open, so a subclass can
 * change it.
 */
package com.elvolio.savevideofb.linkpaste

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.elvolio.savevideofb.linkpaste.chathead.ChatHeadManager

/** Puts a close button on the bubble's open window; a tap closes the bubble. */
open class ChatHeadPlugin {
    open fun onExpanded(manager: ChatHeadManager<*>, container: ViewGroup) {
        val close = TextView(container.context)
        close.text = "✕"
        close.textSize = 20f
        close.setPadding(24, 8, 24, 8)
        close.setOnClickListener { manager.closeAll() }
        // TOP or END gravity in FrameLayout params places the label in the container's top end
        // corner when the container is a FrameLayout.
        container.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }
}
