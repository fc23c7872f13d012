/*
 * Previews a local video on a SurfaceView and lets the user set it as the live wallpaper run by
 * MyWallpaperService. initData takes the path from the launching intent, builds the MediaPlayer
 * and wires the buttons, but playback only starts once the surface is created. The chosen path and
 * the sound toggle go through SharedPreferencesUtils. Lifecycle callbacks pause, resume and
 * finally release the single player.
 */
package com.mm999.videowallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.view.SurfaceHolder
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity(), SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private var path: String = ""
    // Read once when the activity object is constructed, so it holds the stored sound setting at
    // launch; the sound toggle then flips and persists it.
    private var voice = SharedPreferencesUtils.getBoolean(Constants.VOLUME)

    override fun initData() {
        // The path must be set before initVideo, which hands it to setDataSource.
        path = intent.getStringExtra("path")

        initVideo()

        if (SharedPreferencesUtils.getBoolean("IS_VIP")) {
            sfVideo.onClick {
                // time starts at 0, so a first tap only records its timestamp. A tap within
                // DOUBLE_CLICK_TIME of the previous one toggles playback, and because time is
                // updated on every tap, three quick taps toggle twice.
                if (System.currentTimeMillis() - time <= Constants.DOUBLE_CLICK_TIME) {
                    // 双击的时候切换播放状态
                    play()
                }
                time = System.currentTimeMillis()
            }
        } else {
            sfVideo.onClick {
                // 非VIP不支持播放暂停
            }
        }


        btnClick.onClick {

            // The path and a loop flag are written to shared preferences before the system chooser
            // opens, because the intent below carries only the service component.
            SharedPreferencesUtils.putString(Constants.VIDEO_PATH, path)
            SharedPreferencesUtils.putBoolean(Constants.LOOP, true)

            // ACTION_CHANGE_LIVE_WALLPAPER with EXTRA_LIVE_WALLPAPER_COMPONENT opens the system
            // preview for MyWallpaperService, where the user confirms it.
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)

            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,

                    ComponentName(this@VideoActivity, MyWallpaperService::class.java))

            startActivity(intent)
        }

        btnClean.onClick {
            MyWallpaperService.closeWallpaper(this)
        }

        llVoice.onClick {
            voice = !voice
            SharedPreferencesUtils.putBoolean(Constants.VOLUME, voice)
            setVoiceState(voice)
        }

        // Applies the stored state once at startup, which also sends the current volume choice to
        // MyWallpaperService.
        setVoiceState(voice)
    }

    private var time: Long = 0

    private fun setVoiceState(voice: Boolean) {
        if (voice) {
            ivVoice.setImageResource(R.mipmap.ic_open_voice)
            tvVoice.text = resources.getString(R.string.open_voice)
        } else {
            ivVoice.setImageResource(R.mipmap.ic_close_voice)
            tvVoice.text = resources.getString(R.string.close_voice)
        }

        // The volume choice goes to the wallpaper service; mPlayer's own volume is not changed
        // here.
        MyWallpaperService.setVolume(this, voice)
    }

    lateinit var mPlayer: MediaPlayer
    // True once the data source is set and until prepare() has run, which it may do only once.
    private var canPrepare = false

    private fun initVideo() {

        sfVideo.setZOrderOnTop(false)
        sfVideo.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        sfVideo.holder.addCallback(this)

        mPlayer = MediaPlayer()
        mPlayer.setOnCompletionListener(this)
        mPlayer.setOnErrorListener(this)
        mPlayer.setOnInfoListener(this)
        mPlayer.setOnPreparedListener(this)
        mPlayer.setOnSeekCompleteListener(this)
        mPlayer.setOnVideoSizeChangedListener(this)
        mPlayer.isLooping = true

        try {
            mPlayer.setDataSource(path)
            // Stays false if setDataSource throws, so surfaceCreated then skips prepare().
            canPrepare = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun play() {
        when (mPlayer.isPlaying) {
            true -> {
                mPlayer.pause()
            }
            else -> {
                mPlayer.start()
            }
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {

    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {

    }

    // Returning false tells MediaPlayer the error was not handled, so it goes on to call
    // onCompletion, which does nothing here.
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onPrepared(mp: MediaPlayer?) {
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        mPlayer.setDisplay(holder)
        // prepare() is synchronous and needs the data source, so it runs on the first surface only
        // and not at all if setDataSource failed. A recreated surface just gets the display.
        if (canPrepare) {
            mPlayer.prepare()
            canPrepare = false
        }
        mPlayer.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video
    }

    // Resumes the preview when the activity comes back from being stopped, since onPause left the
    // player paused.
    override fun onRestart() {
        if (!mPlayer.isPlaying) {
            mPlayer.isLooping = true
            mPlayer.start()
        }
        super.onRestart()
    }

    override fun onPause() {
        if (mPlayer.isPlaying) {
            mPlayer.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (mPlayer.isPlaying) {
            mPlayer.stop()
        }
        // After release() the player cannot be used again, so this must stay its last use.
        mPlayer.release()
        super.onDestroy()
    }

    override fun useBaseLayout(): Boolean {
        return false
    }
}
