/*
 * Checks the outcomes of the Pro (VIP) screen's billing. setUp clears preferences, marks the terms
 * agreed and makes the billing bind action unbindable, so no real billing connection can be made.
 * One test goes from the drawer to VIPActivity and presses buy. The other hands getPayRecord a
 * fake client that reports one purchase in a chosen state, then reads the IS_VIP flag it writes.
 */
package com.mm999.videowallpaper

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.*
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipTest {

    @Before
    fun setUp() {
        SharedPreferencesUtils.clear()
        SharedPreferencesUtils.putBoolean("AGREE_DEAL", true)
        // A phone without the store app: its billing service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND")
    }

    @Test
    fun drawerProItemOpensVipThatStaysUnpaidWithoutStore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pro, 0)
        val intent = shadowOf(main).nextStartedActivity
        // The drawer's Pro item starts VIPActivity.
        assertEquals(VIPActivity::class.java.name, intent.component!!.className)

        val vip = Robolectric.buildActivity(VIPActivity::class.java, intent).setup().get()
        assertEquals("Pro", vip.findViewById<TextView>(R.id.tvTitle).text)
        vip.findViewById<Button>(R.id.btnBuy).performClick()
        // Runs queued main-looper work so the client's setup callback is logged before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The client answered the buy button (service unavailable), and nothing made the app paid.
        assertTrue(ShadowLog.getLogsForTag(vip.TAG).any { it.msg.startsWith("onBillingSetupFinished") })
        assertFalse(SharedPreferencesUtils.getBoolean("IS_VIP"))
        assertFalse(vip.isFinishing)
    }

    @Test
    fun payRecordIsVipOnlyForPurchased() {
        val vip = Robolectric.buildActivity(VIPActivity::class.java).setup().get()
        vip.getPayRecord(Client(0))
        assertTrue(SharedPreferencesUtils.getBoolean("IS_VIP"))
        // A purchased state stores IS_VIP as true and toasts buy_hint.
        assertEquals(vip.getString(R.string.buy_hint), ShadowToast.getTextOfLatestToast())
        vip.getPayRecord(Client(4)) // pending
        // A pending state sets IS_VIP back to false.
        assertFalse(SharedPreferencesUtils.getBoolean("IS_VIP"))
        // The pending case shows no toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /** Reports one purchase in the given "purchaseState" (0 purchased, 4 pending). */
    class Client(private val state: Int) : BillingClient() {
        /**
         * Response code 0 is BillingClient's OK. The purchase JSON holds only purchaseState, and
         * the signature is empty.
         */
        override fun queryPurchases(type: String) = Purchase.PurchasesResult(
            BillingResult.newBuilder().setResponseCode(0).build(), listOf(Purchase("{\"purchaseState\":$state}", "")))
        /**
         * State 2 is BillingClient's CONNECTED. Together with isReady, this presents the client as
         * already connected.
         */
        override fun getConnectionState() = 2
        override fun isReady() = true
        override fun isFeatureSupported(f: String): BillingResult = TODO()
        override fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult = TODO()
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = TODO()
        override fun endConnection() = TODO()
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) = TODO()
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = TODO()
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = TODO()
        override fun startConnection(l: BillingClientStateListener) = TODO()
    }
}
