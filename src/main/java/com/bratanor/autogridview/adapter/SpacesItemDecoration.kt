/*
 * Keeps `space` dp between grid cells: half of it on each side of every cell. Changing space takes
 * effect when the decoration is added again (AutoGridView does so).
 */
package com.bratanor.autogridview.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.autogridview.utils.dpToPx

class SpacesItemDecoration(var space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = (dpToPx(parent.context, space.toFloat()) / 2).toInt()
        outRect.set(half, half, half, half)
    }
}
