/*
 * Receives item clicks with the view type, bound item and adapter position.
 */
package com.telrirex.baselib.base

import android.view.View

interface OnRecyclerViewItemClickListener<T> {
    fun onItemClick(view: View, viewType:Int,data: T, position: Int)
}
