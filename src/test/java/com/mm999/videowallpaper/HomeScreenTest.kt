/*
 * Drives the home screen and the video preview against a fake media store. A ContentProvider
 * registered under the media authority serves four mp4 rows and thumbnail files for the first
 * three. The grouped list is read back as text from the RecyclerView. Other tests open
 * VideoActivity on a shadow media player, and one calls VideoAdapter.initList directly. The
 * default time zone is UTC during each test and is restored afterwards.
 */
package com.mm999.videowallpaper

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration
import java.util.TimeZone

// The media store's mp4 rows (date added, in s); row 3 has no thumbnail.
private val added = listOf(1709287200L, 1709373600, 1709366400, 1709460000)
/**
 * It is top-level so that the provider, which Robolectric builds from its class, sees what setUp
 * puts in; the keys are video ids.
 */
private val thumbs = mutableMapOf<String, String>()

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val tmp = TemporaryFolder()
    private val zone = TimeZone.getDefault()
    // Newest first: the Saturday header, rows 1 (10:00) and 2 (08:00), then the Friday header and
    // row 0; row 3 has the newest time but no thumbnail, and it is not listed.
    private val day = "02/03/2024 Sat,*,*,01/03/2024 Fri,*"

    class Store : ContentProvider() {
        override fun onCreate() = true
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * A thumbnail query returns one row for the id in the first selection argument if that id
         * has a file. Any other query returns every mp4 row, e.g. row 1 gets _id 1, _data /v1.mp4
         * and 1709373600 in every other requested column.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
            if (u.path!!.endsWith("thumbnails")) thumbs[a!![0]]?.let { addRow(arrayOf(1, it)) }
            else added.forEachIndexed { i, t -> addRow(p!!.map { mapOf("_id" to i, "_data" to "/v$i.mp4")[it] ?: t }) }
        }
    }

    @Before
    fun setUp() {
        // In UTC the times fall on 1 and 2 March 2024, so the expected header strings stay fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        SharedPreferencesUtils.clear()
        SharedPreferencesUtils.putBoolean("AGREE_DEAL", true)
        (0..2).forEach { thumbs["$it"] = tmp.newFile("$it.jpg").path }
        Robolectric.buildContentProvider(Store::class.java).create(ProviderInfo().apply { authority = "media" })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ContentFragment.getPermissions())
        // As on a device, prepare() in the wrong state throws.
        ShadowMediaPlayer.setCreateListener { _, p -> p.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    // A second of frames; the host's drawing of each frame runs the drawer's computeScroll.
    private fun idle(d: DrawerLayout? = null) = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); d?.computeScroll() }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    // A header row prints its first two texts joined with nothing between them, e.g. 02/03/2024
    // and Sat; any other row prints *.
    private fun shown(a: MainActivity) = a.findViewById<RecyclerView>(R.id.rvList).run {
        (0 until childCount).joinToString(",") { i ->
            (getChildAt(i) as? ViewGroup)?.run { (0..1).joinToString("") { (getChildAt(it) as TextView).text } } ?: "*"
        }
    }

    @Test
    fun listGroupsByDayMonthYearAndReloads() {
        val a = launch()
        assertEquals(day, shown(a))
        val spinner = a.findViewById<Spinner>(R.id.spType)
        // Grouping by month puts all three videos under one 03/2024 header.
        spinner.setSelection(1); idle()
        assertEquals("03/2024,*,*,*", shown(a))
        // Picking the video item in the drawer reloads the list, grouped by day again.
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_video, 0); idle()
        assertEquals(day, shown(a))
        spinner.setSelection(2); idle()
        assertEquals("2024,*,*,*", shown(a))
        // IntArray(3) is all zeros, which is PERMISSION_GRANTED for each entry, so the grant
        // reloads the list by day.
        a.onRequestPermissionsResult(123, ContentFragment.getPermissions(), IntArray(3)); idle()
        assertEquals(day, shown(a))
        val content = a.supportFragmentManager.findFragmentById(R.id.fragment_content)!!
        a.recreate(); idle()
        // After recreate, the old content fragment must no longer be on the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(content))
    }

    @Test
    fun drawerOpensBackClosesItThenQuitFinishes() {
        val a = launch()
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Idling with the drawer lets its animation finish before the next check.
        val back = { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); idle(drawer) }
        a.findViewById<View>(R.id.ivDrawer).performClick(); idle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        back()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || a.isFinishing)
        // With the drawer closed, back opens a dialog whose tvStopLeft button finishes the
        // activity.
        back()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvStopLeft).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun previewPlaysLoopedPausesWhenLeftAndProDoubleTapToggles() {
        val a = launch()
        // Child 1 is the first item under the Saturday header: /v1.mp4, the later of that day's
        // two videos.
        a.findViewById<RecyclerView>(R.id.rvList).getChildAt(1).performClick()
        val intent: Intent = shadowOf(a).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("/v1.mp4", intent.getStringExtra("path"))
        // This declares a 5000 ms video with no preparation delay, so the shadow player can
        // prepare this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v1.mp4"), ShadowMediaPlayer.MediaInfo(5000, 0))
        for (pro in listOf(false, true)) {
            SharedPreferencesUtils.putBoolean("IS_VIP", pro)
            val c = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
            val v = c.get()
            val sf = v.findViewById<SurfaceView>(R.id.sfVideo)
            val holder = Shadow.extract<ShadowSurfaceView>(sf).fakeSurfaceHolder
            // Surface creation is sent by hand to each registered callback, and this starts
            // playback.
            holder.callbacks.forEach { it.surfaceCreated(holder) }
            assertTrue(v.mPlayer.isPlaying && v.mPlayer.isLooping)
            c.pause().stop()
            assertFalse(v.mPlayer.isPlaying)
            c.restart().start().resume()
            holder.callbacks.forEach { it.surfaceCreated(holder) }
            assertTrue(v.mPlayer.isPlaying)
            sf.performClick(); sf.performClick()
            // A quick double tap pauses only for pro users; for others the video keeps playing.
            assertEquals(!pro, v.mPlayer.isPlaying)
            Thread.sleep(600) // the app times taps on the wall clock
            // A second double tap leaves both cases playing: a pro user resumes, and a non-pro
            // user is not affected.
            sf.performClick(); sf.performClick()
            assertTrue(v.mPlayer.isPlaying)
        }
    }

    @Test
    fun previewOfUnreadableVideoStaysOpen() {
        // setDataSource on this path throws, as it would for a missing or unreadable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.mp4"), IOException("unreadable"))
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java).putExtra("path", "/gone.mp4")
        val v = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val holder = Shadow.extract<ShadowSurfaceView>(v.findViewById<SurfaceView>(R.id.sfVideo)).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertFalse(v.mPlayer.isPlaying || v.isFinishing)
    }

    @Test
    fun initListKeysEachGroupAndPutsItsHeaderFirstNewestFirst() {
        // The times are in s and are turned into ms for addTime: b is 2024-01-01 00:30, d is
        // 2024-02-10 12:00, a is 2023-12-31 23:30 and c is 2024-01-01 10:00, all UTC.
        val beans = listOf(1704069000L to "b", 1707566400L to "d", 1704065400L to "a", 1704103200L to "c")
            .map { VideoBean(null, it.second, 0, 0f, it.first * 1000) }
        // Each call gets its own mutable copy; group headers print their addDay key and videos
        // print their path.
        val shown = { type: Int -> VideoAdapter.initList(beans.toMutableList(), type).joinToString(",") { if (it.layoutType == VideoAdapter.TYPE_GROUP) it.addDay else it.path } }
        // a and b are an hour apart but fall on either side of midnight UTC, so they land in
        // different day groups; within a group the later video comes first.
        assertEquals("2024-02-10 (Sat),d,2024-01-01 (Mon),c,b,2023-12-31 (Sun),a", shown(VideoAdapter.TYPE_DAY))
        assertEquals("2024-02,d,2024-01,c,b,2023-12,a", shown(VideoAdapter.TYPE_MONTH))
        assertEquals("2024,d,c,b,2023,a", shown(VideoAdapter.TYPE_YEAR))
    }
}
