/*
 * Builds the about screen inside the shared base layout. It sets the title from a string resource
 * and shows a fixed version label. It wires two rows: one opens WebViewActivity with a "url"
 * extra, and the other hands a store developer page to goToMarket.
 */
package com.mm999.videowallpaper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView

class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        val about = resources.getString(R.string.about)
        setActivityTitle(about)
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = "V1.0.1"
        val flDeal = findViewById<FrameLayout>(R.id.flDeal)
        flDeal.onClick {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://privacy.example/policy")
            startActivity(intent)
        }
        val flToStore = findViewById<FrameLayout>(R.id.flToStore)
        flToStore.onClick {
            goToMarket(this)
        }
    }

    /**
     * Builds an implicit ACTION_VIEW intent, so whichever installed app handles the link opens it.
     * FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
     */
    private fun goToMarket(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data =
            Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
