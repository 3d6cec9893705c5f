/*
 * Builds parts of the one-click login page setup and finds plugin resources. One part calls
 * optional slogan-centering setters on AuthUIConfig.Builder by reflection. Another parses theme
 * colors and falls back to pink when parsing fails. A third draws the privacy checkbox images at
 * runtime from a dp size. Resource lookups try one ordered, deduplicated list of packages and
 * return the first nonzero id, or 0 when nothing matches. All helpers are stateless and share only
 * the constants.
 */
package com.lorriria.uni.oneclick

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity

import com.mobile.auth.gatewayauth.AuthUIConfig

internal const val ONECLICK_PROTOCOL_ACTION = "com.lorriria.uni.oneclick.PROTOCOL_WEB"
internal const val PHONE_BIND_DIALOG_HEIGHT_DP = 320

/** 本插件资源包名 */
private const val PLUGIN_RES_PKG = "io.dcloud.uni_modules.oneclick_login"

/** 匹配脱敏手机号，如 138****5678 */
internal val ONECLICK_MASKED_PHONE_REGEX = Regex("\\d{2,4}\\*{2,}\\d{2,4}")

/**
 * Each setter is tried on its own, so one that fails does not stop the others. A setter missing
 * from this SDK build is skipped without a log entry, while any other failure is only logged.
 */
internal fun tryCenterSlogan(builder: AuthUIConfig.Builder) {
  val builderClass = builder.javaClass
  // 通过反射调用可选的标语设置方法；SDK 版本中不存在的方法直接忽略
  fun tryInvoke(methodName: String, argTypes: Array<Class<*>>, args: Array<Any>) {
    try {
      builderClass.getMethod(methodName, *argTypes).invoke(builder, *args)
    } catch (_: NoSuchMethodException) {
    } catch (e: Throwable) {
      Log.w("OneClickEventBridge", "tryCenterSlogan: $methodName failed: ${e.message}")
    }
  }
  // javaPrimitiveType gives the primitive int class that getMethod needs to match int parameters;
  // the boxed Integer class would not match them.
  tryInvoke("setSloganLayoutGravity", arrayOf(Int::class.javaPrimitiveType!!), arrayOf(Gravity.CENTER_HORIZONTAL))
  tryInvoke("setSloganOffsetX", arrayOf(Int::class.javaPrimitiveType!!), arrayOf(0))
  tryInvoke("setSloganTextAlign", arrayOf(Int::class.javaPrimitiveType!!), arrayOf(Gravity.CENTER))
}

private val ONECLICK_THEME_PINK = Color.parseColor("#FF88B6")
private val ONECLICK_CHECKBOX_UNCHECKED_STROKE = Color.parseColor("#C7D0D9")

/** 终端事件名集合 */
internal val TERMINAL_EVENTS = setOf(
  "oneClickSuccess", "oneClickFail", "closeClick", "otherNumberClick",
  "accountClick", "wechatClick", "qqClick", "thirdEntryClick",
)

/**
 * Color.parseColor throws on text it cannot parse, so a bad or empty value gives the pink theme
 * color.
 */
internal fun oneClickThemeColor(value: String): Int {
  return try {
    Color.parseColor(value)
  } catch (_: Exception) {
    ONECLICK_THEME_PINK
  }
}

/**
 * The result is truncated and kept at least 1 px, because createBitmap rejects a zero size. For
 * example, 20 dp at density 2.0 gives 40 px.
 */
private fun oneClickDpPx(context: Context, value: Int): Int {
  return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics)
    .toInt()
    .coerceAtLeast(1)
}

private fun createPrivacyCheckedDrawable(context: Context, color: Int, sizeDp: Int): Drawable {
  val sizePx = oneClickDpPx(context, sizeDp)
  val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
  val canvas = Canvas(bitmap)
  val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = color
    style = Paint.Style.FILL
  }
  val radius = sizePx / 2f
  canvas.drawCircle(radius, radius, radius, fillPaint)

  val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = Color.WHITE
    style = Paint.Style.STROKE
    // Stroke and checkmark points are fractions of the size. At 40 px the stroke is 4.8 px and the
    // path runs (10.4,20) → (16.8,26.4) → (29.6,13.6).
    strokeWidth = sizePx * 0.12f
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
  }
  val check = Path().apply {
    moveTo(sizePx * 0.26f, sizePx * 0.50f)
    lineTo(sizePx * 0.42f, sizePx * 0.66f)
    lineTo(sizePx * 0.74f, sizePx * 0.34f)
  }
  canvas.drawPath(check, strokePaint)

  return BitmapDrawable(context.resources, bitmap).apply {
    // Matching the display density and setting bounds keeps the drawable at exactly sizePx, with
    // no rescaling.
    setTargetDensity(context.resources.displayMetrics)
    setBounds(0, 0, sizePx, sizePx)
  }
}

private fun createPrivacyUncheckedDrawable(context: Context, sizeDp: Int): Drawable {
  val sizePx = oneClickDpPx(context, sizeDp)
  // The ring is 8% of the size, truncated, with a minimum of 1 px. For example, 40 px gives 3.
  val strokePx = (sizePx * 0.08f).toInt().coerceAtLeast(1)
  return GradientDrawable().apply {
    shape = GradientDrawable.OVAL
    setColor(Color.WHITE)
    setStroke(strokePx, ONECLICK_CHECKBOX_UNCHECKED_STROKE)
    setSize(sizePx, sizePx)
  }
}

internal fun AuthUIConfig.Builder.applyPrivacyCheckbox(context: Context, color: Int, sizeDp: Int): AuthUIConfig.Builder {
  return this
    .setCheckedImgDrawable(createPrivacyCheckedDrawable(context, color, sizeDp))
    .setUncheckedImgDrawable(createPrivacyUncheckedDrawable(context, sizeDp))
}

/** 协议最多配置两条：fills the SDK's two privacy slots from the page's protocols. */
internal fun AuthUIConfig.Builder.applyProtocols(protocols: List<OneClickProtocol>): AuthUIConfig.Builder {
    return this
        .let {
            // Only the first two protocols are mapped: an empty list leaves both privacy slots
            // unset, and entries past the second are ignored.
            if (protocols.isNotEmpty()) {
                it.setAppPrivacyOne(
                    protocols[0].text,
                    protocols[0].url,
                )
            } else {
                // Returning the builder unchanged keeps the chain going when there is no
                // protocol.
                it
            }
        }
        .let {
            // The second slot is filled only when at least two protocols exist, so index 1 is
            // never read on a one-item list.
            if (protocols.size > 1) it.setAppPrivacyTwo(
                protocols[1].text,
                protocols[1].url,
            ) else it
        }
}

/** 解析插件资源时依次尝试的包名（去重、跳过空值）。 */
internal fun pluginResourcePackages(context: Context): List<String> {
  // There are at most four candidates, since blank and repeated names are dropped. The two plugin
  // packages come first, then the host app.
  val list = ArrayList<String>(5)
  fun add(p: String?) {
    if (p.isNullOrBlank() || p in list) return
    list.add(p)
  }
  add(PLUGIN_RES_PKG)
  add("io.dcloud.plugins.oneclick_login")
  add(context.packageName)
  add(context.applicationContext.packageName)
  return list
}

internal fun pluginDrawableId(context: Context, name: String): Int {
  for (pkg in pluginResourcePackages(context)) {
    // getIdentifier returns 0 when no resource matches, so the loop moves on to the next package.
    val id = context.resources.getIdentifier(name, "drawable", pkg)
    if (id != 0) return id
  }
  return 0
}

private fun pluginResId(context: Context, type: String, name: String): Int {
  for (pkg in pluginResourcePackages(context)) {
    val id = context.resources.getIdentifier(name, type, pkg)
    if (id != 0) return id
  }
  return 0
}

internal fun pluginId(context: Context, name: String): Int = pluginResId(context, "id", name)
internal fun pluginLayoutId(context: Context, name: String): Int = pluginResId(context, "layout", name)

/** 按插件资源包名解析 drawable，找不到时返回 null。 */
internal fun pluginDrawableOrNull(context: Context, name: String): Drawable? {
  val drawableId = pluginDrawableId(context, name).takeIf { it != 0 } ?: return null
  return context.getDrawable(drawableId)
}

internal fun pluginDrawableOrSys(context: Context, name: String, sysId: Int): Int {
  val pluginId = pluginDrawableId(context, name)
  return if (pluginId != 0) pluginId else sysId
}

/**
 * Each name is tried across all packages before the next name, so an earlier name always wins.
 */
internal fun pluginDrawableIdFirst(context: Context, vararg names: String): Int {
  for (name in names) {
    val drawableId = pluginDrawableId(context, name)
    if (drawableId != 0) return drawableId
  }
  return 0
}
