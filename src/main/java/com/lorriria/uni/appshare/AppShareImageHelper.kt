/*
 * Prepares images for sharing: it loads the app icon or a remote image, shrinks bitmaps, writes
 * them to the cache and compresses them as JPEG under a byte limit. Network loading runs on a
 * shared cached thread pool and delivers its result on the main thread, while the other methods
 * run on the caller's thread. compressJpeg first passes the bitmap through toCompressibleBitmap,
 * then searches for a quality and finally downscales. normalizeDouyinBitmap center-crops extreme
 * aspect ratios before capping the long edge.
 */
package com.lorriria.uni.appshare

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.sqrt

/** 资源加载、JPEG 压缩与位图规整。 */
object AppShareImageHelper {

    private val io: ExecutorService = Executors.newCachedThreadPool()

    fun loadAppIconBitmap(context: Context): Bitmap? {
        return try {
            val resources = context.resources
            val packageName = context.packageName
            // Prefers a mipmap named icon, then the manifest's application icon id. If
            // decodeResource yields null, the packaged drawable is used instead.
            val resId = resources.getIdentifier("icon", "mipmap", packageName).takeIf { it != 0 }
                ?: context.applicationInfo.icon
            if (resId != 0) {
                BitmapFactory.decodeResource(resources, resId)?.let { return it }
            }
            val drawable = context.packageManager.getApplicationIcon(packageName)
            if (drawable is android.graphics.drawable.BitmapDrawable && drawable.bitmap != null) {
                return drawable.bitmap
            }
            // Drawables without an intrinsic size, which report a non-positive value, are rendered
            // at 100 px per side.
            val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 100
            val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 100
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
                val canvas = android.graphics.Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } catch (error: Exception) {
            AppShareLog.sdk("common", "appIcon.load", "fail", error.message.orEmpty())
            null
        }
    }

    fun writeBitmapToCache(context: Context, bitmap: Bitmap, prefix: String): File? {
        return try {
            val dir = File(context.cacheDir, "app_share")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The millisecond timestamp keeps file names apart across calls with the same prefix.
            // Quality 90 matches compressJpeg's first attempt.
            val file = File(dir, "${prefix}_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { output ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
            }
            file
        } catch (error: Exception) {
            AppShareLog.sdk("common", "bitmap.cache", "fail", error.message.orEmpty())
            null
        }
    }

    /**
     * onMain always runs on the main thread. Both arguments are null when the request fails, and
     * only the bitmap is null when the bytes arrive but cannot be decoded.
     */
    fun load(urlString: String, onMain: (Bitmap?, ByteArray?) -> Unit) {
        io.execute {
            var bitmap: Bitmap? = null
            var data: ByteArray? = null
            try {
                val connection = URL(urlString).openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 20000
                connection.instanceFollowRedirects = true
                connection.connect()
                data = connection.inputStream.use { it.readBytes() }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            } catch (_: Exception) {
                // 失败时回调 (null, null)
                data = null
            }
            // Copied into vals so the posted lambda captures fixed values.
            val finalBitmap = bitmap
            val finalData = data
            Handler(Looper.getMainLooper()).post {
                onMain(finalBitmap, finalData)
            }
        }
    }

    fun scaleToMaxEdge(source: Bitmap, maxEdge: Int): Bitmap {
        val width = source.width
        val height = source.height
        if (width <= 0 || height <= 0 || maxEdge <= 0) return source
        val longEdge = maxOf(width, height)
        if (longEdge <= maxEdge) return source
        // Returns the source itself when it already fits. Example: 4000x3000 with maxEdge 1000
        // gives scale 0.25 and a 1000x750 result.
        val scale = maxEdge.toFloat() / longEdge.toFloat()
        return Bitmap.createScaledBitmap(
            source,
            maxOf(1, (width * scale).toInt()),
            maxOf(1, (height * scale).toInt()),
            true,
        )
    }

    fun toCompressibleBitmap(source: Bitmap): Bitmap {
        if (source.isRecycled || source.width <= 0 || source.height <= 0) {
            return source
        }
        val config = source.config ?: Bitmap.Config.ARGB_8888
        // Every config other than ARGB_8888, including HARDWARE, is redrawn onto a white ARGB_8888
        // canvas, so transparent areas come out white in the JPEG.
        if (config == Bitmap.Config.HARDWARE || config != Bitmap.Config.ARGB_8888) {
            val copy = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(copy)
            canvas.drawColor(android.graphics.Color.WHITE)
            canvas.drawBitmap(source, 0f, 0f, null)
            return copy
        }
        return source
    }

    fun compressJpeg(bitmap: Bitmap, maxBytes: Int): ByteArray {
        val sendSource = toCompressibleBitmap(bitmap)
        var quality = 90
        var output = ByteArrayOutputStream()
        // An empty array means the first JPEG encode failed.
        if (!sendSource.compress(Bitmap.CompressFormat.JPEG, quality, output)) return byteArrayOf()
        var data = output.toByteArray()
        if (data.isNotEmpty() && data.size <= maxBytes) return data

        // Binary search over quality 0..100 in at most six steps, accepting a size between 90% and
        // 100% of maxBytes. Example: with maxBytes 100000, if quality 50 gives 120000 bytes, then
        // high becomes 50 and 25 is tried next.
        var low = 0
        var high = 100
        for (step in 0 until 6) {
            quality = (low + high) / 2
            output = ByteArrayOutputStream()
            if (!sendSource.compress(Bitmap.CompressFormat.JPEG, quality, output)) break
            data = output.toByteArray()
            if (data.isEmpty()) break
            if (data.size < (maxBytes * 0.9).toInt()) {
                low = quality
            } else if (data.size > maxBytes) {
                high = quality
            } else {
                return data
            }
        }

        // With no accepted quality, the image is downscaled at the last tried quality. Each side
        // shrinks by the square root of the byte ratio, since size roughly follows area. Example:
        // 200000 bytes against 100000 scales each side by about 0.707.
        var working = sendSource
        var lastSize = 0
        // The loop is skipped when the search ended under the limit, and that smaller result is
        // returned as is. It stops once under maxBytes or when a pass leaves the size unchanged.
        // An empty result halves the area.
        while (data.isEmpty() || (data.size > maxBytes && data.size != lastSize)) {
            lastSize = data.size
            val scale = if (data.isEmpty()) 0.5f else maxBytes.toFloat() / data.size.toFloat()
            working = Bitmap.createScaledBitmap(
                working,
                maxOf(1, (working.width * sqrt(scale.toDouble())).toInt()),
                maxOf(1, (working.height * sqrt(scale.toDouble())).toInt()),
                true,
            )
            output = ByteArrayOutputStream()
            if (!working.compress(Bitmap.CompressFormat.JPEG, quality, output)) break
            data = output.toByteArray()
        }
        // The result can still exceed maxBytes if shrinking stalled or an encode failed.
        return data
    }

    fun normalizeDouyinBitmap(source: Bitmap): Bitmap {
        var bitmap = source
        var width = bitmap.width
        var height = bitmap.height
        if (width <= 0 || height <= 0) return bitmap

        // Aspect ratio is clamped to 1/2.2..2.2 by a center crop. Example: 1000x4000 crops to
        // 1000x2200 starting at y 900, and the 1920 cap then scales it to about 872x1920.
        val aspect = width.toFloat() / height.toFloat()
        val minAspect = 1f / 2.2f
        val maxAspect = 2.2f
        if (aspect < minAspect) {
            val targetHeight = minOf((width / minAspect).toInt(), height)
            bitmap = Bitmap.createBitmap(bitmap, 0, (height - targetHeight) / 2, width, targetHeight)
            height = targetHeight
        } else if (aspect > maxAspect) {
            val targetWidth = minOf((height * maxAspect).toInt(), width)
            bitmap = Bitmap.createBitmap(bitmap, (width - targetWidth) / 2, 0, targetWidth, height)
            width = targetWidth
        }

        val longEdge = maxOf(width, height)
        val maxEdge = 1920
        if (longEdge > maxEdge) {
            val scale = maxEdge.toFloat() / longEdge.toFloat()
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                maxOf(1, (width * scale).toInt()),
                maxOf(1, (height * scale).toInt()),
                true,
            )
        }
        return bitmap
    }
}
