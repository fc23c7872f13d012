/*
 * Downloads a URL into a file in the background, reporting progress, success or failure to a
 * listener. get() hands out one shared instance holding one OkHttp client; download() enqueues the
 * request, and its response callback streams the body to disk in 2048-byte chunks. Any error, an
 * HTTP error status included, ends in onDownloadFailed, and both streams are closed afterwards.
 */
package com.telrirex.baselib.common

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadUtil private constructor() {
    private var okHttpClient: OkHttpClient = OkHttpClient()

    /**
     * @param url 下载链接
     * @param destFileDir 下载的文件储存目录
     * @param destFileName 下载文件名称
     * @param listener 下载监听类
     */
    // 下载方法
    fun download(url: String, destFileDir: String, destFileName: String, listener: OnDownloadListener) {
        val request = Request.Builder().url(url).build()
        // enqueue returns at once; both callbacks, and so every listener call, run on an OkHttp
        // background thread, not the main thread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 下载失败
                listener.onDownloadFailed(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                val buf = ByteArray(2048)
                var len: Int
                var fos: FileOutputStream? = null
                // 储存下载文件的目录
                val dir = File(destFileDir)
                // Missing parent directories are created; if mkdirs fails, opening the file later
                // throws and is reported as a failure.
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val file = File(dir, destFileName)
                try {
                    inputStream = response.body?.byteStream()?:return
                    // An error status such as 404 is a failed download, and its page is not saved.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    val total: Long? = response.body?.contentLength()
                    fos = FileOutputStream(file)
                    var sum: Long = 0
                    // read returns -1 at end of stream; each pass writes exactly the len bytes
                    // read, which may be fewer than 2048.
                    while (inputStream?.read(buf).also { len = it!! } != -1) {
                        fos.write(buf, 0, len)
                        sum += len.toLong()
                        // Percent of bytes received so far, for example 1024 of 4096 bytes gives
                        // 25. With no length given (-1), no progress is reported.
                        val progress = (sum * 1.0f / total!! * 100).toInt()
                        // 下载中
                        if (total > 0) listener.onDownloading(progress)
                    }
                    fos.flush()
                    // 下载完成
                    listener.onDownloadSuccess(file)
                } catch (e: Exception) {
                    listener.onDownloadFailed(e)
                } finally {
                    // Close errors are ignored, so a failing input close still lets the output
                    // close.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                    }
                    try {
                        fos?.close()
                    } catch (e: IOException) {
                    }
                }
            }
        })
    }

    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(file: File)

        /**
         * 下载进度
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed(e: Exception)
    }

    companion object {
        /**
         * Created lazily on the first get() and reused afterwards, so downloads share one
         * OkHttpClient.
         */
        private var downloadUtil: DownloadUtil? = null

        fun get(): DownloadUtil {
            if (downloadUtil == null) {
                downloadUtil = DownloadUtil()
            }
            return downloadUtil as DownloadUtil
        }
    }

}
