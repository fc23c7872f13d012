/*
 * Builds MainActivity from the package's launch intent and checks that the home screen starts in
 * English, offers Day, Month and Year groupings, and has its drawer closed.
 */
package com.mm999.videowallpaper

import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherActivityShowsHomeScreen() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent is resolved from the manifest's MAIN/LAUNCHER entry, the same way a
        // launcher finds the app.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        val spinner = activity.findViewById<Spinner>(R.id.spType)
        assertEquals(listOf("Day", "Month", "Year"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertFalse(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
    }
}
