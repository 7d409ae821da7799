// Stand-in for the maker's com.smarttech.smarttechlibrary ads (not served here): shows no ad and
// hands straight on to the listener.
package com.smarttech.smarttechlibrary.ads

import android.app.Activity

class AdManager {

    interface AdListener {
        fun onResult(data: Any?)
    }

    fun show(key: String, listener: AdListener, activity: Activity) {
        listener.onResult(null)
    }

    companion object {
        val presenter = AdManager()
    }
}
