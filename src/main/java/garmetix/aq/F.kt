package garmetix.aq

import android.graphics.Typeface

/**
 * An object that stores references to the variations of the custom fonts used in the app.
 */
object F {
	/**
	 * Each font must be assigned before first use; reading an unassigned one throws.
	 */
	lateinit var s: Typeface
	lateinit var sy: Typeface
	lateinit var ar: Typeface
	lateinit var r: Typeface
	lateinit var rr: Typeface
	lateinit var i: Typeface
	lateinit var f: Typeface
	lateinit var m: Typeface
	lateinit var mi: Typeface
	lateinit var fi: Typeface
	lateinit var b: Typeface
	lateinit var ms: Typeface
}
