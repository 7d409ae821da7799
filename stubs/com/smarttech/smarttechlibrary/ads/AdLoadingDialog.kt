// Stand-in for the maker's "loading ad" dialog (not served here): once shown it reports that the ad may show.
package com.smarttech.smarttechlibrary.ads

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AdLoadingDialog(activity: Activity) : Dialog(activity) {

    private val result = MutableLiveData<Boolean>()

    fun getResult(): LiveData<Boolean> = result

    override fun show() {
        setContentView(TextView(context).apply { text = "Loading ad…" })
        super.show()
        window?.decorView?.post { result.value = true }
    }

    companion object {
        fun newInstance(activity: Activity) = AdLoadingDialog(activity)
    }
}
