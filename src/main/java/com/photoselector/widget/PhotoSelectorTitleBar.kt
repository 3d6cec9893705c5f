/*
 * Keeps the picker title bar's back button a fixed square with fixed margins and no padding or
 * minimum size, and re-applies this whenever the parent TitleBar may have reset it. Inflation and
 * style setup post a deferred pass, with a flag so only one is queued at a time. Measure, the
 * parent's layout handling and layout apply it at once. Each pass finds the back ImageView through
 * the parent's field or by resource name, then writes only the values that differ, so once they
 * match the layout params are left alone.
 */
package com.photoselector.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView

import com.luck.picture.lib.widget.TitleBar

/**
 * 图库顶栏 TitleBar 子类：
 *
 * 在 inflate 完毕 / setTitleBarStyle / onMeasure / handleLayoutUI / onLayout 这些点上
 * 都更新返回键（ps_iv_left_back）的 layoutParams，确保 width/height 始终是等效的 35dp，
 * 并统一边距、清除 padding 与最小尺寸。
 */
class PhotoSelectorTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitleBar(context, attrs, defStyleAttr) {

    /** 是否已 post 过一次 applyBackIconSize，避免重复投递。 */
    private var applyBackSizePosted = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Posted rather than applied here, so the pass runs on a later message after the current
        // call has returned.
        scheduleApplyBackSize()
    }

    override fun setTitleBarStyle() {
        // The parent's style setup may rewrite the back button, so another pass is queued after
        // it.
        super.setTitleBarStyle()
        scheduleApplyBackSize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Applied before super.onMeasure so this measure pass already sees the fixed size, zero
        // padding and zero minimum sizes.
        applyBackIconSize()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun handleLayoutUI() {
        // Applied after the parent's code so whatever it set for the back button is overwritten.
        super.handleLayoutUI()
        applyBackIconSize()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        applyBackIconSize()
    }

    private fun scheduleApplyBackSize() {
        // The flag is cleared inside the posted block, so a new pass can be queued once the
        // previous one has run.
        if (applyBackSizePosted) return
        applyBackSizePosted = true
        post {
            applyBackSizePosted = false
            applyBackIconSize()
        }
    }

    private fun resolveBackView(): ImageView? {
        // The parent's field is used first; otherwise the id is looked up by name in each
        // candidate package, in insertion order with duplicates removed by the linked set, and the
        // first view found wins.
        ivLeftBack?.let { return it }
        val packages = linkedSetOf(
            context.packageName,
            context.applicationContext.packageName,
            "io.dcloud.uni_modules.photo_selector"
        )
        for (pkg in packages) {
            if (pkg.isNullOrEmpty()) continue
            val id = resources.getIdentifier("ps_iv_left_back", "id", pkg)
            // getIdentifier returns 0 when the name is not defined in that package.
            if (id == 0) continue
            findViewById<ImageView>(id)?.let { return it }
        }
        return null
    }

    /** 把 back 的 layoutParams.width/height 钉回精确 35dp (=换算成 px)。 */
    private fun applyBackIconSize() {
        val view = resolveBackView() ?: run {
            Log.w(TAG, "[ps-titlebar] back ImageView not found")
            return
        }
        // At density 2.75, 35dp gives 96.25, which is truncated to 96px.
        val sizePx = dp(BACK_ICON_DP)
        // A view without layout params yet is skipped; a later measure or layout pass retries.
        val params = view.layoutParams ?: return

        // 去掉任何按钮 minimumWidth/Height 默认值（会作 height/width 的下限使用）
        if (view.minimumWidth != 0) view.minimumWidth = 0
        if (view.minimumHeight != 0) view.minimumHeight = 0
        // padding 也会参与 measure，统一归零
        if (view.paddingLeft != 0 || view.paddingTop != 0 ||
            view.paddingRight != 0 || view.paddingBottom != 0
        ) {
            view.setPadding(0, 0, 0, 0)
        }
        // 给返回键一些边距
        val marginStartPx = dp(BACK_MARGIN_START_DP)
        val marginTopPx = dp(BACK_MARGIN_TOP_DP)
        val marginEndPx = dp(BACK_MARGIN_END_DP)
        val marginBottomPx = dp(BACK_MARGIN_BOTTOM_DP)

        // Tracks real changes so layoutParams is reassigned only then; reassigning requests a new
        // layout, which the calls from measure and layout would otherwise repeat.
        var changed = false
        // Margins are set only when the params support them; otherwise only width and height are
        // enforced.
        if (params is ViewGroup.MarginLayoutParams &&
            (params.leftMargin != marginStartPx || params.topMargin != marginTopPx ||
                params.rightMargin != marginEndPx || params.bottomMargin != marginBottomPx)) {
            params.setMargins(marginStartPx, marginTopPx, marginEndPx, marginBottomPx)
            changed = true
        }
        val oldWidth = params.width
        val oldHeight = params.height
        if (oldWidth != sizePx || oldHeight != sizePx) {
            params.width = sizePx
            params.height = sizePx
            changed = true
            Log.w(TAG, "[ps-titlebar] back ${oldWidth}x${oldHeight}px -> ${sizePx}x${sizePx}px (~${BACK_ICON_DP}dp)")
        }
        if (changed) view.layoutParams = params

        // Scale type and view scale are reset on every pass, without change checks.
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.scaleX = 1f
        view.scaleY = 1f
    }

    /**
     * Truncates rather than rounds, e.g. 5dp at density 1.5 gives 7.5, stored as 7px.
     */
    private fun dp(value: Float): Int =
        (value * resources.displayMetrics.density).toInt()

    companion object {
        private const val TAG = "PhotoSelectorBridge"
        /** 返回键图标边长（dp）。 */
        const val BACK_ICON_DP = 35f
        /** 返回键左侧留白。 */
        const val BACK_MARGIN_START_DP = 5f
        /** 上半部和下半部 margin，保证纵向对齐。 */
        const val BACK_MARGIN_TOP_DP = 10f
        const val BACK_MARGIN_BOTTOM_DP = 10f
        /** 右侧 margin。 */
        const val BACK_MARGIN_END_DP = 12f
    }
}
