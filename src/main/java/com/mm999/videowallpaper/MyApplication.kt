/*
 * Keeps the application context in a companion property once the process starts, so other classes
 * can reach it. It then runs setLocal and initializes the Mobile Ads SDK, repeating both on each
 * configuration change.
 */
package com.mm999.videowallpaper

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import com.google.android.gms.ads.MobileAds
import kotlin.properties.Delegates

class MyApplication : Application() {
    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException.
         */
        var context:Context by Delegates.notNull()
            private set

        /**
         * 判断应用是否为可调试版本
         */
        fun isDebug():Boolean{
            try{
                val info = context.applicationInfo
                // Tests the debuggable bit of the manifest flags; any exception, including an
                // unset context, falls through to false.
                return (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            }catch(e:Exception){

            }
            return false
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        setLocal(context)

        MobileAds.initialize(this,
            "ca-app-pub-0000000000000000~0000000000")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setLocal(context)
        MobileAds.initialize(this,
            "ca-app-pub-0000000000000000~0000000000")
    }
}
