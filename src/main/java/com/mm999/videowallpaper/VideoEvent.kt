package com.mm999.videowallpaper

//视频列表刷新通知, type is VideoAdapter's TYPE_YEAR, TYPE_MONTH or TYPE_DAY grouping
class VideoEvent(val type: Int)
