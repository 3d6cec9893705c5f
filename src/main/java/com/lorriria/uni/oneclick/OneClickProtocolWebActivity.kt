/*
 * Shows a protocol web page in an activity whose views are all built in code: a colored header
 * with a back button and title, above a WebView that fills the rest. onCreate builds the views,
 * then reads the URL and title from intent extras and loads the page. A non-blank page title later
 * replaces the header text. Back steps through WebView history before closing, and onDestroy tears
 * the WebView down.
 */
package com.lorriria.uni.oneclick

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class OneClickProtocolWebActivity : Activity() {
    private lateinit var webView: WebView
    private lateinit var titleView: TextView

    /**
     * Tries the activity package, the application package and a fixed module package, with
     * duplicates removed. It returns the first non-zero id, or 0 when none match, so the caller
     * can fall back to a system icon.
     */
    private fun resolveDrawableId(name: String): Int {
        val packages = listOf(packageName, applicationContext.packageName, "io.dcloud.uni_modules.oneclick_login")
        for (pkg in packages.distinct()) {
            val id = resources.getIdentifier(name, "drawable", pkg)
            if (id != 0) return id
        }
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 协议页顶部主题色
        val themeColor = 0xFFFF88B6.toInt()
        // The status bar takes the same color as the header, so the two read as one bar.
        window.statusBarColor = themeColor
        // 状态栏图标使用深色
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val header = FrameLayout(this).apply {
            setBackgroundColor(themeColor)
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(48))
        }

        val back = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(dp(48), dp(48)).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
            setOnClickListener { finish() }
            contentDescription = "back"
        }

        val backIcon = ImageView(this).apply {
            val iconResId = resolveDrawableId("oneclick_protocol_ic_back")
            if (iconResId != 0) {
                setImageResource(iconResId)
            } else {
                setImageResource(android.R.drawable.ic_media_previous)
            }
            setColorFilter(Color.WHITE)
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = FrameLayout.LayoutParams(dp(24), dp(24)).apply {
                gravity = Gravity.CENTER
            }
        }
        back.addView(backIcon)

        titleView = TextView(this).apply {
            text = "隐私协议"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
                // The 56dp side margins keep the centered title clear of the 48dp back button at
                // the start edge.
                marginStart = dp(56)
                marginEnd = dp(56)
            }
        }

        header.addView(titleView)
        // The back button is added after the title so it draws on top and gets taps where the two
        // overlap.
        header.addView(back)

        webView = WebView(this).apply {
            // Height 0 with weight 1 gives the WebView all vertical space left below the header.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                // Null or blank titles leave the current header text, which may come from the
                // intent.
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    val t = title ?: return
                    if (t.isNotBlank()) {
                        titleView.text = t
                    }
                }
            }
        }

        root.addView(header)
        root.addView(webView)
        setContentView(root)

        // With no usable URL the WebView stays empty and only the header shows.
        val url = extractUrl()
        val title = extractTitle()
        if (!title.isNullOrBlank()) {
            titleView.text = title
        }
        if (!url.isNullOrBlank()) {
            webView.loadUrl(url)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The isInitialized check covers a back press before onCreate has assigned the WebView.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    /**
     * The clients are swapped out before loading about:blank so the blank page's callbacks do not
     * reach titleView. Any error is swallowed, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            webView.stopLoading()
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = WebChromeClient()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        } catch (_: Throwable) {
        }
        super.onDestroy()
    }

    /**
     * The first non-null of url, privacyUrl, webUrl and the intent data string wins, even if it is
     * blank. onCreate then skips blank values.
     */
    private fun extractUrl(): String? {
        val intent = intent ?: return null
        return intent.getStringExtra("url")
            ?: intent.getStringExtra("privacyUrl")
            ?: intent.getStringExtra("webUrl")
            ?: intent.dataString
    }

    /**
     * name takes precedence over title.
     */
    private fun extractTitle(): String? {
        val intent = intent ?: return null
        return intent.getStringExtra("name") ?: intent.getStringExtra("title")
    }

    /**
     * Rounds to the nearest pixel: 24dp at density 1.33 gives 31.92 + 0.5 = 32.42, which becomes
     * 32.
     */
    private fun dp(v: Int): Int {
        val d = resources.displayMetrics.density
        return (v * d + 0.5f).toInt()
    }
}
