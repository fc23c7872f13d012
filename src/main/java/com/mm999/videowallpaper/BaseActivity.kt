/*
 * Supplies the common lifecycle for the app's screens. onCreate adds the activity to AppManager,
 * inflates the subclass layout either into the frame of activity_base or on its own, and styles
 * the status bar. It then passes any "extra" string to getExtra, optionally registers with
 * EventBus, requests permissions, and only after all that calls initData. Subclasses steer this
 * through hooks such as useBaseLayout, setBackVisibility and useEventBus, which run before
 * initData and so must not depend on state set there. onDestroy removes the activity from
 * AppManager and EventBus.
 */
package com.mm999.videowallpaper

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.jaeger.library.StatusBarUtil
import com.telrirex.baselib.LoadingDialog
import com.telrirex.baselib.base.AppManager

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {
    val TAG = javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        if (useBaseLayout()) {
            setContentView(R.layout.activity_base)
            val flContent = findViewById<FrameLayout>(R.id.flContent)
            // Inflating with flContent as parent but attachToRoot false keeps the layout params of
            // the subclass root view; addView then attaches it.
            flContent.addView(LayoutInflater.from(this).inflate(getLayoutId(), flContent, false))

            // tvBack belongs to activity_base, so this step runs only when the base layout is
            // used.
            if (!setBackVisibility()) {
                findViewById<TextView>(R.id.tvBack).visibility = View.GONE
            }
        } else {
            setContentView(getLayoutId())
        }
        // On API 23 and above StatusBarUtil switches to light mode; on API 21 and 22 only the flag
        // to draw the bar background is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setLightMode(this)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        if (intent != null) {
            // Only a non-null "extra" string, the key startActivity(Class, String) writes, reaches
            // getExtra. It runs before initData so a subclass can keep the value for use there.
            intent.getStringExtra("extra")?.run {
                getExtra(this)
            }
        }
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Permissions are requested on API 23 and above, before initData, so the request is
        // already under way when the subclass sets itself up.
        getPermission()
        initData()
        setLocal(this)
    }

    override fun onNewIntent(intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        setLocal(this)
        super.onNewIntent(intent)
    }

    override fun onResume() {
        setLocal(this)
        super.onResume()
    }


    abstract fun getLayoutId(): Int

    abstract fun initData()

    open fun getExtra(extra: String) {

    }

    private fun getPermission() {
        //动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, ContentFragment.getPermissions(), ContentFragment.REQ_CODE)
        }
    }

    open fun setBackVisibility(): Boolean {
        return true
    }

    /**
     * Looks up tvTitle and tvBack, which activity_base provides, and makes tvBack act as the back
     * button.
     */
    open fun setActivityTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvBack).setOnClickListener { onBackPressed() }
    }

    open fun useBaseLayout(): Boolean {
        return true
    }

    open fun useEventBus(): Boolean {
        return false
    }

    fun startActivity(activity: Class<*>) {
        startActivity(Intent(this, activity))
    }

    /**
     * Pairs with getExtra: the target activity receives this string in its onCreate.
     */
    fun startActivity(activity: Class<*>, extra: String) {
        val intent = Intent(this, activity)
        intent.putExtra("extra", extra)
        startActivity(intent)
    }

    /**
     * Created on the first showLoading and reused afterwards, so content passed to later calls
     * does not change the existing dialog.
     */
    var dialog: LoadingDialog? = null

    fun showLoading(content: String?) {
        if (dialog == null) {
            dialog = LoadingDialog(this, content)
        }
        dialog?.show()
    }

    fun dismissLoading() {
        dialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().finishActivity(this)
        // Checked first, because only subclasses with useEventBus() true, or that register
        // themselves as MainActivity does, are registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Goes through AppManager.finishActivity, the same call onDestroy makes.
     */
    fun killMyself() {
        AppManager.getInstance().finishActivity(this)
    }

    private fun transparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.decorView.systemUiVisibility = 0;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT;
        }
    }
}
