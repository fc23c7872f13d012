/*
 * Holds shared keys and values. A broadcast name and an "action" extra carry integer codes for
 * setting a video or switching sound between silent and normal. Extra names cover path, volume and
 * loop. It also holds a double-click interval, string keys for agreement, evaluation, install
 * time, VIP and language, ad unit identifiers, and a product id.
 */
package com.mm999.videowallpaper

object Constants {
    const val BROADCAST_SET_VIDEO_PARAM = "broadcast_set_video_param"
    const val ACTION = "action"
    const val ACTION_SET_VIDEO = 0x101
    const val ACTION_VOICE_SILENCE = 0x102
    const val ACTION_VOICE_NORMAL = 0x103
    const val VIDEO_PATH = "action_video_path"
    const val VOLUME = "VOLUME"
    const val LOOP = "LOOP"
    const val DOUBLE_CLICK_TIME = 500
    const val AGREE_DEAL = "AGREE_DEAL"
    const val EVAL_LAST_TIME = "EVAL_LAST_TIME"
    const val EVAL_TIME = "EVAL_TIME"
    const val INSTALL_TIME = "INSTALL_TIME"
    const val GOOGLE_APP_ID = "YOUR_ADMOB_APP_ID"
    const val BANNER_APP_ID = "YOUR_ADMOB_BANNER_UNIT_ID"
    const val INSERT_APP_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"
    const val IS_VIP = "IS_VIP"
    const val COMMODITY_ID = "permanent_membe"
    const val LANGUAGE = "LANGUAGE"
}
