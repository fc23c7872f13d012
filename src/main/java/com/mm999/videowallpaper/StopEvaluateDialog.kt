/*
 * Builds a centered, full-width confirmation dialog with two text actions. The left action runs
 * the callback passed in by the caller and then closes the dialog. The right action only closes
 * it. When the stored IS_VIP flag is false, the dialog also starts loading a banner ad into the
 * flAd container while it is being built.
 */
package com.mm999.videowallpaper

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class StopEvaluateDialog(context: Context, method: () -> Unit) : Dialog(context, R.style.MyDialogStyle) {
    val TAG:String = "StopEvaluateDialog"

    init {
        // The content view has to be set before any findViewById call below, because those lookups
        // search this layout.
        this.window?.setContentView(R.layout.dialog_stop_evaluate)
        this.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        this.window?.setGravity(Gravity.CENTER)

        setCanceledOnTouchOutside(true)

        // Banner ad is shown only to non-VIP users
        if (!SharedPreferencesUtils.getBoolean("IS_VIP")){
            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")

            val adView = AdView(context)
            adView.adSize = AdSize.BANNER
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView.adListener = object :AdListener(){
                override fun onAdLoaded() {
                    Log.d(TAG,"onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG,"onAdFailedToLoad = ${errorCode}")
                }
            }
            adView.loadAd(AdRequest.Builder().build())

            // Clearing flAd first means the container ends up holding only this banner, even if
            // the layout already had a child there.
            findViewById<FrameLayout>(R.id.flAd).removeAllViews()
            findViewById<FrameLayout>(R.id.flAd).addView(adView)
        }

        findViewById<TextView>(R.id.tvStopRight).onClick {
            dismiss()
        }

        // The callback runs before dismiss, so it executes while the dialog is still showing.
        findViewById<TextView>(R.id.tvStopLeft).onClick {
            method()
            dismiss()
        }
    }
}
