/*
 * Lists the selectable interface languages and marks the one stored under Constants.LANGUAGE. On a
 * tap it saves the new code, applies it, and restarts the app at MainActivity. Selection is held
 * in each ItemLanguage's isSelect flag inside mList, which the adapter displays and the click
 * handler rewrites.
 */
package com.mm999.videowallpaper

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrirex.baselib.base.AppManager

class LanguageActivity : BaseActivity() {
    val mList = ArrayList<ItemLanguage>()

    override fun initData() {
        setActivityTitle(MyApplication.context.resources.getString(R.string.language_title))

        var language = SharedPreferencesUtils.getString(Constants.LANGUAGE)

        // An unset preference is shown as the "auto" entry, which getLocale also treats as
        // following the system language.
        if (language.isEmpty()) language = "auto"

        val list = ArrayList<ItemLanguage>()
        list.add(ItemLanguage("auto", false))
        list.add(ItemLanguage("ar", false))
        list.add(ItemLanguage("pl", false))
        list.add(ItemLanguage("da", false))
        list.add(ItemLanguage("de", false))
        list.add(ItemLanguage("ru", false))
        list.add(ItemLanguage("fr", false))
        list.add(ItemLanguage("fi", false))
        list.add(ItemLanguage("ko", false))
        list.add(ItemLanguage("nl", false))
        list.add(ItemLanguage("cs", false))
        list.add(ItemLanguage("kn", false))
        list.add(ItemLanguage("ro", false))
        list.add(ItemLanguage("ms", false))
        list.add(ItemLanguage("no", false))
        list.add(ItemLanguage("pt", false))
        list.add(ItemLanguage("ja", false))
        list.add(ItemLanguage("sv", false))
        list.add(ItemLanguage("sk", false))
        list.add(ItemLanguage("th", false))
        list.add(ItemLanguage("tr", false))
        list.add(ItemLanguage("es", false))
        list.add(ItemLanguage("iw", false))
        list.add(ItemLanguage("hu", false))
        list.add(ItemLanguage("it", false))
        list.add(ItemLanguage("hi", false))
        list.add(ItemLanguage("in", false))
        list.add(ItemLanguage("en-US", false))
        list.add(ItemLanguage("vi", false))
        list.add(ItemLanguage("zh-HK", false))
        list.add(ItemLanguage("zh-CN", false))

        //设置选中过的状态
        list.forEach {
            // Matching is by exact string, so a stored code missing from this list leaves every
            // entry unselected.
            if (it.language == language) {
                it.isSelect = true
            }
        }
        mList.addAll(list)

        findViewById<RecyclerView>(R.id.rvLanguage).apply {
            layoutManager = LinearLayoutManager(this@LanguageActivity, RecyclerView.VERTICAL, false)
            val mAdapter = LanguageAdapter(this@LanguageActivity, mList)
            mAdapter.setOnItemClickListener { _, _, t, _ ->
                SharedPreferencesUtils.putString(Constants.LANGUAGE, t.language)
                // Both contexts are updated, since toast and the title here read strings through
                // MyApplication.context.
                setLocal(this@LanguageActivity)
                setLocal(MyApplication.context)
                mList.forEach {
                    // Exactly one entry ends up selected, because the item codes are distinct.
                    it.isSelect = it.language == t.language
                }
                this@LanguageActivity.findViewById<RecyclerView>(R.id.rvLanguage).adapter?.notifyDataSetChanged()
                restartAct()
            }
            adapter = mAdapter
        }
    }

    //语言切换后重启app
    private fun restartAct() {
        // Finishes this screen, has AppManager finish all activities, then launches MainActivity
        // so it is created after the locale change.
        finish()
        AppManager.getInstance().finishAllActivity()
        startActivity(Intent(this@LanguageActivity, MainActivity::class.java))
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }

    /**
     * isSelect is mutable, so selection can change without rebuilding the list.
     */
    data class ItemLanguage(val language: String, var isSelect: Boolean)
}
