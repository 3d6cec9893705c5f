/*
 * Full-screen form of the one-click auth page (the default presentation). buildUiConfig themes the
 * SDK's own number field, slogan, login button and privacy line from the options. registerViews
 * adds below them an other-number link, a row of third-party entries (the last-login one marked
 * with lastLoginText) and a privacy tip that stays hidden until the controller shows it. Clicks go
 * out through the action listener.
 */
package com.lorriria.uni.oneclick

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/** 本机认证一键登录：全屏形态 UI 代理。 */
internal class OneClickAuthUiDelegate : OneClickCustomUiDelegate {

    override fun buildUiConfig(
        activity: Activity,
        options: OneClickLoginOptions,
        dialogSize: Pair<Int, Int>,
        privacyConnectTexts: Array<String>,
        logButtonEnabled: Boolean,
    ): AuthUIConfig {
        val theme = oneClickThemeColor(options.themeColor)
        val builder = AuthUIConfig.Builder()
            .setNavHidden(true)
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setSloganText(options.sloganText)
            .setLogBtnText(options.logBtnText)
            .setSwitchAccHidden(true)
            .setPrivacyState(options.privacyState)
            .setPrivacyBefore(options.privacyBefore)
            .setPrivacyConectTexts(privacyConnectTexts)
            .setAppPrivacyColor(Color.GRAY, theme)
            .setWebNavColor(theme)
            .setProtocolAction(ONECLICK_PROTOCOL_ACTION)
            .setPackageName(activity.packageName)
            .applyPrivacyCheckbox(activity, theme, 16)
            .applyProtocols(options.protocols)
        tryCenterSlogan(builder)
        return builder.create()
    }

    override fun registerViews(
        activity: Activity,
        helper: PhoneNumberAuthHelper,
        options: OneClickLoginOptions,
        dialogSize: Pair<Int, Int>,
        actionListener: OneClickCustomUiActionListener,
    ): OneClickCustomPageViews {
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        panel.addView(TextView(activity).apply {
            text = options.otherNumberText
            setTextColor(oneClickThemeColor(options.themeColor))
            setOnClickListener { actionListener.onOtherNumberClick() }
        })
        val entries = LinearLayout(activity).apply { gravity = Gravity.CENTER }
        for (entry in options.thirdEntries) {
            entries.addView(TextView(activity).apply {
                text = if (entry.isLastLogin) "${entry.type} ${options.lastLoginText}" else entry.type
                setPadding(24, 24, 24, 24)
                setOnClickListener { actionListener.onThirdEntryClick(entry) }
            })
        }
        panel.addView(entries)
        val privacyTip = TextView(activity).apply {
            text = options.privacyCheckAlert
            visibility = View.GONE
        }
        panel.addView(privacyTip)
        helper.addAuthRegistViewConfig(
            "app_oneclick_full_panel",
            AuthRegisterViewConfig.Builder().setView(panel).setRootViewId(0).build(),
        )
        return OneClickCustomPageViews(privacyTipView = privacyTip)
    }
}
