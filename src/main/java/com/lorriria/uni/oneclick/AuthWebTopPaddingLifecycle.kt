/*
 * Restyles two kinds of login screens from a single process-wide lifecycle callback, picking them
 * out by Activity class name as each one is created or resumed. Protocol web pages get themed
 * system bar colours right away. Then, through tasks posted to the decor view's queue, their whole
 * window content is pushed down by the top inset. Authorization pages get a transparent navigation
 * bar, layout that extends under it, and a medium-weight typeface on text matching the
 * masked-phone pattern. install must be given the Application before these screens open, and later
 * calls to it do nothing.
 */
package com.lorriria.uni.oneclick

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import io.dcloud.uts.toString

/**
 * 给一键登录 SDK 的协议 H5 页与授权页做顶部避让与主题优化。
 *
 * 用 `Application.registerActivityLifecycleCallbacks` 全局监听 Activity 创建 / 恢复：
 * - 命中 `com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity`（协议 H5）时，
 *   在 `Window.decorView` 根层注入顶部 padding（状态栏 / 刘海 / 打孔高度），并设主题色状态栏与导航栏；
 * - 命中 `LoginAuthActivity`（授权页，阿里与中国移动两个独立类）时，调整系统栏标志，
 *   并把脱敏手机号文本设为中等粗字。
 */
object AuthWebTopPaddingLifecycle : Application.ActivityLifecycleCallbacks {

    /** SDK 协议 H5 容器 Activity */
    private const val AUTH_WEB_CLASS = "com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity"
    /** 阿里云授权页 Activity */
    private const val AUTH_PAGE_CLASS_ALI = "com.mobile.auth.gatewayauth.LoginAuthActivity"
    /** 中国移动授权页 Activity（独立类，包路径与阿里不同；同名类名需用全路径区分） */
    private const val AUTH_PAGE_CLASS_CMIC = "com.cmic.sso.sdk.activity.LoginAuthActivity"
    /**
     * Every log line in this object uses this tag, so filtering on it shows match decisions and
     * computed paddings together.
     */
    private const val AUTH_WEB_LOG_TAG = "OneClickEventBridge"
    /** 协议页主题色：#FFFF88B6 */
    private const val WEB_THEME_COLOR = 0xFFFF88B6.toInt()

    /**
     * Guards registration together with the volatile flag below, so the callback is added to the
     * Application at most once.
     */
    private val installLock = Any()

    @Volatile
    private var installed = false

    fun install(app: Application) {
        // Double-checked: the unlocked read skips the lock once installed. The re-check inside the
        // lock stops two racing threads from both registering, which would make every callback
        // below run twice.
        if (installed) return
        synchronized(installLock) {
            if (installed) return
            app.registerActivityLifecycleCallbacks(this)
            installed = true
            Log.i(AUTH_WEB_LOG_TAG, "协议顶栏避让 -> 已注册 ActivityLifecycleCallbacks（用于确认协议页类名 + 设 padding）")
        }
    }

    /** 系统状态栏高度（px，读取系统 dimen 资源） */
    private fun statusBarHeightPx(activity: Activity): Int {
        // getIdentifier returns 0 when the resource is absent, giving a 0 height that topInsetPx
        // then replaces with larger sources or the fallback.
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            activity.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * 顶部需要让位的总高度 = 状态栏 + 刘海/打孔（API 28 以上走 DisplayCutout）。
     * @return px
     */
    private fun topInsetPx(activity: Activity): Int {
        // Takes the largest of three sources. Example: status bar 63, system inset 0 (no
        // rootWindowInsets yet) and cutout 80 give 80 px.
        var top = statusBarHeightPx(activity)
        // 通过 rootWindowInsets 拿 systemWindowInsetTop
        val sysInset = activity.window.decorView.rootWindowInsets?.systemWindowInsetTop ?: 0
        // rootWindowInsets is null until the decor view is attached, so early calls see 0 here;
        // later retries in applyIfAuthWeb read the real value.
        if (sysInset > top) top = sysInset
        // API 28+：通过 DisplayCutout 拿刘海/打孔区高度
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val cutout = activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
            if (cutout > top) top = cutout
        }
        // 防御：兜底 24dp
        if (top <= 0) {
            // Only reached when every source gave 0. For example, density 2.75 gives 66 px, since
            // toInt truncates.
            top = (24 * activity.resources.displayMetrics.density).toInt()
        }
        return top
    }

    /**
     * Does nothing if the decor view is not a ViewGroup. Child top padding is zeroed and the root
     * padding is overwritten rather than added, so repeated calls from the retry tasks end in the
     * same layout.
     */
    private fun applyPaddingToWindowRoot(activity: Activity, topPx: Int) {
        // decorView 通常是 FrameLayout，内容视图直接挂在 decorView 下
        val root = activity.window.decorView as? ViewGroup ?: return
        // 子视图顶部 padding 归零，避免与根层 padding 叠加成双倍间距
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            child.setPadding(child.paddingLeft, 0, child.paddingRight, child.paddingBottom)
        }
        // 在 decorView 上加 padding，给所有子视图让位
        // 设 clipToPadding=false，让背景色继续延伸到刘海区域（视觉上内容避让、背景填满）
        root.clipToPadding = false
        // Left and right padding are set to 0, and the existing bottom padding is kept.
        root.setPadding(0, topPx, 0, root.paddingBottom)
    }

    /**
     * 顶部避让像素：系统避让区高度（含 24dp 兜底）。
     */
    private fun finalTopPaddingPx(activity: Activity): Int = topInsetPx(activity)

    /**
     * 协议 H5 Activity 状态栏图标（浅色状态栏外观开/关）。
     */
    private fun setLightStatusBarIcons(activity: Activity, useLightContent: Boolean) {
        // On API 30+ the mask limits the change to the light-status-bar bit, leaving other
        // appearance bits as they were. Without a controller the bar is left untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val controller = activity.window.insetsController ?: return
            if (useLightContent) {
                controller.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                controller.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
            // Returning here keeps the deprecated flag path from also running on newer platforms.
            return
        }
        @Suppress("DEPRECATION")
        val decor = activity.window.decorView
        // Read-modify-write, so only the light-status flag toggles and other visibility flags set
        // by the SDK survive.
        val flags = decor.systemUiVisibility
        @Suppress("DEPRECATION")
        val lightStatusFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = if (useLightContent) {
            flags or lightStatusFlag
        } else {
            flags and lightStatusFlag.inv()
        }
    }

    /**
     * Exact match first. Otherwise, for example, "x.WebAuthActivity" lowercases to contain "auth",
     * "web" and "activity" in any order and matches.
     */
    private fun shouldApplyToActivity(fullClass: String): Boolean {
        if (fullClass == AUTH_WEB_CLASS) return true
        // 类名不完全一致时按关键词兜底匹配
        val lower = fullClass.lowercase()
        return lower.contains("authweb") || (lower.contains("auth") && lower.contains("web") && lower.contains("activity"))
    }

    /**
     * 命中阿里 / 中移动 SDK 的授权页类，
     * 用包含关键词做兜底匹配。
     */
    private fun shouldApplyToAuthPage(fullClass: String): Boolean {
        // Because "loginauthactivity" itself contains "auth", the fallback accepts any class name
        // containing "loginauthactivity".
        if (fullClass == AUTH_PAGE_CLASS_ALI || fullClass == AUTH_PAGE_CLASS_CMIC) return true
        val lower = fullClass.lowercase()
        return lower.contains("loginauthactivity") && (lower.contains("auth") || lower.contains("gateway") || lower.contains("cmic") || lower.contains("sso"))
    }

    /**
     * 授权页主题优化：
     * - 保持 SDK 默认背景
     * - 导航栏设透明 + 由窗口绘制系统栏背景 + `LAYOUT_STABLE` / `LAYOUT_HIDE_NAVIGATION`
     * - 不调 setLightStatusBarIcons：图标深浅由 SDK 自身主题决定
     */
    private fun applyAuthPageTheme(activity: Activity) {
        val window = activity.window
        // Window bar colours only take effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, hence both steps before assigning the colour.
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // 内容布局延伸到导航栏下方，保持稳定布局
        @Suppress("DEPRECATION")
        val decor = window.decorView
        // OR keeps flags set elsewhere. LAYOUT_HIDE_NAVIGATION lays content out as if the
        // navigation bar were hidden, so it draws behind the transparent bar, and LAYOUT_STABLE
        // keeps the reported insets steady.
        decor.systemUiVisibility = decor.systemUiVisibility or
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        Log.i(AUTH_WEB_LOG_TAG, "授权页优化 -> applyAuthPageTheme class=${activity.javaClass.name} navBar=#" + Integer.toHexString(window.navigationBarColor))
    }

    /**
     * Runs once when the page matches and again after every padding pass, so colours changed by
     * the page in between are set back.
     */
    private fun applyWebTheme(activity: Activity) {
        val window = activity.window
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = WEB_THEME_COLOR
        window.navigationBarColor = WEB_THEME_COLOR
        // 清除浅色状态栏外观，状态栏图标为浅色（白色）
        setLightStatusBarIcons(activity, useLightContent = false)
        Log.i(AUTH_WEB_LOG_TAG, "协议页优化 -> applyWebTheme class=${activity.javaClass.name} statusBar=#" + Integer.toHexString(window.statusBarColor) + " navBar=#" + Integer.toHexString(window.navigationBarColor) + " lightIcons=true")
    }

    /** 授权页「本机号码」用中等粗字（不调字号） */
    private fun applyMaskedPhoneBold(activity: Activity) {
        // Failures in the view walk are logged instead of propagating out of the lifecycle
        // callback.
        try {
            val root = activity.window.decorView as? ViewGroup ?: return
            // One Typeface is created per pass and shared by every matching view.
            walkMaskedPhoneBold(Typeface.create("sans-serif-medium", Typeface.NORMAL), root)
        } catch (e: Throwable) {
            Log.w(AUTH_WEB_LOG_TAG, "applyMaskedPhoneBold failed: ${e.message}")
        }
    }

    /**
     * Depth-first recursion over the whole tree. Only TextViews whose text the masked-phone regex
     * finds a match in get the typeface, and font size is left alone.
     */
    private fun walkMaskedPhoneBold(typeface: Typeface, view: View) {
        if (view is TextView) {
            // Null text is treated as empty before the regex check.
            val txt = view.text?.toString(10).orEmpty()
            if (ONECLICK_MASKED_PHONE_REGEX.containsMatchIn(txt)) {
                view.typeface = typeface
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                walkMaskedPhoneBold(typeface, view.getChildAt(i))
            }
        }
    }

    /**
     * Reached from the created, resumed and post-resumed callbacks, so one visit can queue this
     * task several times over. Theme is applied at once, but padding waits for posted runs because
     * the insets it needs are only known after attachment.
     */
    private fun applyIfAuthWeb(activity: Activity?) {
        if (activity == null) return
        val cls = activity.javaClass.name
        Log.i(AUTH_WEB_LOG_TAG, "协议页优化 -> onResume/created class=$cls match=${shouldApplyToActivity(cls)}")
        if (!shouldApplyToActivity(cls)) return
        Log.i(AUTH_WEB_LOG_TAG, "协议页优化 -> 命中协议页 class=$cls，将设 top padding + 主题色状态栏")
        applyWebTheme(activity)
        val decor = activity.window.decorView
        val task = Runnable {
            // Delayed runs can fire after the Activity finishes, so they stop here, and the class
            // check is repeated before touching the window.
            if (activity.isFinishing || activity.isDestroyed) return@Runnable
            if (!shouldApplyToActivity(activity.javaClass.name)) return@Runnable
            val sysTop = topInsetPx(activity)
            val top = finalTopPaddingPx(activity)
            Log.i(AUTH_WEB_LOG_TAG, "协议顶栏避让 -> 执行 padding topPx=$top (systemInset=$sysTop) decorChildCount=${(decor as? ViewGroup)?.childCount ?: 0}")
            applyPaddingToWindowRoot(activity, top)
            // 设完 padding 后再次覆盖主题
            applyWebTheme(activity)
            Log.i(AUTH_WEB_LOG_TAG, "协议页优化 -> afterPadding class=${activity.javaClass.name} topPx=$top")
        }
        // The first run comes on the next loop pass, and the delayed runs reapply in case insets
        // or the SDK's own layout change later. Since each run overwrites the padding, extra runs
        // give the same result.
        decor.post(task)
        // 120ms/320ms/800ms 多级重试
        decor.postDelayed(task, 120L)
        decor.postDelayed(task, 320L)
        decor.postDelayed(task, 800L)
    }

    /**
     * Unlike the protocol-page path, this task runs synchronously once, applying the flags within
     * the callback itself. It then runs again on the next loop pass and at 120 and 320 ms, so
     * phone text filled in later can still get the typeface.
     */
    private fun applyIfAuthPage(activity: Activity?) {
        if (activity == null) return
        val cls = activity.javaClass.name
        if (!shouldApplyToAuthPage(cls)) return
        val decor = activity.window.decorView
        val task = Runnable {
            if (activity.isFinishing || activity.isDestroyed) return@Runnable
            if (!shouldApplyToAuthPage(activity.javaClass.name)) return@Runnable
            applyAuthPageTheme(activity)
            applyMaskedPhoneBold(activity)
        }
        // 立即执行一次，再用 post / postDelayed 重试
        task.run()
        decor.post(task)
        decor.postDelayed(task, 120L)
        decor.postDelayed(task, 320L)
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    /**
     * Each Activity is checked against both predicates independently, so a class matching both
     * gets both treatments.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        applyIfAuthWeb(activity)
        applyIfAuthPage(activity)
    }

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityPreStarted(activity: Activity) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPostStarted(activity: Activity) = Unit

    override fun onActivityPreResumed(activity: Activity) = Unit

    /**
     * onResume 时按关键词（auth / web / sso / cmic / gateway / 189 / tele / hybrid / browser / h5）
     * 打印 Activity 类名，便于确认 SDK 实际页面类名。
     */
    private fun shouldLogResumeProbe(fullClass: String): Boolean {
        val lower = fullClass.lowercase()
        return lower.contains("auth")
            || lower.contains("web")
            || lower.contains("sso")
            || lower.contains("cmic")
            || lower.contains("gateway")
            || lower.contains("189")
            || lower.contains("tele")
            || lower.contains("hybrid")
            || lower.contains("browser")
            || lower.contains("h5")
    }

    /**
     * The probe only logs; which class names trigger it does not affect styling.
     */
    override fun onActivityResumed(activity: Activity) {
        val cls = activity.javaClass.name
        if (cls.startsWith("com.mobile.auth") || shouldLogResumeProbe(cls)) {
            Log.i(AUTH_WEB_LOG_TAG, "协议顶栏避让 -> onResume 探测 Activity=$cls")
        }
        applyIfAuthWeb(activity)
        applyIfAuthPage(activity)
    }

    /**
     * Only the protocol-page path is repeated here; the platform calls this post-resume hook only
     * on API 29 and above.
     */
    override fun onActivityPostResumed(activity: Activity) {
        applyIfAuthWeb(activity)
    }

    /**
     * Pause, stop, save and destroy callbacks do nothing. Posted tasks are not removed here and
     * rely on their own isFinishing/isDestroyed check.
     */
    override fun onActivityPrePaused(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityPostPaused(activity: Activity) = Unit

    override fun onActivityPreStopped(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivityPostStopped(activity: Activity) = Unit

    override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityPreDestroyed(activity: Activity) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityPostDestroyed(activity: Activity) = Unit
}
