/*
 * Dresses the viewer as the options say: a top bar with the "index/total" text and a close
 * button, a bottom bar with a download button (each shown unless turned off), and passes the
 * viewer's page changes, download taps, drags and closing on to the request listener.
 */
package com.bratanor.autogridview.load

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bratanor.autogridview.request.ImageViewerRequestListener
import com.bratanor.autogridview.request.RequestOptions
import com.bratanor.autogridview.utils.dpToPx
import com.bratanor.autogridview.utils.setOnClickCallback
import com.bratanor.imageviewer.ImageViewerBuilder
import com.bratanor.imageviewer.ImageViewerDialogFragment
import com.bratanor.imageviewer.core.ViewerCallback

/**
 * Builds one ViewerCallback on each call to process and installs it on the builder. The bars and
 * listeners therefore belong to the viewer that builder shows next.
 */
class SimpleViewerCustomizer {
    fun process(
        context: FragmentActivity,
        builder: ImageViewerBuilder,
        requestListener: ImageViewerRequestListener?,
        options: RequestOptions?,
        size: Int,
        transformer: SimpleTransformer? = null
    ) {
        // 44 dp in pixels, used as the height of each bar and as the side of each square button;
        // at a density of 3 this is 132 px.
        val button = dpToPx(context, 44f).toInt()
        builder.setViewerCallback(object : ViewerCallback {
            // Stays null when the top bar or its index text is turned off, so onPageSelected then
            // only forwards the position.
            private var indexView: TextView? = null
            // Set only in onInit. The viewer calls onInit from onCreateView, before any drag can
            // start, so the drag handlers find both boxes set.
            private lateinit var topBox: FrameLayout
            private lateinit var bottomBox: FrameLayout

            override fun onInit(viewer: ImageViewerDialogFragment, overlay: FrameLayout) {
                topBox = FrameLayout(context)
                bottomBox = FrameLayout(context)
                // Both bars are added even when everything in them is turned off, so the drag
                // handlers always have boxes to toggle; -1 is MATCH_PARENT width.
                overlay.addView(topBox, FrameLayout.LayoutParams(-1, button, Gravity.TOP))
                overlay.addView(bottomBox, FrameLayout.LayoutParams(-1, button, Gravity.BOTTOM))
                // Comparing with false rather than true makes a missing options object show every
                // part, here and in the checks below.
                if (options?.getShowPreviewTopView() != false) {
                    if (options?.getShowTopIndexView() != false) {
                        indexView = TextView(context).apply {
                            setTextColor(Color.parseColor(options?.getPreviewTopIndexTextColor() ?: "#ffffff"))
                            // One-based numbering: opening on position 0 of 5 photos shows 1/5.
                            text = "${viewer.currentPosition + 1}/$size"
                        }
                        topBox.addView(indexView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
                    }
                    if (options?.getShowCloseButton() != false) {
                        val close = ImageView(context).apply {
                            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                            // dismiss runs the viewer's shrinking transition before closing, and a
                            // second tap during that transition does nothing.
                            setOnClickCallback { viewer.dismiss() }
                        }
                        topBox.addView(close, FrameLayout.LayoutParams(button, button, Gravity.START))
                    }
                }
                if (options?.getShowPreviewBottomView() != false && options?.getShowDownloadButton() != false) {
                    val download = ImageView(context).apply {
                        setImageResource(android.R.drawable.ic_menu_save)
                        // Reads the position at the time of the tap, so the listener gets the
                        // photo shown then, not the one shown when the bar was built.
                        setOnClickCallback { requestListener?.downloadImage(viewer.currentPosition) }
                    }
                    bottomBox.addView(download, FrameLayout.LayoutParams(button, button, Gravity.END))
                }
            }

            // The bars hide while the photo is dragged.
            override fun onDragBegin() {
                // INVISIBLE keeps the bars' layout, so they reappear in place at drag end; the
                // listener receives both boxes after they are hidden.
                topBox.visibility = View.INVISIBLE
                bottomBox.visibility = View.INVISIBLE
                requestListener?.onDragBegin(topBox, bottomBox)
            }

            override fun onDragEnd() {
                topBox.visibility = View.VISIBLE
                bottomBox.visibility = View.VISIBLE
                requestListener?.onDragEnd(topBox, bottomBox)
            }

            override fun onPageSelected(position: Int) {
                // The viewer calls this only when the page differs from its current one, so the
                // text and the listener see each change once.
                indexView?.text = "${position + 1}/$size"
                requestListener?.onScroll(position)
            }

            override fun onRelease() {
                // Called from the viewer's onDismiss, before Components is cleared.
                requestListener?.onClose()
            }
        })
    }
}
