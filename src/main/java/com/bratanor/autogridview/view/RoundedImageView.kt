/*
 * Image view of a grid cell that fills its rounded bounds with a placeholder colour while it has
 * no image.
 */
package com.bratanor.autogridview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val radius = 16 * resources.displayMetrics.density

    fun setPlaceholderColor(color: Int) {
        placeholderPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) {
            canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, placeholderPaint)
        }
        super.onDraw(canvas)
    }
}
