/*
 * Scales each image to the screen width while keeping its aspect ratio, crops images much taller
 * than the screen from the top, and saves the result as a JPEG in the cache's preview folder
 * before returning it. The screen size is read once when the object is built, so App.context must
 * be set before that. Equality and hashing depend only on the class, and the disk cache key gets
 * no bytes, so every instance counts as the same transformation whatever Image it holds.
 */
package com.bratanor.autogridview.load

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bratanor.autogridview.models.ImageLoader
import com.bratanor.autogridview.utils.App
import com.bratanor.autogridview.utils.getPreviewFileNameFromImgUrl
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID

class TopCropTransformation(val data: ImageLoader.Image? = null) : BitmapTransformation() {
    private var screenWidth = 0
    private var screenHeight = 0

    init {
        val wm: WindowManager =
            App.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        this.screenWidth = displayMetrics.widthPixels
        this.screenHeight = displayMetrics.heightPixels
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Below API 23 the target width is 100 px wider than the screen.
        val newWidth = when {
            Build.VERSION.SDK_INT < 23 -> screenWidth + 100
            else -> screenWidth
        }

        // This is integer arithmetic that multiplies before dividing: a 1000x3000 source on a
        // 1080x1920 screen gives 3000*1080/1000 = 3240.
        val newHeight = (toTransform.height * newWidth / toTransform.width)
        // The result is the smaller of the scaled height and the screen height, which is 1920 in
        // the example.
        var newHeightReal = if (newHeight > this.screenHeight) {
            val dif = newHeight - this.screenHeight
            newHeight - dif
        } else {
            newHeight
        }
        var bitmap = Bitmap.createScaledBitmap(toTransform, newWidth, newHeight, true)

        // Only images taller than the screen are cropped, and the top rows are kept; the example
        // ends at min(1920+200, 3240) = 2120 rows.
        if (newHeightReal < newHeight) {
            // Crop to the screen height plus a margin, never past the scaled bitmap
            newHeightReal = minOf(newHeightReal + 200, newHeight)
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    newWidth,
                    newHeightReal
            )
        }

        try {
            val dirCache = File(App.context!!.cacheDir, "preview")
            if (!dirCache.exists()) dirCache.mkdirs()
            // The file name comes from the image URL; if none can be derived, the Image hash code
            // names the file, or a random UUID when there is no Image.
            val filename = getPreviewFileNameFromImgUrl(data?.url ?: "")
                ?: "${data?.hashCode() ?: UUID.randomUUID().toString()}.jpg"
            val f = File(dirCache, filename)
            val fOut = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut)
            fOut.close()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}

    override fun equals(other: Any?): Boolean {
        return other is TopCropTransformation
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun toString(): String {
        return "TopCropTransformation()"
    }

    /**
     * Draws the bitmap through a clamped shader into a new ARGB_8888 bitmap of the same size,
     * clipped to a rounded rectangle with a corner radius of 8% of the width, for example 40 px
     * for a 500 px wide bitmap.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val paint = Paint()
        paint.shader = shader
        paint.isAntiAlias = true
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val roundPx = bitmap.width * 0.08F // 圆角大小8%,修改数值可获得不同圆角效果
        canvas.drawRoundRect(rect, roundPx, roundPx, paint)
        return output
    }
}
