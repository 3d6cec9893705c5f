/*
 * Callbacks fired by controls on the custom authorization page: third-party entry, custom,
 * other-number and close clicks.
 */
package com.lorriria.uni.oneclick

/** 授权页内自定义控件动作回调。 */
internal interface OneClickCustomUiActionListener {
  fun onThirdEntryClick(entry: OneClickThirdEntry)
  fun onCustomClick(type: String)
  fun onOtherNumberClick()
  fun onCloseClick()
}
