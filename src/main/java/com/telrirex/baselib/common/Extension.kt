/*
 * Collects extension and top-level helpers for starting activities, wiring click listeners,
 * converting dp to pixels, checking strings and loading images with Glide. The onClick variants
 * return the same view so calls can be chained. Each ImageView loader builds its own
 * RequestOptions and binds the request to the view, while downloadImg fetches a file
 * synchronously.
 */
package com.telrirex.baselib.common

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget

/**
 * 启动一个Activity界面
 */
fun Context.startActivity(activity: Class<*>) {
    startActivity(Intent(this, activity))
}

/**
 * 启动一个Activity界面, 携带字符串参数
 */
fun Context.startActivity(activity: Class<*>, extra: String) {
    // The string travels under the key "extra", so the started activity must read it with that
    // same key.
    startActivity(Intent(this, activity).apply {
        putExtra("extra", extra)
    })
}

/**
 * 设置多组件点击事件
 */
fun setClickListener(l: View.OnClickListener, vararg views: View?) {
    // Null views are skipped, and each non-null view passes itself to the shared listener.
    views.forEach { view ->
        view?.setOnClickListener { l.onClick(view) }
    }
}

/**
 * dip转为PX
 */
fun dipTopx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
    // 0.5, so 28px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 皆不为空字符串
 */
fun notEmpty(vararg some: String): Boolean {
    // With no arguments nothing is checked and the result is true.
    some.forEach {
        if (it.isEmpty()) {
            return false
        }
    }
    return true
}

/**
 * 皆不为空字符串或空指针
 */
fun notEmptyAndNull(vararg some: String?): Boolean {
    some.forEach {
        if (null == it) {
            return false
        }
        if (it.isEmpty()) {
            return false
        }
    }
    return true
}



/**
 * 字符串是否不属于某个集合元素之一
 */
fun notSome(target: String, vararg some: String): Boolean {
    // True when target equals none of the given strings, and also when no strings are given.
    some.forEach {
        if (it == target) {
            return false
        }
    }
    return true
}

fun View.onClick(listener: View.OnClickListener): View {
    setOnClickListener(listener)
    return this
}

fun View.onClick(method: () -> Unit): View {
    setOnClickListener { method() }
    return this
}

fun ImageView.loadImgByUrl(url: Any?): ViewTarget<ImageView, Drawable> {
    val options: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    return Glide.with(this).load(url).apply(options).into(this)
}

fun ImageView.loadImgByUrlByRound(url: Any?, round: Int): ViewTarget<ImageView, Drawable> {
    val options: RequestOptions = RequestOptions
            .bitmapTransform(GlideRoundTransform(round))
    return Glide.with(this).load(url).apply(options).into(this)
}

fun ImageView.loadImgByUrl(url: Any?, imgId: Int): ViewTarget<ImageView, Drawable> {
    val options: RequestOptions = RequestOptions()
            .error(imgId)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    return Glide.with(this).load(url).apply(options).into(this)
}

fun downloadImg(context: Context, url: Any?): String {
    val target = Glide.with(context)
            .asFile()
            .load(url)
            .submit()
    // get() blocks the calling thread until Glide has fetched the file, then the file's path is
    // returned.
    return target.get().absolutePath
}
