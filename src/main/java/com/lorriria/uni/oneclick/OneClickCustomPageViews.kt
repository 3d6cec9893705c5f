package com.lorriria.uni.oneclick

import android.view.View

/** 授权页内自定义控件引用。 */
internal data class OneClickCustomPageViews(
  val privacyTipView: View? = null,
)
