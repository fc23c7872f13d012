/*
 * Checks that a non-pro user sees banner ads on the home screen, in the exit dialog and in the
 * dialog behind the nav_disable item, and that setting IS_VIP hides the banner and leaves that
 * dialog's ad frame empty.
 */
package com.mm999.videowallpaper

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    @Before
    fun setUp() {
        // Clearing first means every test starts without an IS_VIP left over from an earlier one.
        SharedPreferencesUtils.clear()
        SharedPreferencesUtils.putBoolean("AGREE_DEAL", true)
    }

    private fun ad(dialog: Dialog) = dialog.findViewById<FrameLayout>(R.id.flAd)

    @Test
    fun nonProSeesBannersAndAdButtonToastProSeesNone() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val flAd = main.findViewById<FrameLayout>(R.id.flAd)
        assertTrue(flAd.getChildAt(0) is AdView)
        // No ad service is reachable, so the interstitial never loads.
        main.findViewById<View>(R.id.ivAd).performClick()
        // With no interstitial ready, tapping the ad button ends in the ad_queued toast.
        assertEquals(main.getString(R.string.ad_queued), ShadowToast.getTextOfLatestToast())

        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(ad(ShadowDialog.getLatestDialog()).getChildAt(0) is AdView)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_disable, 0)
        assertTrue(ad(ShadowDialog.getLatestDialog()).getChildAt(0) is AdView)

        SharedPreferencesUtils.putBoolean("IS_VIP", true)
        // Cycling pause and resume lets the activity see the new flag before the banner is
        // checked.
        controller.pause().resume()
        assertEquals(View.GONE, flAd.visibility)
        menu.performIdentifierAction(R.id.nav_disable, 0)
        // The same dialog now opens with nothing in its ad frame.
        assertEquals(0, ad(ShadowDialog.getLatestDialog()).childCount)
    }
}
