/*
 * Shows a centered hint dialog that closes on an outside touch or on the close icon; onClick
 * dismisses whatever view was clicked, since ivClose is the only one registered.
 */
package com.mm999.videowallpaper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.telrirex.baselib.common.setClickListener

class EvaluateHintDialog(context: Context) :
    Dialog(context, R.style.MyDialogStyle), View.OnClickListener {
    init {
        window?.setContentView(R.layout.dialog_evaluate_hint)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        //点击外部可以取消
        setCanceledOnTouchOutside(true)

        setClickListener(this, findViewById<ImageView>(R.id.ivClose))
    }

    override fun onClick(v: View?) {
        dismiss()
    }
}
