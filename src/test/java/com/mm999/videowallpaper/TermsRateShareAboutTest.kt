/*
 * Drives MainActivity under Robolectric through the terms dialog gate, the timed rating reminder,
 * the rate, share and about drawer items, and the web page screen they open. Every test starts
 * from cleared preferences with the terms already agreed, so launch() reaches the main screen
 * unless a test overwrites keys first. Dialogs are read as the latest one ShadowDialog saw, and
 * started activities are taken from the shadow's next-started queue, so each check reads what the
 * step before it left and the order of steps matters.
 */
package com.mm999.videowallpaper

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TermsRateShareAboutTest {
    /**
     * One day in milliseconds (86,400,000), used to move install and rating timestamps into the
     * past.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun agreed() {
        // Clearing first keeps counters and timestamps from one test out of the next.
        SharedPreferencesUtils.clear()
        SharedPreferencesUtils.putBoolean("AGREE_DEAL", true)
    }

    /**
     * Each call builds a new instance through create, start and resume, which is how the tests
     * stand for a later app start.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * This can be a dialog that was already dismissed, so tests check isShowing where it matters.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Clicks inside the latest dialog only, so the intended dialog must have been shown last.
     */
    private fun tap(id: Int) = dialog().findViewById<View>(id).performClick()
    /**
     * Fires the menu item as if it had been selected, without opening the drawer.
     */
    private fun drawer(a: MainActivity, id: Int) = a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Moves the main looper clock forward by one second more than a minute, so tasks posted with a
     * sixty-second delay run.
     */
    private fun wait60s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

    @Test
    fun termsShowUntilAgreedAndLinkOpensPolicy() {
        SharedPreferencesUtils.remove("AGREE_DEAL")
        val a = launch()
        val deal = dialog() as DealDialog
        // A full back press, key down then key up, must leave the terms dialog open.
        deal.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        deal.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(deal.isShowing)
        // The link text starts WebViewActivity with the policy address in the "url" extra.
        tap(R.id.tvDeal)
        val web = next(a)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://policy.example/", web.getStringExtra("url"))
        launch()
        // Without agreement, each launch shows a new terms dialog instance.
        assertTrue(dialog() !== deal && dialog().isShowing)
        tap(R.id.tvAgree)
        launch()
        // After agreement the latest dialog is still the old one, now closed, which means no new
        // terms dialog appeared.
        assertFalse(dialog().isShowing)
    }

    @Test
    fun ratingReminderThreeDaysAfterInstall() {
        launch()
        // The first launch stored INSTALL_TIME. Moving it back three days makes the next launch
        // count as three days after install.
        SharedPreferencesUtils.putLong("INSTALL_TIME", SharedPreferencesUtils.getLong("INSTALL_TIME") - 3 * day)
        launch()
        // That launch counts one reminder at once, but the dialog only appears after the minute.
        assertEquals(1, SharedPreferencesUtils.getInt("EVAL_TIME"))
        assertNull(dialog())
        wait60s()
        assertTrue(dialog() is EvaluateDialog && dialog().isShowing)
        launch()
        // A later launch inside the gap after the first reminder schedules nothing more, so the
        // count stays at 1.
        assertEquals(1, SharedPreferencesUtils.getInt("EVAL_TIME"))
    }

    @Test
    fun ratingReminderDroppedWhenAppQuitsWithinTheMinute() {
        SharedPreferencesUtils.putLong("INSTALL_TIME", 0)
        // An install time of 0 is far in the past, so a reminder is due. Destroying the activity
        // before the minute ends must drop it.
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        wait60s()
        assertNull(dialog())
    }

    @Test
    fun ratingReminderTenDaysAfterRating() {
        SharedPreferencesUtils.putLong("INSTALL_TIME", 0)
        SharedPreferencesUtils.putInt("EVAL_TIME", 1)
        // One reminder has been shown already, nine days ago, which is short of the ten-day gap.
        SharedPreferencesUtils.putLong("EVAL_LAST_TIME", System.currentTimeMillis() - 9 * day)
        launch()
        wait60s()
        assertNull(dialog())
        SharedPreferencesUtils.putLong("EVAL_LAST_TIME", System.currentTimeMillis() - 10 * day)
        launch()
        // Exactly ten days meets the gap, so the count rises to 2 when the app launches.
        assertEquals(2, SharedPreferencesUtils.getInt("EVAL_TIME"))
        wait60s()
        assertTrue(dialog() is EvaluateDialog && dialog().isShowing)
    }

    @Test
    fun rateFromDrawer() {
        val a = launch()
        drawer(a, R.id.nav_rate)
        tap(R.id.ivStar3)
        val stars = listOf(R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5)
        // Each star's drawable resource ID is read through the shadow, so filled and outlined
        // stars can be told apart.
        val lit = stars.map { shadowOf(dialog().findViewById<ImageView>(it).drawable).createdFromResId }
        val on = R.mipmap.star_filled
        val off = R.mipmap.star_line
        // Tapping the third star fills stars one to three and leaves four and five outlined.
        assertEquals(listOf(on, on, on, off, off), lit)
        tap(R.id.ivStar5)
        tap(R.id.cvSubmit)
        // Five stars send the user to the store page for this package.
        assertEquals("market://details?id=" + a.packageName, next(a).dataString)
        assertTrue(SharedPreferencesUtils.getLong("EVAL_LAST_TIME") != -1L)

        drawer(a, R.id.nav_rate)
        tap(R.id.ivStar4)
        tap(R.id.cvSubmit)
        // Four stars lead to EvaluateHintDialog instead of the store.
        val hint = dialog() as EvaluateHintDialog
        tap(R.id.ivClose)
        assertFalse(hint.isShowing)

        drawer(a, R.id.nav_rate)
        val rate = dialog() as EvaluateDialog
        // Closing the dialog without submitting only dismisses it.
        tap(R.id.ivClose)
        assertFalse(rate.isShowing)

        // From here, starting an activity that nothing resolves throws, as on a phone with no
        // store app. Submitting then ends in the app's toast instead of a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        drawer(a, R.id.nav_rate)
        tap(R.id.cvSubmit)
        assertEquals("您的手机未安装应用市场", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareFromDrawer() {
        val a = launch()
        drawer(a, R.id.nav_share)
        val chooser = next(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(a.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutFromDrawer() {
        val a = launch()
        drawer(a, R.id.nav_about)
        // The intent the drawer started is fed to AboutActivity, so the screen is built as the
        // system would build it.
        val about = Robolectric.buildActivity(AboutActivity::class.java, next(a)).setup().get()
        assertEquals("About", about.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("V1.0.1", about.findViewById<TextView>(R.id.tvVersion).text)
        about.findViewById<View>(R.id.flDeal).performClick()
        val web = next(about)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://privacy.example/policy", web.getStringExtra("url"))
        about.findViewById<View>(R.id.flToStore).performClick()
        // The store row opens the developer's page on the store website.
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", next(about).dataString)
    }

    @Test
    fun webPageLoadsUrlExtra() {
        val url = "https://privacy.example/policy"
        // WebViewActivity takes its page only from the "url" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", url)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("Privacy policy", web.findViewById<TextView>(R.id.tvTitle).text)
        web.findViewById<View>(R.id.tvBack).performClick()
        // The back text finishes the screen.
        assertTrue(web.isFinishing)
    }
}
