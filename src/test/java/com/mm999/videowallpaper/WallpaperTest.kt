/*
 * Checks the video preview screen and the live wallpaper service together. setUp registers a media
 * entry for a fixed path with ShadowMediaPlayer so players can load it, and preview() opens
 * VideoActivity on that path. runningEngine acts as the system for MyWallpaperService, so the
 * engine's player can be compared with what the preview stored in preferences. The last test
 * replaces WallpaperManager's global service with a proxy that records clear requests.
 */
package com.mm999.videowallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.app.IWallpaperManager
import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private val path = "/sdcard/DCIM/beach.mp4"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SharedPreferencesUtils.clear()
        // MediaInfo gives a 5000 ms duration and no preparation delay, so prepare finishes at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(5000, 0))
    }

    private fun preview() = Robolectric.buildActivity(VideoActivity::class.java, Intent(app, VideoActivity::class.java).putExtra("path", path)).setup().get()

    /** The system's part: it creates the chosen wallpaper's engine, hands it a surface and shows it. */
    private fun runningEngine(holderView: SurfaceView): MyWallpaperService.VideoEngine {
        // The cast fails if the service creates any other engine type.
        val engine = Robolectric.buildService(MyWallpaperService::class.java).create().get().onCreateEngine() as MyWallpaperService.VideoEngine
        // The calls follow the system's order: create, then surface, then visible. The player is
        // checked only after all three have run.
        engine.onCreate(holderView.holder)
        engine.onSurfaceCreated(holderView.holder)
        engine.onVisibilityChanged(true)
        return engine
    }

    @Test
    fun setButtonOpensChooserAndEnginePlaysTheVideoLooped() {
        val activity = preview()
        activity.findViewById<View>(R.id.btnClick).performClick()

        // The set button stores the path under VIDEO_PATH before it starts the chooser.
        assertEquals(path, SharedPreferencesUtils.getString(Constants.VIDEO_PATH))
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser intent names MyWallpaperService as the live wallpaper to preview.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(activity, MyWallpaperService::class.java),
            chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))

        // The engine draws on the preview's SurfaceView holder.
        val player = runningEngine(activity.findViewById(R.id.sfVideo)).player!!
        // The engine's player has the stored path as its data source, and it loops.
        assertEquals(DataSource.toDataSource(path), shadowOf(player).dataSource)
        assertTrue(player.isLooping && shadowOf(player).isReallyPlaying)
    }

    @Test
    fun voiceButtonFlipsVolumeAndTheRunningWallpaperFollows() {
        // The path is stored by hand because this test never presses the set button.
        SharedPreferencesUtils.putString(Constants.VIDEO_PATH, path)
        val activity = preview()
        val player = runningEngine(activity.findViewById(R.id.sfVideo)).player!!
        // With VOLUME unset, the wallpaper plays muted.
        assertEquals(0f, shadowOf(player).leftVolume)

        activity.findViewById<View>(R.id.llVoice).performClick()
        // Runs the posted work so the change reaches the running engine.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(SharedPreferencesUtils.getBoolean(Constants.VOLUME))
        assertEquals(R.mipmap.ic_open_voice, shadowOf(activity.findViewById<ImageView>(R.id.ivVoice).drawable).createdFromResId)
        assertEquals("Sound on", activity.findViewById<TextView>(R.id.tvVoice).text)
        // The engine's player follows the new setting to full volume.
        assertEquals(1f, shadowOf(player).leftVolume)
    }

    @Test
    fun cleanButtonAndDrawerDisableClearTheWallpaper() {
        // The system's wallpaper service, recording what it is asked to clear.
        val cleared = mutableListOf<Int>()
        // getInstance makes sure sGlobals exists before its mService is replaced.
        WallpaperManager.getInstance(app)
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWallpaperManager::class.java)) { _, method, args ->
            if (method.name == "clearWallpaper") cleared += args[1] as Int
            null
        }
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(WallpaperManager::class.java, "sGlobals"), "mService", service)
        // Both flags together clear the home screen and the lock screen wallpaper.
        val both = WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK

        preview().findViewById<View>(R.id.btnClean).performClick()
        // The clean button asks for one clear with both flags.
        assertEquals(listOf(both), cleared)

        // The main screen needs the agreement, or the terms dialog would come first.
        SharedPreferencesUtils.putBoolean(Constants.AGREE_DEAL, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_disable, 0)
        // The left button of the stop dialog confirms disabling.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvStopLeft).performClick()
        assertEquals(listOf(both, both), cleared)
        // Disabling also sends the user to the home screen.
        assertTrue(shadowOf(main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }
}
