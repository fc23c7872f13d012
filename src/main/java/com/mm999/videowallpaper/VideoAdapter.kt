/*
 * Turns a list of VideoBean items into a timeline grouped by year, month or day, with a header row
 * before each group's thumbnails. initList must run first. It stamps each bean with a grouping
 * key, orders the beans newest first and inserts a header copy whenever a new key appears, setting
 * layoutType on every row. The adapter then uses layoutType as the view type, and the type passed
 * in picks the item layout and how headers format their date.
 */
package com.mm999.videowallpaper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telrirex.baselib.base.BaseHolder
import com.telrirex.baselib.base.BaseRecycleAdapter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class VideoAdapter(context: Context, list: MutableList<VideoBean>, var type: Int) : BaseRecycleAdapter<VideoBean>(context, list) {

    override fun getItemViewType(position: Int): Int {
        // layoutType is set only by initList, so the list given to the adapter must be its output.
        return list[position].layoutType
    }

    override fun getHolder(v: View, viewType: Int): BaseHolder<VideoBean> {
        // Any view type other than TYPE_ITEM, including TYPE_GROUP, gets the header holder.
        if (viewType == TYPE_ITEM) {
            return MyViewHolderItem(v)
        } else {
            return MyViewHolderGroup(v, type)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        if (viewType == TYPE_ITEM) {
            // The item layout follows the grouping type; any type other than year or month falls
            // back to the day layout.
            when (type) {
                TYPE_YEAR -> {
                    return R.layout.item_video_year
                }
                TYPE_MONTH -> {
                    return R.layout.item_video_month
                }
                else -> {
                    return R.layout.item_video_day
                }
            }
        } else {
            return R.layout.item_video_group
        }
    }

    class MyViewHolderItem(itemview: View) : BaseHolder<VideoBean>(itemview) {
        var ivThumb: ImageView = itemview.findViewById(R.id.ivThumb)

        override fun setData(data: VideoBean, position: Int) {
            ivThumb.setImageBitmap(data.img)
        }
    }

    class MyViewHolderGroup(itemview: View, val type: Int) : BaseHolder<VideoBean>(itemview) {
        var tvBig: TextView = itemview.findViewById(R.id.tvBig)
        var tvSmall: TextView = itemview.findViewById(R.id.tvSmall)

        override fun setData(data: VideoBean, position: Int) {
            when (type) {
                TYPE_YEAR -> {
                    // addTime is a millisecond Long; DateFormat.format accepts a Number and treats
                    // it as epoch milliseconds, using the device's default time zone.
                    tvBig.text = SimpleDateFormat("yyyy").format(data.addTime)
                    tvSmall.text = ""
                }
                TYPE_MONTH -> {
                    tvBig.text = SimpleDateFormat("MM").format(data.addTime)
                    tvSmall.text = SimpleDateFormat("/yyyy").format(data.addTime)
                }
                TYPE_DAY -> {

                    tvBig.text = SimpleDateFormat("dd").format(data.addTime)

                    val calendar = Calendar.getInstance()
                    calendar.time = Date(data.addTime)
                    // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 and
                    // mapping 0 to 7 gives Monday = 1 through Sunday = 7, e.g. Wednesday 4 → 3 →
                    // "Wed".
                    var day = calendar.get(Calendar.DAY_OF_WEEK) - 1

                    if (day == 0) {
                        day = 7
                    }

                    // No branch below handles 7, so Sunday keeps this default.
                    var week = "Sun"

                    when (day) {
                        1 -> {
                            week = "Mon"
                        }
                        2 -> {
                            week = "Tues"
                        }
                        3 -> {
                            week = "Wed"
                        }
                        4 -> {
                            week = "Thurs"
                        }
                        5 -> {
                            week = "Fri"
                        }
                        6 -> {
                            week = "Sat"
                        }
                    }

                    tvSmall.text = "${SimpleDateFormat("/MM/yyyy").format(data.addTime)} $week"
                }
            }
        }
    }

    companion object {

        const val TYPE_YEAR = 1
        const val TYPE_MONTH = 2
        const val TYPE_DAY = 3

        const val TYPE_GROUP = 4
        const val TYPE_ITEM = 5


        fun initList(list: MutableList<VideoBean>, type: Int): MutableList<VideoBean> {
            // This mutates the caller's beans: each gets its addDay grouping key here and its
            // layoutType below.
            list.forEach {
                setTime(it, type)
            }

            val result = mutableListOf<VideoBean>()

            val sort = mutableListOf<VideoBean>()

            // The list is ordered newest first. A year, month or day covers one continuous span of
            // time, so beans sharing a key end up adjacent in this order, and each header sits
            // directly above its items.
            sort.addAll(list.sortedBy {
                return@sortedBy it.addTime
            }.reversed())

            sort.forEach {

                // Searches the whole result, headers and items alike; any match means this key's
                // group already has its header.
                var found = findByAddDay(result, it.addDay)
                if (found == null) {
                    // The header is a copy so its layoutType can be TYPE_GROUP while the original
                    // becomes TYPE_ITEM. It carries the newest bean's addTime, which the header
                    // holder formats.
                    found = it.copy()
                    found.layoutType = TYPE_GROUP
                    result.add(found)
                }

                it.layoutType = TYPE_ITEM
                result.add(it)
            }

            return result
        }

        private fun findByAddDay(list: MutableList<VideoBean>, addDay: String): VideoBean? {
            for (bean in list) {
                if (bean.addDay == addDay) {
                    return bean
                }
            }
            return null
        }

        /**
         * Writes the grouping key: "yyyy" for years, "yyyy-MM" for months, and for days
         * "yyyy-MM-dd (Wed)" style. Any other type leaves addDay unchanged.
         */
        private fun setTime(bean: VideoBean, type: Int) {
            val calendar = Calendar.getInstance()
            val date = Date(bean.addTime)
            calendar.time = date
            when (type) {
                TYPE_YEAR -> {
                    bean.addDay = SimpleDateFormat("yyyy").format(date)
                }
                TYPE_MONTH -> {
                    bean.addDay = SimpleDateFormat("yyyy-MM").format(date)
                }
                TYPE_DAY -> {

                    // Same Sunday-to-7 remap as the header holder: Saturday 7 → 6 → "Sat", and
                    // Sunday 1 → 0 → 7 → "Sun".
                    val position = calendar.get(Calendar.DAY_OF_WEEK) - 1

                    val pos = if (position == 0) {
                        7
                    } else {
                        position
                    }

                    val week: String = when (pos) {
                        1 -> {
                            "Mon"
                        }
                        2 -> {
                            "Tues"
                        }
                        3 -> {
                            "Wed"
                        }
                        4 -> {
                            "Thurs"
                        }
                        5 -> {
                            "Fri"
                        }
                        6 -> {
                            "Sat"
                        }
                        else -> {
                            "Sun"
                        }
                    }

                    bean.addDay = "${SimpleDateFormat("yyyy-MM-dd").format(date)} ($week)"
                }
            }
        }
    }
}
