/*
 * Hosts the main screen with a navigation drawer and runs two first-launch checks from initData:
 * an agreement dialog shown until the user accepts, and a rating-prompt schedule kept in shared
 * preferences. Drawer menu choices open other screens, post VideoEvent(3) on EventBus, share text,
 * open the store page or show confirmation dialogs. Other components can open the drawer by
 * posting DrawOpenEvent, which reaches this activity once initData has registered it. The back key
 * closes an open drawer first and otherwise asks for confirmation before finishing.
 */
package com.mm999.videowallpaper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.KeyEvent
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.telrirex.baselib.common.PermissionUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    // Holds the delayed rating prompts, which are dropped when the activity is destroyed.
    private val handler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun useBaseLayout(): Boolean {
        return false
    }

    /**
     * Sets this activity as the drawer menu listener and registers it on EventBus, which is what
     * lets openDraw receive events; then checks the rating schedule and the agreement flag.
     */
    override fun initData() {
        val navView: NavigationView = findViewById(R.id.nav_view)
        navView.setNavigationItemSelectedListener(this)
        EventBus.getDefault().register(this)
        evaluate()
        deal()
    }

    /**
     * Looked up on each call rather than cached; every drawer operation in this class goes through
     * it.
     */
    private fun getDrawer(): DrawerLayout {
        return findViewById(R.id.drawer_layout)
    }

    /**
     * Shown on every launch until AGREE_DEAL is true. The first callback opens WebViewActivity
     * with a url extra and leaves the flag unset, so the dialog returns next launch; the second
     * callback stores the agreement so later launches skip it.
     */
    private fun deal() {
        if (!SharedPreferencesUtils.getBoolean(Constants.AGREE_DEAL)) {
            val dialog = DealDialog(
                this@MainActivity, {
                    startActivity(
                        Intent(this@MainActivity, WebViewActivity::class.java)
                            .putExtra("url", "https://policy.example/")
                    )
                }, {
                    SharedPreferencesUtils.putBoolean(Constants.AGREE_DEAL, true)
                })
            // Swallow the back key so the dialog cannot be dismissed without a choice
            dialog.setOnKeyListener { dialog, keyCode, event ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
            dialog.show()
        }
    }
    /**
     * Rating schedule in three states. On the first launch INSTALL_TIME reads as -1 and is set to
     * now, with no prompt. While EVAL_TIME is -1, a launch at least 3 days after install moves it
     * to 1. In state 1, a launch at least 10 days after EVAL_LAST_TIME moves it to 2 and prompts
     * once more; state 2 never prompts again.
     */
    private fun evaluate(){
        if (SharedPreferencesUtils.getLong(Constants.INSTALL_TIME) == -1L){
            SharedPreferencesUtils.putLong(Constants.INSTALL_TIME, System.currentTimeMillis())
        }else{
            if ( SharedPreferencesUtils.getInt(Constants.EVAL_TIME) == -1){
                //是否3天
                val lastTime = SharedPreferencesUtils.getLong(Constants.INSTALL_TIME)
                // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, computed as Int and widened for the
                // Long comparison. Example: installed at time t, a launch at t + 2 days does
                // nothing, while a launch at t + 3 days schedules the prompt.
                if (System.currentTimeMillis() - lastTime >= 3 * 24 * 60 * 60 * 1000){
                    //3天 弹框
                    SharedPreferencesUtils.putInt(Constants.EVAL_TIME, 1)
                    SharedPreferencesUtils.putLong(Constants.EVAL_LAST_TIME, System.currentTimeMillis())
                    // The dialog appears 60,000 ms (one minute) after launch rather than at once.
                    handler.postDelayed({
                        EvaluateDialog(this, {
                            goToMarket(this, packageName)
                            SharedPreferencesUtils.putLong(
                                Constants.EVAL_LAST_TIME,
                                System.currentTimeMillis()
                            )
                        }).show()
                    }, 60000)
                }
            }else if (SharedPreferencesUtils.getInt(Constants.EVAL_TIME) == 1){
                //是否10天
                val lastTime = SharedPreferencesUtils.getLong(Constants.EVAL_LAST_TIME)
                // Stored when the first prompt is scheduled, and again by a five-star rating.
                // 10 days = 864,000,000 ms, still within Int range.
                if (System.currentTimeMillis() - lastTime >= 10 * 24 * 60 * 60 * 1000){
                    //10天 弹框
                    SharedPreferencesUtils.putInt(Constants.EVAL_TIME, 2)
                    // No new EVAL_LAST_TIME is written when scheduling here, since state 2 never
                    // reads it for scheduling again.
                    handler.postDelayed({
                        EvaluateDialog(this, {
                            goToMarket(this, packageName)
                            SharedPreferencesUtils.putLong(
                                Constants.EVAL_LAST_TIME,
                                System.currentTimeMillis()
                            )
                        }).show()
                    }, 60000)
                }
            }
        }
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler, covering
        // whichever prompt is queued.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because it touches views; nothing happens if the start drawer
     * is already open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDraw(event: DrawOpenEvent) {
        if (!getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().openDrawer(GravityCompat.START)
        }
    }


    override fun onBackPressed() {
        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Back always returns true here, so the default back handling never runs from this path: an
     * open drawer is closed, otherwise QuitDialog is shown and finish runs only from its callback.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getDrawer().isDrawerOpen(GravityCompat.START)) {
                getDrawer().closeDrawer(GravityCompat.START)
                return true
            } else {
                QuitDialog(this@MainActivity) { finish() }.show()
                return true
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Every branch falls through to the closeDrawer call after the when, so the drawer closes for
     * any item; returning true marks the chosen item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_home -> {
                if (getDrawer().isDrawerOpen(GravityCompat.START)) {
                    getDrawer().closeDrawer(GravityCompat.START)
                }
            }
            R.id.nav_video -> {
                if (getDrawer().isDrawerOpen(GravityCompat.START)) {
                    getDrawer().closeDrawer(GravityCompat.START)
                }
                // The same event that initPermission posts once all permissions are granted.
                EventBus.getDefault().post(VideoEvent(3))
            }
            R.id.nav_language -> {
                startActivity(Intent(this, LanguageActivity::class.java))
            }

            R.id.nav_pro -> {
                startActivity(Intent(this, VIPActivity::class.java))
            }
            R.id.nav_disable -> {
                // Only from the dialog's confirm callback: the wallpaper service is closed and the
                // launcher is brought to the front with a HOME category intent.
                StopEvaluateDialog(this, {
                    MyWallpaperService.closeWallpaper(this)
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    startActivity(intent)
                }).show()

            }
            R.id.nav_share -> {
                shareText(resources.getString(R.string.share_text))
            }
            R.id.nav_rate -> {
                EvaluateDialog(this, {
                    goToMarket(this, packageName)
                    SharedPreferencesUtils.putLong(
                        Constants.EVAL_LAST_TIME,
                        System.currentTimeMillis()
                    )
                }).show()

            }

            R.id.nav_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
        }
        getDrawer().closeDrawer(GravityCompat.START)
        return true
    }

    fun goToMarket(context: Context, packageName: String?) {
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            toast("您的手机未安装应用市场")
        }
    }

    /**
     * ACTION_SEND with plain text, wrapped in a chooser so the user picks the target app each
     * time.
     */
    private fun shareText(s: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, s)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "应用分享"))
    }

    private fun initPermission() {
        // Once all ContentFragment.getPermissions() are granted, VideoEvent(3) is posted; otherwise
        // they are requested with code 123.
        if (PermissionUtil.getPermission(MyApplication.context, ContentFragment.getPermissions().toList())) {
            EventBus.getDefault().post(VideoEvent(3))
        } else {
            ActivityCompat.requestPermissions(
                this, ContentFragment.getPermissions(), ContentFragment.REQ_CODE
            )
        }
    }

    /**
     * A result for REQ_CODE re-runs initPermission: if everything is now granted it posts
     * VideoEvent(3), otherwise it requests the same permissions again. Other request codes go
     * straight to the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == ContentFragment.REQ_CODE) {
            initPermission()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
