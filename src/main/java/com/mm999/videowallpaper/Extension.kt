/*
 * Gathers app-wide helpers for toasts, click wiring, dp conversion, string checks, Glide loading
 * and locale handling. getLocale reads the stored choice or falls back to the system locale.
 * setLocal turns that tag into a Locale, and updateResources pushes it into a context's resource
 * configuration.
 */
package com.mm999.videowallpaper

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Locale

//Toast
fun toast(content: Any) {
    // Uses the application context, so it works without an Activity; content is turned to text by
    // string templating.
    Toast.makeText(MyApplication.context, "$content", Toast.LENGTH_SHORT).show()
}

//循环设置
fun setClickListener(l: View.OnClickListener, vararg views: View?) {
    views.forEach { v ->
        v?.setOnClickListener { view ->
            l.onClick(view)
        }
    }
}

//设置dp---像素转换工具类
fun dipTopx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.625 gives 26.25
    // + 0.5 = 26.75, so 26 px.
    return (dpValue * scale + 0.5f).toInt()
}

//判断字符串是否都不为空
fun notEmpty(vararg some: String): Boolean {
    return !some.any { it.isEmpty() }
}

fun notEmptyAndNull(vararg some: String?): Boolean {
    return !some.any { it.isNullOrEmpty() }
}

//判断是否有相同元素，找不到相同元素返回true
fun notSome(target: String, vararg some: String): Boolean {
    // With no entries to compare, this returns true.
    return !some.any { it == target }
}

//View扩展方法设置单击监听
fun View.onClick(listener: View.OnClickListener): View {
    return this.apply {
        setOnClickListener { view ->
            listener.onClick(view)
        }
    }
}

//View扩展方法设置单击监听
fun View.onClick(method: () -> Unit): View {
    return this.also {
        it.setOnClickListener {
            method()
        }
    }
}

//Glide简便加载方式
fun ImageView.loadImgByUrl(url: Any?) =
    Glide.with(this)
        .load(url)
        .apply(RequestOptions().error(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL))
        .into(this)

//国际化多语言
//获得存储的值
fun getLocale(): String {
    var language = SharedPreferencesUtils.getString(Constants.LANGUAGE)

    //如果未选择语言或选择自动，默认把当前手机语言设置为默认语言
    if (language == "" || language.isEmpty() || language == "auto") {
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
        language = locale.language + "-" + locale.country
    }

    return language
}

//设置语言
fun setLocal(context: Context): Context {
    // Every tag takes the else branch: "en-US" splits into Locale("en", "US"), while "ar" becomes
    // Locale("ar").
    return when (val language = getLocale()) {


        else -> {
            //处理简体中文、繁体中文、英语（美）的特殊情况，它们对应的国家、语言可能不全和系统设置中的一级语言分类的不相符
            if (language.contains("-")) {
                val list = language.split("-")
                updateResources(context, Locale(list[0], list[1]))
            } else {
                updateResources(context, Locale(language))
            }
        }
    }
}

//更新全局语言设置
fun updateResources(context: Context, locale: Locale): Context {
    val resources = context.resources
    val configuration = resources.configuration
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        configuration.setLocale(locale)
    } else {
        configuration.locale = locale
    }
    // Changes the given context's resources in place and returns that same context.
    resources.updateConfiguration(configuration, resources.displayMetrics)

    return context
}
