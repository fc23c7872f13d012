/*
 * Shows a centered, full-width agreement dialog that touching outside cannot dismiss; tapping the
 * underlined tvDeal text runs deal, tapping tvAgree runs affirm, and either tap then closes it.
 */
package com.mm999.videowallpaper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

class DealDialog(context: Context, deal: () -> Unit, affirm: () -> Unit) :
    Dialog(context, R.style.MyDialogStyle) {
    init {
        window?.setContentView(R.layout.dialog_deal)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        //点击外部禁止取消
        setCanceledOnTouchOutside(false)

        val tvDeal = findViewById<TextView>(R.id.tvDeal)
        // The underline is set on the text paint, so no span markup is needed.
        tvDeal.paint.isUnderlineText = true
        tvDeal.onClick {
            deal.invoke()
            dismiss()
        }

        val tvAgree = findViewById<TextView>(R.id.tvAgree)
        tvAgree.onClick {
            affirm.invoke()
            dismiss()
        }
    }
}
