/*
 * Centered, content-sized loading dialog; its message is replaced only when content is non-null,
 * otherwise the layout's own text stays.
 */
package com.telrirex.baselib

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class LoadingDialog(context: Context,content:String?=null) : Dialog(context, R.style.MyDialogStyle) {
    init {
        window?.setContentView(R.layout.dialog_loading)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        // The back key can still cancel it, since cancelable stays at its default.
        this.setCanceledOnTouchOutside(false)
        if (content!=null){
            findViewById<TextView>(R.id.tvContent).text=content
        }
    }
}
