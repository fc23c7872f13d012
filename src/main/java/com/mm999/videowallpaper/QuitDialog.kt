/*
 * Builds a centered confirmation dialog that shows the quit hint text and a banner ad. The banner
 * is created, given a listener that only logs, and requested inside the constructor, so each new
 * dialog makes a fresh ad request. The left button runs the caller's callback and then dismisses;
 * the right button and a touch outside only dismiss.
 */
package com.mm999.videowallpaper

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class QuitDialog(context: Context, method: () -> Unit): Dialog(context, R.style.MyDialogStyle) {

    val TAG = "QuitDialog"

    init{
        window?.setContentView(R.layout.dialog_stop_evaluate)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        findViewById<TextView>(R.id.tvContent).text = MyApplication.context.resources.getString(R.string.quit_hint)

        setCanceledOnTouchOutside(true)

        MobileAds.initialize(context,
            "ca-app-pub-0000000000000000~0000000000")

        val mAdView = AdView(context)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        mAdView.adListener = object: AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d(TAG, "onAdFailedToLoad = $errorCode")
                // Code to be executed when an ad request fails.
            }

            override fun onAdLoaded() {
                Log.d(TAG, "onAdLoaded")
                // Code to be executed when an ad finishes loading.
            }
        }

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Clearing the container first leaves this banner as its only child, even if the layout
        // already held a view.
        findViewById<FrameLayout>(R.id.flAd).removeAllViews()
        findViewById<FrameLayout>(R.id.flAd).addView(mAdView)

        findViewById<TextView>(R.id.tvStopRight).onClick { dismiss() }
        findViewById<TextView>(R.id.tvStopLeft).onClick {
            // The callback runs before dismiss, so the dialog is still showing while it executes.
            method.invoke()
            dismiss()
        }
    }
}
