package com.mm999.videowallpaper

import android.graphics.Bitmap

/**
 * One mp4 from the media store: its thumbnail, path, duration, size in MB and the time it was
 * added in ms. addDay is the group key VideoAdapter.initList gives it, and layoutType tells a group
 * header copy from a video cell.
 */
data class VideoBean(
    val img: Bitmap?,
    val path: String,
    val duration: Long,
    val size: Float,
    val addTime: Long,
    var addDay: String = "",
    var layoutType: Int = VideoAdapter.TYPE_ITEM
)
