/*
 * Shows the device's MP4 videos from the media store in a grid, grouped by the period picked in a
 * spinner, and hosts an interstitial and a banner ad. onCreateView registers with EventBus, sets
 * up ads, spinner and recycler, then posts a VideoEvent if PermissionUtil reports the permissions
 * as granted. initVideo handles every VideoEvent: getVideo queries the videos, then mList is
 * refilled and a new grid layout and VideoAdapter replace the old ones. mList, type and mAdapter
 * are shared across these steps, and tapping a view-type-5 cell opens VideoActivity with that
 * video's path.
 */
package com.mm999.videowallpaper

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore.Video.Media
import android.provider.MediaStore.Video.Thumbnails
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.telrirex.baselib.common.PermissionUtil
import com.telrirex.baselib.common.onClick

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentFragment : Fragment() {

    private lateinit var flAd: FrameLayout
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var mAdapter: VideoAdapter
    private lateinit var rvList: RecyclerView
    private lateinit var spType: Spinner
    /**
     * Owned by the fragment and passed to every VideoAdapter it builds; initVideo clears and
     * refills this same list rather than replacing it.
     */
    val mList = arrayListOf<VideoBean>()
    /**
     * Starts at 3, the value the spinner's first position maps to, so the first load matches the
     * initially shown choice.
     */
    var type = 3
    val TAG = "ContentFragment"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_content, container, false)
        // Registered before the VideoEvent post below so this fragment's own initVideo receives
        // it. A MAIN-mode post made on the main thread is delivered at once. Unregistered in
        // onDestroyView.
        EventBus.getDefault().register(this)

        MobileAds.initialize(activity!!, "ca-app-pub-0000000000000000~0000000000")
        interstitialAd = InterstitialAd(activity!!)
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000001"

        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d(TAG, "onAdFailedToLoad = $errorCode")
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdLoaded() {
                Log.d(TAG, "onAdLoaded")
                super.onAdLoaded()
            }

            // An interstitial shows only once, so the next one is loaded when it closes.
            override fun onAdClosed() {
                interstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())

        rvList = view.findViewById(R.id.rvList)
        spType = view.findViewById(R.id.spType)
        flAd = view.findViewById(R.id.flAd)
        view.findViewById<ImageView>(R.id.ivDrawer).onClick {
            EventBus.getDefault().post(DrawOpenEvent())
        }
        view.findViewById<ImageView>(R.id.ivAd).onClick {
            // An interstitial that has not finished loading is not queued for display; the user
            // gets a toast instead.
            if (interstitialAd.isLoaded)
                interstitialAd.show()
            else
                toast(resources.getString(R.string.ad_queued))
        }
        initSpinner()
        initRecycler()
        // The first load starts here only when PermissionUtil.getPermission returns true for the
        // getPermissions list; otherwise the grid stays empty until some VideoEvent is posted.
        if (PermissionUtil.getPermission(MyApplication.context, getPermissions().toList()))
            EventBus.getDefault().post(VideoEvent(type))

        //设置应用内语言
        setLocal(activity!!)
        initAd()

        return view
    }

    override fun onDestroyView() {
        // Paired with the register call in onCreateView, so a recreated view does not leave a
        // second subscription behind.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initAd() {
        // The banner is built once per view creation, and only for non-VIP users. removeAllViews
        // keeps flAd to a single banner.
        if (!SharedPreferencesUtils.getBoolean("IS_VIP")) {
            MobileAds.initialize(activity!!, "ca-app-pub-0000000000000000~0000000000")
            val adView = AdView(activity!!)
            adView.adSize = AdSize.BANNER
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000002"
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "onAdFailedToLoad = $errorCode")
                }

                override fun onAdLoaded() {
                    Log.d(TAG, "onAdLoaded")
                }
            }
            adView.loadAd(AdRequest.Builder().build())
            flAd.removeAllViews()
            flAd.addView(adView)
        }
    }

    override fun onResume() {
        // Checked on every resume, so a VIP flag set while the fragment was paused hides the
        // banner container even though initAd already added a banner.
        flAd.visibility = if (SharedPreferencesUtils.getBoolean("IS_VIP")) View.GONE else View.VISIBLE
        setLocal(activity!!)
        super.onResume()
    }

    private fun initSpinner() {
        val array = arrayOf(
            resources.getString(R.string.day_view),
            resources.getString(R.string.month_view),
            resources.getString(R.string.year_view)
        )
        val adapter = ArrayAdapter<String>(activity!!, R.layout.my_spinner_layout, android.R.id.text1, array)
        adapter.setDropDownViewResource(R.layout.my_spinner_item)
        setMenuVisibility(false)
        spType.adapter = adapter
        spType.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner positions run in the reverse order of type values. For example, position
                // 1 (month view) gives type 2, which initVideo turns into a 4-column grid.
                type = when (position) {
                    0 -> 3
                    1 -> 2
                    2 -> 1
                    else -> 3
                }
                // Every selection triggers a full reload through initVideo rather than filtering
                // mList in place.
                EventBus.getDefault().post(VideoEvent(type))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }


    private fun initRecycler() {
        rvList.layoutManager = GridLayoutManager(activity, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // mAdapter is lateinit but assigned just below; the lookup only runs at layout
                // time, so that order is enough. View type 5 cells take 1 of the 3 spans and any
                // other item takes the whole row.
                override fun getSpanSize(pos: Int) = if(mAdapter.getItemViewType(pos) == 5) 1 else 3
            }
        }
        mAdapter = VideoAdapter(activity!!,mList,type)
        rvList.adapter = mAdapter
    }

    companion object {
        const val REQ_CODE = 123

        fun getPermissions() = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SET_WALLPAPER
        )

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initVideo(event: VideoEvent) {
        getVideo {
            mList.clear()
            mList.addAll(VideoAdapter.initList(it, event.type))
            // Column count per type: 1 gives 8, 2 gives 4, and anything else gives 3. With type 2,
            // a video cell takes 1 of 4 spans and any other item spans all 4.
            val line = when (event.type) {
                1 -> 8
                2 -> 4
                else -> 3
            }
            // video cells take one span, every other item fills the whole row
            val span = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(pos: Int) = if(mAdapter.getItemViewType(pos) == 5) 1 else line
            }
            rvList.layoutManager = GridLayoutManager(activity, line).apply {
                spanSizeLookup = span
            }
            // A fresh adapter is built for each event, and the click listener is only attached
            // here. Cells shown by the adapter from initRecycler have no click handling until the
            // first VideoEvent arrives.
            mAdapter = VideoAdapter(activity!!,mList,event.type)
            mAdapter.setOnItemClickListener{view, viewType, data, position ->
                if (viewType == 5) {
                    val path = data.path
                    startActivity(Intent(activity, VideoActivity::class.java).apply {
                        putExtra("path",path)
                    })
                }
            }
            rvList.adapter = mAdapter
        }

    }

    /**
     * Runs synchronously on the caller's thread, which is the main thread when called from
     * initVideo. If the query returns a null cursor, method is never called and the grid keeps its
     * previous contents.
     */
    private fun getVideo(method: (ArrayList<VideoBean>) -> Unit) {
        val list = arrayListOf<VideoBean>()
        val uri = Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            Media._ID, Media.DATA, Media.DURATION, Media.SIZE,
            Media.DISPLAY_NAME, Media.DATE_ADDED, Media.DATE_MODIFIED
        )
        // Only rows with MIME type video/mp4 are returned, newest modification first, so the list
        // reaches VideoAdapter.initList in that order.
        val cursor = MyApplication.context.contentResolver.query(
            uri, projection, Media.MIME_TYPE + "=?",
            arrayOf("video/mp4"), "" + Media.DATE_MODIFIED + " desc"
        )

        if (cursor != null) {
            while (cursor.moveToNext()) {
                //id
                val id = cursor.getInt(cursor.getColumnIndex(Media._ID))
                val path = cursor.getString(cursor.getColumnIndex(Media.DATA))
                val duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION))
                val dateTime = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED))
                val size = cursor.getLong(cursor.getColumnIndex(Media.SIZE))
                //mb
                val sizeMb = if (size >= 0) {
                    size / 1024f / 1024f
                } else {
                    Log.e("dml", "this video size < 0 $path")
                    File(path).length() / 1024f / 1024f
                }
                //displayName
                val name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME))
                //修改时间
                val date_modified =
                    cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED))
                //缩略图
                Thumbnails.getThumbnail(
                    MyApplication.context.contentResolver,
                    id.toLong(), Thumbnails.MICRO_KIND, null
                )
                // The getThumbnail call above discards its bitmap. MediaStore creates the micro
                // thumbnail when it is missing, so the query below can find a file path for it.
                var thumbPath = ""
                //缩略图路径
                val bitmapCursor = MyApplication.context.contentResolver.query(
                    Thumbnails.EXTERNAL_CONTENT_URI,
                    arrayOf(Thumbnails._ID, Thumbnails.DATA),
                    Thumbnails.VIDEO_ID + "=?",
                    arrayOf("" + id),
                    null
                )
                // If several thumbnail rows match, the last one's path wins. If none match,
                // thumbPath keeps its initial value.
                while (bitmapCursor!!.moveToNext()) {
                    thumbPath = bitmapCursor.getString(bitmapCursor.getColumnIndex(Thumbnails.DATA))
                }
                bitmapCursor.close()
                // A video whose thumbnail file is not found on disk is left out of the list
                // entirely, not shown without an image.
                if (File(thumbPath).exists()) {
                    // DATE_ADDED is in seconds, so it is multiplied by 1000 to give milliseconds.
                    list.add(VideoBean(BitmapFactory.decodeFile(thumbPath), path, duration, sizeMb, dateTime * 1000))
                }

            }//end while
            cursor.close()
            // The callback receives the complete list only after the cursor is closed.
            method(list)
        }
    }
}
