/*
 * Holds process-wide state as top-level properties, and the JvmName annotation makes Java see them
 * as static members of ACKt. Reading an unassigned lateinit property throws, so prfi() and sti()
 * report whether prf and st have been assigned.
 */
@file:JvmName("ACKt")

package garmetix.aq

import android.content.ClipboardManager
import android.content.SharedPreferences
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowMetrics

import org.chromium.net.CronetEngine

// ── Displays ──
lateinit var dim: DisplayMetrics
/**
 * Nullable rather than lateinit, so a read before assignment gives null instead of throwing.
 */
var wim: WindowMetrics? = null

// ── Shared infrastructure ──
lateinit var clip: ClipboardManager
lateinit var prf: SharedPreferences
lateinit var st: St
fun prfi() = ::prf.isInitialized
fun sti() = ::st.isInitialized

var ce: CronetEngine? = null
var ret = 0L
var csr: Boolean = false

var riv = false
var rqs = true
var rqy = false

// ── Data ──
var gpsa = 0
var gpsr = false
var rid = 0
var rsrl = true
var rst = false
var qid = 0
var rsu = false
var cv = 0
var vn = 3
/**
 * A val, so score stays false.
 */
val score = false
var ac: AC? = null
/**
 * Captured once, when this file's globals are first initialised.
 */
var sdk = Build.VERSION.SDK_INT
