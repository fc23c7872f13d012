/*
 * Single-method callback a holder uses to report clicks on its view.
 */
package com.telrirex.baselib.base

import android.view.View

interface OnViewClickListener {
    fun onViewClick(view: View)
}
