/*
 * Contract for customizing the authorization page. buildUiConfig produces the AuthUIConfig, with
 * the login button enabled by default. registerViews gets the helper and an action listener and
 * returns the page's custom views.
 */
package com.lorriria.uni.oneclick

import android.app.Activity

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/** 授权页自定义 UI 委托 */
internal interface OneClickCustomUiDelegate {
  fun buildUiConfig(
    activity: Activity,
    options: OneClickLoginOptions,
    dialogSize: Pair<Int, Int>,
    privacyConnectTexts: Array<String>,
    logButtonEnabled: Boolean = true,
  ): AuthUIConfig

  fun registerViews(
    activity: Activity,
    helper: PhoneNumberAuthHelper,
    options: OneClickLoginOptions,
    dialogSize: Pair<Int, Int>,
    actionListener: OneClickCustomUiActionListener,
  ): OneClickCustomPageViews
}
