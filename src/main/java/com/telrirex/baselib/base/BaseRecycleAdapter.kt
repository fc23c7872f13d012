/*
 * Generic RecyclerView adapter over a fixed list: subclasses supply a layout id and a holder per
 * view type, and item clicks reach one listener with the item and its position.
 */
package com.telrirex.baselib.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecycleAdapter<T>(private val context: Context, val list: List<T>) : RecyclerView.Adapter<BaseHolder<T>>(){
    abstract fun getLayoutId(viewType: Int): Int
    abstract  fun getHolder(v: View, viewType: Int): BaseHolder<T>

    var mOnItemClickListener: OnRecyclerViewItemClickListener<T>?=null

    open fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener<T>){
        mOnItemClickListener=listener
    }

    /**
     * Wraps the lambda in a listener object, replacing any listener set before.
     */
    open fun setOnItemClickListener(method:(v:View, viewType: Int, data: T, position: Int)->Unit){
        mOnItemClickListener=object :OnRecyclerViewItemClickListener<T>{
            override fun onItemClick(view: View, viewType: Int, data: T, position: Int) {
                method(view,viewType,data,position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<T> {
        var v= LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false)
        var holder= getHolder(v, viewType)
        // Set after getHolder returns; the holder's itemView click calls this, which reads the
        // position back from the view's tag.
        holder.onViewClickListener=object : OnViewClickListener {
            override fun onViewClick(view: View) {
                mOnItemClickListener?.let {
                    // Relies on onBindViewHolder having stored the position in the tag; viewType
                    // is the one captured when this holder was created.
                    it.onItemClick(view,viewType, list[view.tag as Int],view.tag as Int)
                }
            }
        }
        return holder;
    }

    override fun onBindViewHolder(holder: BaseHolder<T>, position: Int) {
        // Stores the position so the click handler above can look up the item.
        holder.itemView.tag=position
        holder.setData(list.get(position),position)
    }

    override fun getItemCount(): Int {
        return list.size;
    }
}
