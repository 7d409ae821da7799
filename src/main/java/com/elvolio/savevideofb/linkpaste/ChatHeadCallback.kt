package com.elvolio.savevideofb.linkpaste

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import java.io.Serializable

/** What a bubble shows: its icon, and the views put into (and taken out of) its window. */
interface ChatHeadCallback<in T> {
    fun getChatHeadDrawable(payload: T): Drawable

    fun attachView(payload: T, chatHeadPayload: ChatHeadPayload<out Serializable>?, container: ViewGroup?): View?

    fun detachView(payload: T, chatHeadPayload: ChatHeadPayload<out Serializable>?, container: ViewGroup?)

    /** The user closed the bubble. */
    fun removeView(payload: T, chatHeadPayload: ChatHeadPayload<out Serializable>?, container: ViewGroup?)
}
