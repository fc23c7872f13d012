package com.mm999.videowallpaper

//抽屉打开通知
class DrawOpenEvent
