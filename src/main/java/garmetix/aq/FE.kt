package garmetix.aq

/**
 * A data structure for the essential data fetched for each app.
 */
class FE(var u: String, var s: String, var thn: String, var fai: String,
				 	var d: String?, var m: Boolean?)
