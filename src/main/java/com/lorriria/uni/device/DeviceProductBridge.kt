/*
 * Looks up a device's marketing name by probing a fixed list of system property keys in order,
 * returning the first value that passes filtering, or an empty string when none does. Each key is
 * read first through the getprop binary in a child process and, when that yields nothing, through
 * reflection on the hidden SystemProperties class. A candidate is rejected when it is a
 * placeholder, is shaped like a hardware code or SKU, or equals Build.MODEL ignoring case, so the
 * result always differs from the plain model name.
 */
package com.lorriria.uni.device

import android.os.Build
import android.util.Log

class DeviceProductBridge {
    companion object {
        private const val TAG = "MoacDeviceProduct"

        // properties commonly used by vendors for marketing names
        private val MARKETING_PROPERTY_KEYS = arrayOf(
            "ro.product.marketname",
            "ro.product.odm.marketname",
            "ro.product.vendor.marketname",
            "ro.config.marketing_name",
            "const.product.name",
            "ro.vendor.oplus.market.name",
            "ro.oppo.market.name",
            "ro.vendor.market.name",
            "ro.vivo.market.name",
            "ro.vivo.product.release.name",
            "persist.sys.market_name",
            "ro.comp.hl.product.devicename",
            "ro.config.devicename",
            "ro.meizu.market.name",
            "ro.transsion.device_name"
        )

        @JvmStatic
        fun getProductName(): String {
            // The model is null-safe and trimmed so the equality check in acceptProductName
            // compares clean strings.
            val model = (Build.MODEL ?: "").trim()
            // Key order sets priority: the first accepted value wins, even if a later key holds a
            // different name.
            for (key in MARKETING_PROPERTY_KEYS) {
                val raw = readSystemProperty(key)
                val accepted = acceptProductName(raw, model)
                if (accepted.isNotEmpty()) {
                    Log.i(TAG, "hit key=$key value=$accepted")
                    return accepted
                }
            }
            Log.w(TAG, "no marketing name, model=$model")
            return ""
        }

        private fun readSystemProperty(key: String): String {
            // Empty output from getprop, whether the key is unset or the call failed, falls back
            // to reflection.
            val viaShell = readByGetprop(key)
            if (viaShell.isNotEmpty()) {
                return viaShell
            }
            return readByReflection(key)
        }

        private fun readByGetprop(key: String): String {
            var process: Process? = null
            return try {
                process = Runtime.getRuntime().exec(arrayOf("/system/bin/getprop", key))
                val out = process.inputStream.bufferedReader().use { it.readText() }.trim()
                // Stderr is read and discarded so both pipes are drained before waitFor.
                process.errorStream.bufferedReader().use { it.readText() }
                process.waitFor()
                out
            } catch (t: Throwable) {
                Log.w(TAG, "getprop $key failed: ${t.message}")
                ""
            } finally {
                // The child process is destroyed on success and on failure alike.
                process?.destroy()
            }
        }

        /**
         * 隐藏 API 反射兜底。
         */
        private fun readByReflection(key: String): String {
            return try {
                val systemProperties = Class.forName("android.os.SystemProperties")
                val getMethod = systemProperties.getDeclaredMethod(
                    "get",
                    String::class.java,
                    String::class.java
                )
                getMethod.isAccessible = true
                // The Class object is passed as the receiver, which reflection ignores for a
                // static method. The "" default makes an unset key read as empty.
                val value = getMethod.invoke(systemProperties, key, "") as? String ?: ""
                value.trim()
            } catch (t: Throwable) {
                Log.w(TAG, "SystemProperties $key failed: ${t.message}")
                ""
            }
        }

        /**
         * 拦截占位值、与 Build.MODEL 等价或疑似硬件 SKU 的属性值。
         */
        private fun acceptProductName(raw: String, hostModel: String): String {
            val value = raw.trim()
            if (isPlaceholder(value)) {
                return ""
            }
            if (looksLikeHardwareSku(value)) {
                return ""
            }
            // An empty model disables this check. For example, model "ABC123" rejects the property
            // value "abc123".
            if (hostModel.isNotEmpty() && value.equals(hostModel, ignoreCase = true)) {
                return ""
            }
            return value
        }

        private fun isPlaceholder(value: String): Boolean {
            val normalized = value.trim().lowercase()
            return normalized.isEmpty() ||
                normalized == "unknown" ||
                normalized == "null" ||
                normalized == "undefined" ||
                normalized == "default"
        }

        /**
         * 识别常见硬件型号 / SKU 形态。
         */
        private fun looksLikeHardwareSku(value: String): Boolean {
            val normalized = value.trim()
            if (normalized.isEmpty()) {
                return false
            }
            // 字母短码 + 连字符 + 字母数字短码：MEIZU-16T
            if (normalized.matches(Regex("^[A-Z]{2,5}-[A-Z0-9]{2,10}$", RegexOption.IGNORE_CASE))) {
                return true
            }
            // 字母短码 + 两位数字尾（无分隔）：OPPOR11、VIVOX21
            if (normalized.matches(Regex("^[A-Z]{3,8}\\d{2}$", RegexOption.IGNORE_CASE))) {
                return true
            }
            // 六到八位数字 + 单个字母后缀（无分隔 SKU）
            if (normalized.matches(Regex("^\\d{6,8}[A-Z]$", RegexOption.IGNORE_CASE))) {
                return true
            }
            // 以 2 开头的五位数字 + 至少两位字母数字编码
            if (normalized.matches(Regex("^2\\d{4}[A-Z0-9]{2,}$", RegexOption.IGNORE_CASE))) {
                return true
            }
            return false
        }
    }
}
