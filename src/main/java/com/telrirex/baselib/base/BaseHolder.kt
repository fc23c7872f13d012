/*
 * ViewHolder base that forwards clicks on its whole item view to a settable listener; subclasses
 * fill their views in setData.
 */
package com.telrirex.baselib.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseHolder<T>(itemview: View): RecyclerView.ViewHolder(itemview){
    var onViewClickListener:OnViewClickListener?=null

    init {
        itemview.setOnClickListener {
            onViewClickListener?.onViewClick(itemView)
        }
    }

    abstract fun setData(data:T,position: Int)
}
