/*
 * Holds the button, slogan, theme, privacy and protocol texts, third-party entries and auth secret
 * used to configure a one-click phone login page. Only the dialog-style fields and the last-login
 * label have defaults. isDialogPresentation picks between full-screen and dialog mode from
 * presentation.
 */
package com.lorriria.uni.oneclick

data class OneClickLoginOptions(
    val logBtnText: String,
    val sloganText: String,
    val otherNumberText: String,
    val themeColor: String,
    val privacyState: Boolean,
    val privacyCheckAlert: String,
    val protocols: List<OneClickProtocol>,
    val privacyBefore: String,
    val thirdEntries: List<OneClickThirdEntry>,
    val phoneAuthSecret: String,
    /**
     * 授权页展示方式。
     *
     * - `full`：默认全屏。
     * - `dialog`：弹窗。
     */
    val presentation: String = "full",
    /**
     * 弹窗标题（仅 dialog）。
     */
    val dialogTitle: String = "手机号绑定",
    /**
     * 弹窗说明（仅 dialog）。
     */
    val dialogExplain: String = "应相关政策实名要求，同时为保证你的正常使用，请先完成手机号绑定",
    /**
     * 弹窗底部“其他手机号”入口文案（仅 dialog）。
     */
    val dialogOtherPhoneText: String = "其他手机号",
    /**
     * 弹窗主按钮文案（仅 dialog）。
     */
    val dialogBtnText: String = "一键绑定",
    /**
     * 弹窗默认协议勾选状态（仅 dialog）。
     */
    val dialogPrivacyState: Boolean = true,
    /**
     * 弹窗高度 dp（仅 dialog）。
     */
    val dialogHeightDp: Int = PHONE_BIND_DIALOG_HEIGHT_DP,
    /**
     * 上次登录文本。
     */
    val lastLoginText: String = "上次登录"
) {
    /**
     * The comparison ignores case, so "DIALOG" returns true, while "full" or any other text falls
     * back to full-screen.
     */
    val isDialogPresentation: Boolean
        get() = presentation.equals("dialog", ignoreCase = true)
}
