/*
 * Builds a short toast whose view is layout_toast inflated without a parent and cast to TextView.
 * That layout's root must therefore be a TextView, or makeText throws a ClassCastException.
 */
package com.elvolio.savevideofb.view.customview

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.elvolio.savevideofb.R

class CustomToast protected constructor() : Toast(null) {
    companion object{
        fun makeText( context : Context, message : String) : Toast{
            val toast = Toast(context)
            toast.duration = LENGTH_SHORT
            val view = LayoutInflater.from(context).inflate(R.layout.layout_toast,null,false)
            view as TextView
            view.text = message
            toast.view = view
            return toast
        }
    }
}
