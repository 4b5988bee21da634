/*
 * Holds default filter texts and flags, and sfvb, which summarises how many filters are on. It
 * counts true values across u.sfca, u.sfqa and every u.sfta entry, and adds an inversion tag when
 * u.sfqi or any u.sfti is set.
 */
package garmetix.aq

val sfq0 = "downloads > days_since_release / 3 \n" +
				"OR downloads_last_30days > 10 \n" +
				"OR rating_world > 3.5 \n" +
				"OR rating_my_country > 3.5 \n" +
				"OR days_since_release < 30\n" +
				"OR coming_soon"

val sfqd = "Exclude apps with very few users and //low\u2006/\u2006no rating"
val wwsf = 25.2f

/**
 * sftd0, sft0 and sfta0 each hold one entry: a description, a query text and a false flag.
 */
val sftd0 = listOf(
	"Exclude wallpapers, icon packs, themes, ringtones & watch faces"
)

val sft0 = listOf(
	"(-++wallpaper/\"icon pack\"/theme/ringtone\n" +
	" /\"watch face\"/watchface OR ++launcher)\n" +
	"(-+wallpaper/ringtone/\"watch face\"/watchface \n" +
	" -(+watch \"watch face\"/watchface) \n" +
	" -(+icon \"icon pack\") OR +launcher) \n" +
	"OR +editor/maker/creator"
)

val sfta0 = listOf(
	false
)

// summary

fun sfvb(): String
{
	val active = listOf(u.sfca, u.sfqa) + u.sfta
	val inverted = listOf(u.sfqi) + u.sfti
	val activeCount = active.count { it }
	// Checked apart from the active flags, so the inv tag shows even when the inverted filter
	// itself is off.
	val invertedPresent = inverted.any { it }

	return when
	{
		// Zero active gives plain text; e.g. two active gives "2 active" wrapped in colors.clh and
		// cle.
		activeCount < 1 -> "None active"
		!invertedPresent -> colors.clh + activeCount + " active" + cle
		else -> colors.clh + activeCount + " active" + cle + " \u202f ${colors.clr}inv$cle"
	}
}
