/*
 * Shows the VIP screen, checks the user's in-app purchases to set the stored IS_VIP flag, and
 * starts the purchase flow for one product when the buy button is pressed. Each billing action
 * builds its own BillingClient and goes on only after that client's setup reports OK. getPayRecord
 * connects and then queries purchases. googlePay connects, and then pay looks up the product
 * details and launches the flow. StopEvaluateDialog reads the flag written here to decide whether
 * to show its banner ad.
 */
package com.mm999.videowallpaper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.android.vending.billing.IInAppBillingService

class VIPActivity : BaseActivity(){
    /**
     * Set when the bind made in initData connects and cleared on disconnect, so it stays null
     * until the connection completes.
     */
    var mService: IInAppBillingService? = null

    var mServiceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }

        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {
            mService = IInAppBillingService.Stub.asInterface(service)
        }
    }

    override fun getLayoutId() = R.layout.activity_vip
    override fun initData() {
        val title = resources.getString(R.string.vip_title)
        setActivityTitle(title)

        // Binds to the Play Store billing service. BIND_AUTO_CREATE starts that service if it is
        // not already running.
        var serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)

        getPayRecord()

        findViewById<Button>(R.id.btnBuy).onClick {
            googlePay("permanent_membe")
        }
    }

    /**
     * Runs asynchronously. The purchase flow starts only if the new client's setup finishes with
     * OK. For any other result, only the log line runs.
     */
    private fun googlePay(id: String) {
        val mBillingClient = BillingClient.newBuilder(this@VIPActivity)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->  }
            .build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                Log.d(TAG, "onBillingSetupFinished $billingResult")

                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    pay(mBillingClient, id)
                }
            }

        })
    }

    fun pay(mBillingClient: BillingClient, id: String) {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(id)

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        mBillingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList -> // Process the result.
            if (!skuDetailsList.isNullOrEmpty()) {
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList[0])
                    .build()
                mBillingClient.launchBillingFlow(this@VIPActivity, billingFlowParams)
            }
        }
    }

    fun getPayRecord() {
        val mBillingClient = BillingClient.newBuilder(this@VIPActivity)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->  }
            .build()
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    getPayRecord(mBillingClient)
                }
            }

        })
    }

    /**
     * Queries in-app purchases on an already connected client. The flag becomes true if any
     * purchase is in the PURCHASED state and false otherwise. For example, a list holding only a
     * pending purchase gives false. If the response code is not 0, the flag keeps its previous
     * value.
     */
    fun getPayRecord(mBillingClient: BillingClient) {
        var result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode==0){
            val purchased = result.purchasesList.any {
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            if (!purchased){
                SharedPreferencesUtils.putBoolean("IS_VIP",false)
            }else{
                val hint = resources.getString(R.string.buy_hint)
                toast(hint)
                SharedPreferencesUtils.putBoolean("IS_VIP",true)
            }
        }
        dismissLoading()
    }
}
