/*
 * Adds bubble views as overlay windows through the WindowManager and remembers them, so that each
 * can be removed once and release can take down whatever is still shown.
 */
package com.elvolio.savevideofb.linkpaste.chathead

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager

/** Owns the bubble's windows over other apps. */
class ChatHeadHost(context: Context) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val views = ArrayList<View>()

    fun addView(view: View, width: Int, height: Int, gravity: Int, focusable: Boolean) {
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        val flags = if (focusable) WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        val params = WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT)
        params.gravity = gravity
        windowManager.addView(view, params)
        views.add(view)
    }

    fun removeView(view: View) {
        // A view not in the list is skipped, so removing the same view a second time does nothing.
        if (views.remove(view)) {
            windowManager.removeView(view)
        }
    }

    fun release() {
        // Iterates over a copy because removeView changes views during the loop.
        views.toList().forEach { removeView(it) }
    }
}
