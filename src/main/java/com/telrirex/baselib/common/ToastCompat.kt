/*
 * Shows text through one reused Toast. Before each show, reflection swaps the toast's internal
 * handler for a wrapper that swallows exceptions thrown while messages are dispatched. The
 * reflective fields are resolved once, when the companion is first used.
 */
package com.telrirex.baselib.common

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.Toast

import java.lang.reflect.Field

/**
 * 屏蔽Toast内部Handler异常的Toast工具
 */
class ToastCompat {

    companion object {

        var mToast: Toast? = null
        var TN: Field
        var HANDLER: Field? = null

        init {
            TN = Toast::class.java.getDeclaredField("mTN")
            TN.isAccessible = true
            HANDLER = TN.type.getDeclaredField("mHandler")
            HANDLER?.isAccessible = true
        }

        fun hook(toast: Toast) {
            val tn = TN.get(toast)
            val preHandler = HANDLER?.get(tn)
            // There is nothing to wrap when the handler field holds null.
            if (preHandler == null || preHandler is SafelyHandlerWarpper) {
                return
            }
            // A reused toast is already wrapped, so it is not wrapped again.
            HANDLER?.set(tn, SafelyHandlerWarpper(preHandler as Handler))
        }

        fun showToast(context: Context, cs: CharSequence, duration: Int) {
            // Only the first call uses context and duration, and later calls replace only the
            // text.
            if (mToast == null) {
                mToast = Toast.makeText(context, cs, duration)
            } else {
                mToast?.setText(cs)
            }
            mToast?.let {
                hook(it)
                it.show()
            }
        }

        /**
         * 包装Toast回调的Handler，忽略分发消息时抛出的异常
         */
        class SafelyHandlerWarpper(var mHander: Handler) : Handler() {
            override fun dispatchMessage(msg: Message?) {
                try {
                    // Any Exception raised by a posted callback or by the wrapped handler's
                    // handleMessage is dropped here.
                    super.dispatchMessage(msg)
                } catch (e: Exception) {
                }
            }

            override fun handleMessage(msg: Message?) {
                mHander.handleMessage(msg)
            }
        }
    }
}
