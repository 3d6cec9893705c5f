/*
 * The image viewer: a dialog paging through the photos of Components' data provider, opening on
 * the provider's photo. It grows out of that photo's thumbnail (from the Transformer) when it
 * opens, and shrinks back into the thumbnail of the photo shown when it closes. Extra views go on
 * the overlay handed to the ViewerCallback. Dragging the photo up or down moves it with the
 * finger; let go past a sixth of the height it closes the viewer, else it springs back.
 */
package com.bratanor.imageviewer

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bratanor.R
import com.bratanor.imageviewer.core.Components
import kotlin.math.abs

open class ImageViewerDialogFragment : DialogFragment() {

    open class Factory {
        open fun build(): ImageViewerDialogFragment = ImageViewerDialogFragment()
    }

    private var pager: ViewPager2? = null
    private var closing = false

    /** Position of the photo shown. */
    var currentPosition = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val photos = Components.requireDataProvider().list
        val loader = Components.requireImageLoader()
        val root = DragLayout(context).apply { setBackgroundColor(Color.BLACK) }
        val pager = ViewPager2(context)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(MATCH, MATCH)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                loader.load(holder.itemView as ImageView, photos[position])

            override fun getItemCount() = photos.size
        }
        root.addView(pager, FrameLayout.LayoutParams(MATCH, MATCH))
        val overlay = FrameLayout(context)
        root.addView(overlay, FrameLayout.LayoutParams(MATCH, MATCH))
        this.pager = pager
        currentPosition = Components.requireDataProvider().initialPosition()
        pager.setCurrentItem(currentPosition, false)
        Components.viewerCallback?.onInit(this, overlay)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == currentPosition) return
                currentPosition = position
                Components.viewerCallback?.onPageSelected(position)
            }
        })
        pager.post { transition(opening = true) {} }
        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnKeyListener { _, keyCode, event ->
                val back = keyCode == android.view.KeyEvent.KEYCODE_BACK && event.action == android.view.KeyEvent.ACTION_UP
                if (back) dismiss()
                back
            }
        }
    }

    /** Shrinks the photo back into its thumbnail, then closes. */
    override fun dismiss() {
        if (closing) return
        closing = true
        transition(opening = false) { super.dismissAllowingStateLoss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Components.viewerCallback?.onRelease()
        Components.release()
    }

    /** Takes over vertical drags from the pager and moves the pager with them. */
    private inner class DragLayout(context: Context) : FrameLayout(context) {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var dragging = false

        override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = abs(event.rawY - downY)
                    if (!dragging && !closing && dy > slop && dy > abs(event.rawX - downX)) {
                        dragging = true
                        Components.viewerCallback?.onDragBegin()
                    }
                }
            }
            return dragging
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val pager = pager ?: return false
            if (!dragging) return event.actionMasked == MotionEvent.ACTION_DOWN
            val dy = event.rawY - downY
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> pager.translationY = dy
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    Components.viewerCallback?.onDragEnd()
                    if (abs(dy) > height / 6f) dismiss() else pager.animate().translationY(0f).setDuration(150).start()
                }
            }
            return true
        }
    }

    /**
     * Moves the pager between full size and the bounds of the thumbnail of the photo shown. A
     * thumbnail tagged viewer_start_view_new gives its position in the viewer_start_view_location
     * tags and has no size; without a thumbnail or before layout there is no animation.
     */
    private fun transition(opening: Boolean, end: () -> Unit) {
        val pager = pager
        val photo = Components.requireDataProvider().list.getOrNull(currentPosition)
        val start = photo?.let { Components.requireTransformer().getView(it.id()) }
        if (pager == null || start == null || pager.width == 0 || pager.height == 0) {
            end()
            return
        }
        val location = IntArray(2)
        var width = start.width.toFloat()
        var height = start.height.toFloat()
        if (start.getTag(R.id.viewer_start_view_new) == 1) {
            location[0] = start.getTag(R.id.viewer_start_view_location_0) as Int
            location[1] = start.getTag(R.id.viewer_start_view_location_1) as Int
            width = 0f
            height = 0f
        } else {
            start.getLocationOnScreen(location)
        }
        val pagerLocation = IntArray(2)
        pager.getLocationOnScreen(pagerLocation)
        val scaleX = width / pager.width
        val scaleY = height / pager.height
        val dx = location[0] + width / 2 - (pagerLocation[0] + pager.width / 2f)
        val dy = location[1] + height / 2 - (pagerLocation[1] + pager.height / 2f)
        val animator = pager.animate().setDuration(250)
        if (opening) {
            pager.scaleX = scaleX
            pager.scaleY = scaleY
            pager.translationX = dx
            pager.translationY = dy
            animator.scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
        } else {
            animator.scaleX(scaleX).scaleY(scaleY).translationX(dx).translationY(dy)
        }
        animator.withEndAction(end).start()
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
