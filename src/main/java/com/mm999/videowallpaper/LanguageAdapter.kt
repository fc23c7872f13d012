/*
 * Binds a list of ItemLanguage rows into a recycler list: the adapter supplies the item_language
 * layout and one holder type per row, and each holder shows a language name and a selection mark.
 * The companion constants are the tags that a row's language field is compared against, and the
 * holder turns each tag into a display name written in that language. Any tag that matches none of
 * them is shown with the same localized text as TYPE_AUTO. Selection comes only from each item's
 * isSelect flag, so moving the selection means updating those flags and rebinding the rows.
 */
package com.mm999.videowallpaper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telrirex.baselib.base.BaseHolder
import com.telrirex.baselib.base.BaseRecycleAdapter
import com.mm999.videowallpaper.LanguageActivity.ItemLanguage

class LanguageAdapter(context: Context, typeList: MutableList<ItemLanguage>) : BaseRecycleAdapter<ItemLanguage>(context, typeList) {
    /**
     * Every view type gets the same holder class, just as getLayoutId ignores viewType and always
     * returns one layout.
     */
    override fun getHolder(v: View, viewType: Int): BaseHolder<ItemLanguage> {
        return MyViewHolder(v)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_language
    }

    /**
     * Tags stored in ItemLanguage.language; setData matches them by exact string equality, so a
     * tag spelled differently (for example "en" rather than "en-US") falls to the auto label.
     */
    companion object {
        const val TYPE_AUTO = "auto"
        const val TYPE_ENG = "en-US"
        const val TYPE_ZH_CN = "zh-CN"
        const val TYPE_ZH_HK = "zh-HK"
        const val TYPE_JAP = "ja"
        const val TYPE_KOR = "ko"
        const val TYPE_FR = "fr"
        const val TYPE_SV = "sv"
        const val TYPE_NO = "no"
        const val TYPE_SK = "sk"
        const val TYPE_PT = "pt"
        const val TYPE_RO = "ro"
        const val TYPE_RU = "ru"
        const val TYPE_TH = "th"
        const val TYPE_TR = "tr"
        const val TYPE_VI = "vi"
        const val TYPE_AR = "ar"
        const val TYPE_CS = "cs"
        const val TYPE_DA = "da"
        const val TYPE_DE = "de"
        const val TYPE_ES = "es"
        const val TYPE_FI = "fi"
        const val TYPE_HI = "hi"
        const val TYPE_HU = "hu"
        const val TYPE_IN = "in"
        const val TYPE_IT = "it"
        const val TYPE_IW = "iw"
        const val TYPE_KN = "kn"
        const val TYPE_MS = "ms"
        const val TYPE_NL = "nl"
        const val TYPE_PL = "pl"
    }

    class MyViewHolder(itemview: View) : BaseHolder<ItemLanguage>(itemview) {
        var tvLanguage: TextView
        var ivSelect: ImageView

        /**
         * A selected row shows ivSelect and uses the title_back text color; an unselected row
         * hides the icon with GONE, so it takes no space, and uses color_33. Both properties are
         * set on every bind so a reused holder never keeps the previous row's look.
         */
        override fun setData(data: ItemLanguage, position: Int) {
            ivSelect.visibility = if (data.isSelect) View.VISIBLE else View.GONE
            tvLanguage.setTextColor(if (data.isSelect) MyApplication.context.resources.getColor(R.color.title_back) else MyApplication.context.resources.getColor(R.color.color_33))
            // Names are fixed strings rather than resources, so each one appears in its own
            // language whatever the app locale is; only the auto entry and the fallback are read
            // from R.string.auto.
            tvLanguage.text = when (data.language) {
                TYPE_ENG -> "English"
                TYPE_ZH_CN -> "中文简体"
                TYPE_ZH_HK -> "中文繁體"
                TYPE_JAP -> "日本語"
                TYPE_FR -> "Français"
                TYPE_SV -> "Svenska"
                TYPE_RO -> "Română"
                TYPE_KOR -> "한국어"
                TYPE_NO -> "Norsk bokmål"
                TYPE_SK -> "Slovenčina"
                TYPE_PT -> "Português"
                TYPE_RU -> "русский"
                TYPE_TH -> " ไทย"
                TYPE_TR -> "Türkçe"
                TYPE_VI -> "Tiếng Việt"
                TYPE_AR -> " العربية"
                TYPE_CS -> "čeština"
                TYPE_DA -> "Dansk"
                TYPE_DE -> "Deutsche"
                TYPE_ES -> "Español"
                TYPE_FI -> "Suomi"
                TYPE_HI -> "हिंदी"
                TYPE_HU -> "Magyar"
                TYPE_IN -> "Bahasa indonesia"
                TYPE_IT -> "Italiano"
                TYPE_IW -> "  עִברִית"
                TYPE_KN -> "ಕನ್ನಡ"
                TYPE_MS -> "Bahasa Melayu"
                TYPE_NL -> "Nederlands"
                TYPE_PL -> "Polski"
                TYPE_AUTO -> MyApplication.context.resources.getString(R.string.auto)
                else -> MyApplication.context.resources.getString(R.string.auto)
            }
        }

        /**
         * Views are looked up once when the holder is created, so setData only assigns to them.
         */
        init {
            tvLanguage = itemview.findViewById(R.id.tvLanguage)
            ivSelect = itemview.findViewById(R.id.ivSelect)
        }
    }
}
