/*
 * Tests shared helpers against a local HTTP server and a bare BaseActivity subclass. It covers
 * DownloadUtil's download, progress and failures, the Glide loaders with and without rounded
 * corners, and the image download. It also covers smaller pieces: the reused toast, the permission
 * check, the loading dialog, the startActivity helpers and LanguageAdapter's click callback.
 * Callbacks posted to the main thread are reached by idling the main looper while waiting.
 */
package com.mm999.videowallpaper

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.sun.net.httpserver.HttpServer
import com.telrirex.baselib.common.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    // A bare BaseActivity that borrows the web view layout and keeps whatever BaseActivity passes
    // to getExtra.
    class ExtraActivity : BaseActivity() {
        var extra: String? = null
        override fun getLayoutId() = R.layout.activity_web_view
        override fun initData() {}
        override fun getExtra(extra: String) { this.extra = extra }
    }

    // Port 0 lets the system pick a free port. Every path answers with the given code and body,
    // and the server stops once use returns or throws.
    private fun <T> serve(body: ByteArray, code: Int = 200, use: (String) -> T): T {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(code, body.size.toLong()); it.responseBody.use { o -> o.write(body) } }
        server.start()
        try { return use("http://127.0.0.1:${server.address.port}/f") } finally { server.stop(0) }
    }

    // Polls for up to 10 s and runs posted main-thread work between checks; on timeout it just
    // returns, and the caller's assertion decides.
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private class Listener : DownloadUtil.OnDownloadListener {
        /**
         * The latch is counted down on both success and failure, so a single await covers either
         * outcome.
         */
        val done = CountDownLatch(1)
        val progress = mutableListOf<Int>()
        var file: File? = null
        var error: Exception? = null
        override fun onDownloadSuccess(file: File) { this.file = file; done.countDown() }
        override fun onDownloading(progress: Int) { this.progress.add(progress) }
        override fun onDownloadFailed(e: Exception) { error = e; done.countDown() }
    }

    @Test
    fun download() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "a/b")
        fun get(url: String) = Listener().also {
            DownloadUtil.get().download(url, dir.path, "f.bin", it)
            assertTrue(it.done.await(10, TimeUnit.SECONDS))
        }
        // The 10000 bytes repeat every 256, so any reordering or loss shows up in the comparison.
        val body = ByteArray(10000) { it.toByte() }
        val ok = serve(body) { get(it) }
        assertArrayEquals(body, File(dir, "f.bin").readBytes())
        assertEquals(File(dir, "f.bin"), ok.file)
        // Progress must be reported more than once, never go down, and end at 100.
        assertTrue(ok.progress.size > 1 && ok.progress == ok.progress.sorted() && ok.progress.last() == 100)
        // The port is taken and released at once, so nothing listens there and the connection
        // fails.
        assertNotNull(get("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/f").error)
        assertNotNull(serve("not found".toByteArray(), 404) { get(it) }.error)
        // Neither failed download replaced the file saved by the first one.
        assertArrayEquals(body, File(dir, "f.bin").readBytes())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun glide() {
        // Glide is a process-wide singleton; tearing it down starts this test from a fresh
        // instance.
        Glide.tearDown()
        val activity = Robolectric.buildActivity(ExtraActivity::class.java).setup().get()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val file = File(activity.cacheDir, "red.png").apply { writeBytes(png) }
        // Each load gets a new ImageView, set as the content view, and waits until Glide has given
        // it a drawable.
        fun load(how: ImageView.() -> Unit): Bitmap {
            val view = ImageView(activity)
            activity.setContentView(view)
            view.how()
            waitFor { view.drawable != null }
            return (view.drawable as BitmapDrawable).bitmap
        }
        assertEquals(Color.RED, load { loadImgByUrl(file.path) }.getPixel(0, 0))
        val round = serve(png) { url -> load { loadImgByUrlByRound(url, 30) } }
        // A 30 px radius clears the corner pixel, while the middle of the top edge stays red.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0))
        assertEquals(Color.RED, round.getPixel(round.width / 2, 0))
        // downloadImg runs on its own thread while the main looper keeps idling; its result is the
        // path of the saved file.
        val path = serve(png) { url ->
            Executors.newSingleThreadExecutor().submit<String> { downloadImg(activity, url) }.also { waitFor { it.isDone } }.get()
        }
        assertArrayEquals(png, File(path).readBytes())
    }

    @Test
    fun helpers() {
        val activity = Robolectric.buildActivity(ExtraActivity::class.java).setup().get()
        // Reset so that the first call creates the toast that the second call must reuse.
        ToastCompat.mToast = null
        ToastCompat.showToast(activity, "one", Toast.LENGTH_SHORT)
        val toast = ShadowToast.getLatestToast()
        ToastCompat.showToast(activity, "two", Toast.LENGTH_SHORT)
        // The second call reuses the same Toast with new text instead of showing another one.
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals("two", ShadowToast.getTextOfLatestToast())

        shadowOf(activity.application).grantPermissions(CAMERA)
        assertTrue(PermissionUtil.getPermission(activity, listOf(CAMERA)))
        // The check is true only when every listed permission is granted, and RECORD_AUDIO is not.
        assertFalse(PermissionUtil.getPermission(activity, listOf(CAMERA, RECORD_AUDIO)))

        activity.showLoading("Wait")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Wait", dialog.findViewById<TextView>(R.id.tvContent).text)
        activity.dismissLoading()
        assertFalse(dialog.isShowing)

        (activity as Context).startActivity(ExtraActivity::class.java)
        assertEquals(ExtraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        (activity as Context).startActivity(ExtraActivity::class.java, "x")
        // The extra reaches getExtra of the activity built from the started intent.
        assertEquals("x", Robolectric.buildActivity(ExtraActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().extra)

        val items = listOf(LanguageActivity.ItemLanguage("auto", true), LanguageActivity.ItemLanguage("fr", false))
        val adapter = LanguageAdapter(activity, items.toMutableList())
        var tapped: Any? = null
        adapter.setOnItemClickListener { _, _, item, position -> tapped = item to position }
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        // Binding position 1 and clicking its row must hand the listener that item and that
        // position.
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals(items[1] to 1, tapped)
    }
}
