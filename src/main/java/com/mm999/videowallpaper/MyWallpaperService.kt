package com.mm999.videowallpaper

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

/**
 * The live wallpaper: each engine plays the video stored under VIDEO_PATH on its surface, looping
 * as LOOP says and with sound as VOLUME says, and follows the volume broadcast while it lives.
 */
class MyWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        var player: MediaPlayer? = null

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.getIntExtra(Constants.ACTION, 0)) {
                    Constants.ACTION_VOICE_NORMAL -> player?.setVolume(1f, 1f)
                    Constants.ACTION_VOICE_SILENCE -> player?.setVolume(0f, 0f)
                }
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            registerReceiver(receiver, IntentFilter(Constants.BROADCAST_SET_VIDEO_PARAM))
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            releasePlayer()
            val volume = if (SharedPreferencesUtils.getBoolean(Constants.VOLUME)) 1f else 0f
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setSurface(holder.surface)
                mediaPlayer.setDataSource(SharedPreferencesUtils.getString(Constants.VIDEO_PATH))
                mediaPlayer.isLooping = SharedPreferencesUtils.getBoolean(Constants.LOOP)
                mediaPlayer.setVolume(volume, volume)
                mediaPlayer.prepare()
                player = mediaPlayer
                if (isVisible) mediaPlayer.start()
            } catch (e: Exception) {
                // A video that is gone or unreadable leaves the wallpaper without a player.
                e.printStackTrace()
                mediaPlayer.release()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.run { if (visible) start() else if (isPlaying) pause() }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            releasePlayer()
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            unregisterReceiver(receiver)
            releasePlayer()
            super.onDestroy()
        }

        private fun releasePlayer() {
            player?.release()
            player = null
        }
    }

    companion object {
        /** Takes the live wallpaper off, back to the system's default wallpaper. */
        fun closeWallpaper(context: Context) {
            WallpaperManager.getInstance(context).clear()
        }

        /** Tells a running wallpaper engine to play with sound (voice true) or silently. */
        fun setVolume(context: Context, voice: Boolean) {
            context.sendBroadcast(
                Intent(Constants.BROADCAST_SET_VIDEO_PARAM).setPackage(context.packageName)
                    .putExtra(Constants.ACTION, if (voice) Constants.ACTION_VOICE_NORMAL else Constants.ACTION_VOICE_SILENCE)
            )
        }
    }
}
