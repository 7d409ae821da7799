package com.elvolio.savevideofb.linkpaste

import android.app.Service
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elvolio.savevideofb.R
import com.elvolio.savevideofb.util.ShareUtils

class ChatHeadService : Service() {
    class ChatHeadTextWatcher(
        private val imageView: ImageView,
        private val chatHead: ChatHeadService,
        private val btnDownload: TextView,
        private val txtFail: TextView,
        private val frameDownLoad: FrameLayout,
        private val editText: EditText
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && !s.isBlank() && s.isNotEmpty()) {
                var message: Int
                if (ShareUtils.isFacebookLink(s.toString())) {
                    ChatHeadService.enableButtonFor(chatHead, btnDownload)
                    message = R.string.link_paste
                } else {
                    ChatHeadService.disableButtonFor(chatHead, btnDownload)
                    message = R.string.link_fail
                    editText.setText("")
                }
                txtFail.text = chatHead.getString(message)
                ChatHeadService.showFailMessageFor(chatHead, frameDownLoad, txtFail)
                imageView.visibility = View.VISIBLE
            } else {
                ChatHeadService.disableButtonFor(chatHead, btnDownload)
                imageView.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    }
}
