/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): the UTS types and helpers that the
 * plug-ins call, and UTSAndroid, through which the host hands them its activity. A host sets
 * UTSAndroid.pageActivity and implements UTSCallback to receive what a plug-in calls back.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** Typed objects of the plug-ins; JSON.stringify writes their fields. */
open class UTSObject {
    override fun toString(): String = JSON.stringify(this)
}

/** A JavaScript object: keys in insertion order. Subclasses add typed fields. */
open class UTSJSONObject {
    val entries = LinkedHashMap<String, Any?>()

    open operator fun get(key: String): Any? = entries[key]

    open operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    fun getString(key: String, def: String): String = get(key) as? String ?: def

    fun getNumber(key: String, def: Number): Number = get(key) as? Number ?: def

    fun getBoolean(key: String, def: Boolean): Boolean = get(key) as? Boolean ?: def

    override fun toString(): String = JSON.stringify(this)
}

/** A JavaScript array. */
open class UTSArray<E> : ArrayList<E>() {
    var length: Number
        get() = size
        set(value) {
            while (size > value.toInt()) removeAt(size - 1)
        }

    operator fun get(index: Number): E = get(index.toInt())

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun slice(): UTSArray<E> = UTSArray<E>().also { it.addAll(this) }

    override fun toString(): String = JSON.stringify(this)
}

/** A JavaScript Map, built from [key, value] pairs. */
open class Map<K, V>(pairs: UTSArray<out UTSArray<*>>? = null) {
    private val map = LinkedHashMap<K, V>()

    init {
        @Suppress("UNCHECKED_CAST")
        pairs?.forEach { map[it[0] as K] = it[1] as V }
    }

    val size: Number get() = map.size

    fun get(key: K): V? = map[key]

    fun set(key: K, value: V): Map<K, V> {
        map[key] = value
        return this
    }

    fun delete(key: K): Boolean = map.remove(key) != null

    fun forEach(callback: (value: V, key: K) -> Unit) {
        ArrayList(map.entries).forEach { callback(it.value, it.key) }
    }
}

/** A function that a page passes to a plug-in; the host implements invoke. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
    /** The page's activity, which the host sets. */
    var pageActivity: Activity? = null

    fun getUniActivity(): Activity? = pageActivity

    private val activityResultCallbacks = ArrayList<(requestCode: Int, resultCode: Int, data: Intent?) -> Unit>()

    /** A plug-in registers for the results that come back to the page activity. */
    fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultCallbacks.add(callback)
    }

    /** The host hands each result its page activity receives (onActivityResult) to the plug-ins. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ArrayList(activityResultCallbacks).forEach { it(requestCode, resultCode, data) }
    }

    private const val PERMISSION_REQUEST_CODE = 0x7554

    private var permissionAnswer: (() -> Unit)? = null

    /**
     * Asks the system for the permissions through the page activity. success gets whether all were
     * granted and the granted ones; fail, when none was granted, the denied ones. The answer is
     * read from the permission state once the page's permission result comes back.
     */
    fun requestSystemPermission(
        context: Activity,
        requestPermission: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, deniedList: UTSArray<String>) -> Unit,
        showRationale: Boolean = false
    ) {
        val answer = {
            val granted = UTSArray<String>()
            val denied = UTSArray<String>()
            requestPermission.forEach {
                if (context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED) granted.push(it) else denied.push(it)
            }
            if (granted.isNotEmpty()) success(denied.isEmpty(), granted) else fail(false, denied)
        }
        if (requestPermission.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            answer()
            return
        }
        permissionAnswer = answer
        context.requestPermissions(requestPermission.toTypedArray(), PERMISSION_REQUEST_CODE)
    }

    /** The host hands the page activity's onRequestPermissionsResult here. */
    fun dispatchRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != PERMISSION_REQUEST_CODE) return
        val answer = permissionAnswer ?: return
        permissionAnswer = null
        answer()
    }
}

object console {
    fun log(vararg args: Any?) = println("[console] " + args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println("[console.error] " + args.joinToString(" "))
}

object JSON {
    fun parse(text: String): Any? = fromJson(JSONObject("{\"v\":$text}").get("v"))

    /** The parsed value when it is a T, else null. */
    @JvmName("parseAs")
    inline fun <reified T> parse(text: String): T? = parse(text) as? T

    fun stringify(value: Any?): String = toJson(value).let { if (it is String) JSONObject.quote(it) else it.toString() }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> UTSJSONObject().also { o -> value.keys().forEach { o[it] = fromJson(value.get(it)) } }
        is JSONArray -> UTSArray<Any?>().also { a -> for (i in 0 until value.length()) a.add(fromJson(value.get(i))) }
        JSONObject.NULL -> null
        else -> value
    }

    private fun toJson(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean -> value
        is UTSJSONObject -> JSONObject().also { o ->
            fields(value).forEach { o.put(it.first, toJson(it.second)) }
            value.entries.forEach { o.put(it.key, toJson(it.value)) }
        }
        is Collection<*> -> JSONArray().also { a -> value.forEach { a.put(toJson(it)) } }
        is kotlin.collections.Map<*, *> -> JSONObject().also { o -> value.forEach { o.put(it.key.toString(), toJson(it.value)) } }
        is UTSObject -> JSONObject().also { o -> fields(value).forEach { o.put(it.first, toJson(it.second)) } }
        else -> value.toString()
    }

    /** The typed fields of a plug-in object, for its JSON form. */
    private fun fields(value: Any): List<Pair<String, Any?>> {
        val out = ArrayList<Pair<String, Any?>>()
        var type: Class<*>? = value.javaClass
        while (type != null && type != UTSObject::class.java && type != UTSJSONObject::class.java && type != Any::class.java) {
            type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && !it.name.contains('$') }
                .forEach { it.isAccessible = true; if (it.get(value) != null) out.add(it.name to it.get(value)) }
            type = type.superclass
        }
        return out
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().also { it.addAll(items) }

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().also { o -> pairs.forEach { o[it.first] = it.second } }

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** JavaScript's String.replace with a string pattern: the first occurrence only. */
fun String.replace(searchValue: String, replaceValue: String): String {
    val index = indexOf(searchValue)
    return if (index < 0) this else substring(0, index) + replaceValue + substring(index + searchValue.length)
}

fun numberEquals(a: Number?, b: Number?): Boolean = a != null && b != null && a.toDouble() == b.toDouble()

fun Any.toString(radix: Number): String =
    if (this is Number && toDouble() == Math.floor(toDouble())) toLong().toString(radix.toInt()) else toString()
