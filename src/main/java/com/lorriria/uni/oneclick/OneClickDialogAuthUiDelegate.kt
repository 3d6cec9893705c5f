/*
 * Builds a bottom-sheet one-click login dialog for the phone number auth SDK in two steps that
 * work together. registerViews may install a nav bar XML from the plugin, holding a title and a
 * close button. It always attaches a self-drawn panel with explanation text, a number row and an
 * other-number link. buildUiConfig then places the SDK's own number field, login button and
 * privacy line over that panel. Both steps look up the same plugin layout, and the panel title,
 * its 32 dp pull-up and the offsets in buildUiConfig all depend on that result, so they must stay
 * in step. Clicks go out through the action listener.
 */
package com.lorriria.uni.oneclick

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

/**
 * 本机认证一键登录：弹窗形态 UI 代理。
 *
 * 实现了 `OneClickCustomUiDelegate` 接口，负责把插件配置的一键登录弹窗样式/回调映射到 AuthUIConfig。
 */
internal class OneClickDialogAuthUiDelegate : OneClickCustomUiDelegate {
    /**
     * Panel sizes in dp; each value used below passes through dp() before it reaches a
     * LayoutParams.
     */
    private object DialogBindLayout {
        /**
         * Height of the number row band; the phone icon and the other-number text are placed
         * inside this band.
         */
        const val inputH = 46

        /** 输入行在说明文案下方额外下移的距离（dp）。 */
        const val inputShiftDown = 5

        /**
         * Fixed height of the explanation text. With maxLines 2 and font padding removed it
         * reserves two lines, so the row below keeps its position whether the text wraps or not.
         */
        const val explainH = 44
        const val titleH = 24
        /**
         * Width and height of the close icon view; with closeHitPadDp at 0 the image fills the
         * whole square.
         */
        const val closeTouchSizeDp = 18
        /**
         * Top margin of the close icon, 12 dp less than the title's 32 dp, so the icon sits higher
         * than the title text.
         */
        const val closeTop = 20
        const val closeHitPadDp = 0

        const val afterInput = 16
        const val afterExplain = 16
        const val afterTitle = 14

        /** 自绘弹窗面板整体上移值（dp），仅在面板自带标题时生效。 */
        const val selfDrawPanelPullUpDp = 32

        /** 标题区顶部间距（dp） */
        const val titleTop = 32

        /** 说明文案顶部间距（dp） */
        const val explainTop =
            14
    }

    /**
     * 注入自定义视图和按钮区域背景，保持弹窗视觉一致性。
     */
    override fun registerViews(
        activity: Activity,
        helper: PhoneNumberAuthHelper,
        options: OneClickLoginOptions,
        dialogSize: Pair<Int, Int>,
        actionListener: OneClickCustomUiActionListener,
    ): OneClickCustomPageViews {
        // 宿主 res/layout 与 action_bar 文本控件，由插件提供
        val layoutId =
            pluginLayoutId(
                activity,
                "oneclick_bind_dialog_action_bar",
            )
        // A non-zero id means the plugin has the nav bar layout. The flag also decides that the
        // panel leaves out its own title and close button.
        val hasNavXml = layoutId != 0

        if (hasNavXml) {
            // The SDK inflates this layout and passes the view to onViewCreated, where the title
            // text and the close click are bound.
            helper.addAuthRegisterXmlConfig(
                AuthRegisterXmlConfig.Builder()
                    .setLayout(
                        layoutId,
                        object : AbstractPnsViewDelegate() {
                            override fun onViewCreated(view: View) {
                                // With ?. a view id missing from the layout leaves that element
                                // unbound instead of throwing.
                                view.findViewById<TextView>(
                                    pluginId(
                                        activity,
                                        "oneclick_bind_nav_title",
                                    ),
                                )?.text = options.dialogTitle
                                // The close click is only forwarded to the listener; closing the
                                // page is left to its implementation.
                                view.findViewById<View>(
                                    pluginId(
                                        activity,
                                        "oneclick_bind_nav_close",
                                    )
                                )
                                    ?.setOnClickListener { actionListener.onCloseClick() }
                            }
                        },
                    )
                    .build(),
            )
        } else {
            // Without the XML nothing is registered for the nav bar, and the panel below draws the
            // title and close button instead. The log line includes whatever
            // pluginResourcePackages returns for this activity.
            Log.w(
                "OneClickEventBridge",
                "dialog_nav_xml_missing -> layoutId=0, fallback to BODY title. pkgs=${pluginResourcePackages(activity)}",
            )
        }

        // The panel goes in under a fixed view id on root view 0. Passing !hasNavXml means the
        // title appears either in the XML or in the panel, never both.
        helper.addAuthRegistViewConfig(
            /* viewID = */ "app_oneclick_dialog_panel",
            /* registViewConfig = */ AuthRegisterViewConfig.Builder()
                .setView(
                    createDialogPanelView(
                        activity,
                        options,
                        actionListener,
                        /** includeTextTitle */
                        !hasNavXml,
                    )
                )
                // 挂在 BODY 根布局上
                .setRootViewId(0)
                .build(),
        )
        // The returned page views get null as their single argument.
        return OneClickCustomPageViews(
            null,
        )
    }

    /**
     * 将业务侧弹窗配置映射为 AuthSDK 的 AuthUIConfig。
     */
    override fun buildUiConfig(
        activity: Activity,
        options: OneClickLoginOptions,
        dialogSize: Pair<Int, Int>,
        privacyConnectTexts: Array<String>,
        logButtonEnabled: Boolean,
    ): AuthUIConfig {
        // 有导航 XML：基准偏移 79；否则 135，并扣除自绘面板上移的 32
        val (navH, pullUp) =
            if (pluginLayoutId(
                    activity,
                    "oneclick_bind_dialog_action_bar",
                ) != 0
            ) {
                // With the nav XML the SDK elements start below a 79 dp bar, and the panel is not
                // shifted.
                79 to 0
            } else {
                // Without it the panel draws its own title, so the base is 135. The panel's 32 dp
                // pull-up (selfDrawPanelPullUpDp) is subtracted to keep the number and button over
                // the moved panel, so change both together.
                135 to DialogBindLayout.selfDrawPanelPullUpDp
            }
        // The same pink as the other-number link in the panel.
        val webNavColor = Color.parseColor("#FF88B6")
        // The dialog width also sets the button width: with 300 the button gets 300 - 2 * 32 =
        // 236, matching its 32 dp margin on each side.
        val dialogW = dialogSize.first
        // Nav, status bar, logo and slogan are neutralised with hidden flags, zero sizes, empty
        // texts and a 5000 slogan offset. That leaves only the number, button and privacy line
        // from the SDK. Number Y is 79 + 13 = 92 with the XML, or 135 + 13 - 32 = 116 without it.
        // Button Y is 79 + 62 + 9 = 150, or 135 + 62 - 32 + 9 = 174. Dialog height falls back to
        // 320 when dialogHeightDp is zero or negative.
        return AuthUIConfig.Builder()
            .setNavHidden(true)
            .setNavReturnHidden(true)
            .setNavText("")
            .setNavTextColor(0)
            .setNavTextSizeDp(1)
            .setSwitchAccHidden(true)
            .setLogBtnToastHidden(true)
            .setNavColor(Color.TRANSPARENT)
            .setStatusBarColor(Color.TRANSPARENT)
            .setStatusBarHidden(true)
            .setStatusBarUIFlag(0)
            .setLightColor(false)
            .setWebNavColor(webNavColor)
            .setProtocolAction(ONECLICK_PROTOCOL_ACTION)
            .setPackageName(activity.packageName)
            .setLogoHidden(true)
            .setLogoWidth(0)
            .setLogoHeight(0)
            .setLogoOffsetY(0)
            .setSloganText("")
            .setSloganTextSizeDp(1)
            .setSloganOffsetY(5000)
            .setPageBackgroundPath("oneclick_bind_dialog_page_bg")
            .setNumberSizeDp(15)
            .setNumberColor(Color.parseColor("#333333"))
            .setNumberLayoutGravity(Gravity.LEFT)
            .setNumberFieldOffsetX(100)
            .setNumFieldOffsetY(
                navH + 13 - pullUp,
            )
            .setLogBtnText(options.dialogBtnText)
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnTextSizeDp(16)
            .setLogBtnBackgroundPath("oneclick_bind_dialog_btn_bg")
            .setLogBtnHeight(46)
            .setLogBtnMarginLeftAndRight(32)
            .setLogBtnWidth(dialogW - (32 * 2))
            .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setLogBtnOffsetY(
                navH + 62 - pullUp + 9,
            )
            .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#333333"))
            .setPrivacyState(options.privacyState)
            .setPrivacyTextSizeDp(10)
            .setPrivacyBefore(options.privacyBefore)
            .setPrivacyConectTexts(privacyConnectTexts)
            .setVendorPrivacyPrefix("\u300a")
            .setVendorPrivacySuffix("\u300b")
            .setCheckedImgPath("common_select")
            .setUncheckedImgPath("common_unselect")
            .applyPrivacyCheckbox(
                activity,
                oneClickThemeColor(options.themeColor),
                12,
            )
            .setCheckBoxWidth(12)
            .setCheckBoxHeight(12)
            .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setPrivacyMargin(12)
            .setPrivacyOffsetY_B(40)
            .setScreenOrientation(authPageOrientationDialog())
            .setDialogWidth(dialogW)
            .setDialogHeight(options.dialogHeightDp.takeIf { it > 0 } ?: PHONE_BIND_DIALOG_HEIGHT_DP)
            .setDialogBottom(true)
            .setDialogOffsetX(0)
            .setDialogOffsetY(0)
            .setDialogAlpha(0.5f)
            // 协议最多配置两条
            .applyProtocols(options.protocols)
            // 将上面构建的一切配置信息组装到AuthUIConfig
            .create()
    }

    /**
     * 构造插件 app 内自绘弹窗（标题、说明、号码行、其他号码）；无导航 XML 时由此承担标题。
     */
    private fun createDialogPanelView(
        activity: Activity,
        options: OneClickLoginOptions,
        actionListener: OneClickCustomUiActionListener,
        includeTextTitle: Boolean,
    ): View {
        // Generated ids let the RelativeLayout rules below refer to the title, explanation and
        // number row. Each call makes fresh ids.
        val titleId = View.generateViewId()
        val exId = View.generateViewId()
        val inputId = View.generateViewId()

        // The root spans the dialog width and wraps its height; children are placed only by
        // relative rules and margins.
        val root =
            RelativeLayout(activity).apply {
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
            }
        // with brings the DialogBindLayout constants into scope so the sizes can be read by name.
        with(DialogBindLayout) {
            // The title and close button are created only when no nav XML was found; otherwise the
            // XML supplies them.
            if (includeTextTitle) {
                val title =
                    TextView(activity).apply {
                        id = titleId
                        text = options.dialogTitle
                        setTextColor(Color.parseColor("#333333"))
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    }
                root.addView(
                    title,
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                        addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                        // The 48 dp end margin leaves room for the close icon on the right, and
                        // long titles are cut to one line with an ellipsis.
                        marginStart = dp(activity, 32)
                        marginEnd = dp(activity, 48)
                        topMargin = dp(activity, titleTop)
                    },
                )

                // The != 0 check treats 0 as no drawable found under either name, and then no
                // close button is added.
                val closeIcon =
                    pluginDrawableIdFirst(activity, "login_close", "oneclick_bind_ic_close")
                val pad = dp(activity, closeHitPadDp)

                if (closeIcon != 0) {
                    val close =
                        ImageView(activity).apply {
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            setImageResource(closeIcon)
                            setPadding(pad, pad, pad, pad)
                            setOnClickListener { actionListener.onCloseClick() }
                        }
                    root.addView(
                        close,
                        RelativeLayout.LayoutParams(
                            dp(activity, closeTouchSizeDp),
                            dp(activity, closeTouchSizeDp),
                        ).apply {
                            // Pinned to the top end, 8 dp in from the edge and 20 dp down.
                            addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                            addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                            topMargin = dp(activity, closeTop)
                            marginEnd = dp(activity, 8)
                        },
                    )
                }
            }

            val explain =
                TextView(activity).apply {
                    id = exId
                    text = options.dialogExplain
                    setTextColor(Color.parseColor("#999999"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    // 去掉字体上下的额外内边距
                    includeFontPadding = false
                }
            // Placed below the title when there is one, otherwise at the top of the panel.
            val exLp =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(activity, explainH),
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    if (includeTextTitle) addRule(RelativeLayout.BELOW, titleId)
                    else addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                    marginStart = dp(activity, 32)
                    marginEnd = dp(activity, 32)
                    // The 14 dp gap is the same with or without the title.
                    topMargin = dp(activity, explainTop)
                }
            root.addView(explain, exLp)

            val inputRow =
                View(activity).apply {
                    id = inputId
                    // If no background resource is returned the row is left without a background
                    // but still takes its 46 dp height.
                    background =
                        pluginDrawableOrNull(
                            activity,
                            "oneclick_bind_input_row_bg",
                        )
                }
            // The row sits afterExplain + inputShiftDown = 16 + 5 = 21 dp below the explanation.
            val rowLp =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(activity, inputH),
                ).apply {
                    addRule(RelativeLayout.BELOW, exId)
                    addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    topMargin = dp(activity, afterExplain + inputShiftDown)
                    marginStart = dp(activity, 32)
                    marginEnd = dp(activity, 32)
                }
            root.addView(inputRow, rowLp)

            val phoneIcon =
                pluginDrawableIdFirst(activity, "login_phone", "oneclick_bind_ic_phone")

            // When no phone drawable resolves, a one-character TextView fills the same 20 dp slot,
            // so the row layout does not change.
            if (phoneIcon != 0) {
                ImageView(activity).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(phoneIcon)
                }.also { icon ->
                    root.addView(
                        icon,
                        RelativeLayout.LayoutParams(dp(activity, 20), dp(activity, 20)).apply {
                            // Aligned to the row's start and top, then moved 18 dp in and 13 dp
                            // down. This centres the 20 dp icon vertically in the 46 dp row: (46 -
                            // 20) / 2 = 13.
                            addRule(RelativeLayout.ALIGN_START, inputId)
                            addRule(RelativeLayout.ALIGN_TOP, inputId)
                            marginStart = dp(activity, 18)
                            topMargin = dp(activity, 13)
                        },
                    )
                }
            } else {
                TextView(activity).apply { text = "\u2014" }.also { icon ->
                    root.addView(
                        icon,
                        RelativeLayout.LayoutParams(dp(activity, 20), dp(activity, 20)).apply {
                            addRule(RelativeLayout.ALIGN_START, inputId)
                            addRule(RelativeLayout.ALIGN_TOP, inputId)
                            marginStart = dp(activity, 18)
                            topMargin = dp(activity, 13)
                        },
                    )
                }
            }

            // Tapping this text calls onOtherNumberClick on the listener.
            val otherNumber =
                TextView(activity).apply {
                    text = options.dialogOtherPhoneText
                    setTextColor(Color.parseColor("#FF88B6"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setOnClickListener { actionListener.onOtherNumberClick() }
                    includeFontPadding = false
                }
            root.addView(
                otherNumber,
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    addRule(RelativeLayout.ALIGN_END, inputId) // 右对齐
                    addRule(RelativeLayout.ALIGN_TOP, inputId)// 与输入行顶部对齐
                    // A 14 dp top margin with font padding removed places the text inside the row
                    // band, right-aligned 18 dp from its end.
                    topMargin = dp(activity, 14)
                    marginEnd = dp(activity, 18) // 右侧留白
                },
            )


            // The pull-up is applied only when the panel draws its own title, which matches the 32
            // dp that buildUiConfig subtracts in that case.
            if (includeTextTitle) {
                root.addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        // translationY moves the drawn panel without changing its layout bounds,
                        // and it is set again on each attach.
                        override fun onViewAttachedToWindow(v: View) {
                            // 面板整体上移
                            v.translationY = (-dp(activity, selfDrawPanelPullUpDp)).toFloat()
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            // 无需处理
                        }
                    },
                )
            }
        }

        return root
    }

    /**
     * Android 8.0 (API 26) 使用 BEHIND，其余版本固定竖屏。
     */
    private fun authPageOrientationDialog(): Int =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // The check is an equality test, so only API 26 takes this branch; every other level,
            // including 27, gets sensor portrait.
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

    /**
     * Converts dp to pixels with the activity's display density and truncates: at density 2.75, 13
     * dp is 35.75 px and becomes 35.
     */
    private fun dp(
        activity: Activity,
        value: Int,
    ): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics)
        .toInt()
}
