package garmetix.ui

/**
 * Modal text listing how often data is refreshed; the dialog is S(24.5f) wide and its only
 * labelled button is Close.
 */
fun frqi(A: AC) {
	// Bracketed spans are handed to Th as they stand; the body lines share scale 0.92 and align =
	// 1.
	Dlm(A, mutableListOf(
		Th(A,
			text = "Data update frequencies",
			scale = 1.1f,
			textFormat = F.f,
			textColor = c.h,
			marginBottom = 0.6f,
		),
		Th(A, text = "The [country-independent data] (e.g. descriptions, images, # of downloads, global star ratings), is updated [every day] for [all apps].", scale = 0.92f, marginBottom = 0.4f, align = 1),
		Th(A, text = "For the countries with [big stars] (the US, Canada, the UK, India, and Germany), the local data (availability, prices, age ratings, star ratings) is also updated [every day] for [all apps].", scale = 0.92f, marginBottom = 0.4f, align = 1),
		Th(A, text = "For the countries with [small stars], the local data for the [~600,000] apps that have at least [100 ratings], at least [200 recent downloads per month], or were [released within the last month], are updated every week. The data for the other apps is updated at least every 2 months.", scale = 0.92f, marginBottom = 0.4f, align = 1),
		Th(A, text = "For all other countries, the local data for the [~120,000] apps that have at least [10,000 ratings], at least [10,000 current downloads per month], or were [released within the last month], are updated every week. The data for the other apps is also updated at least every 2 months.", scale = 0.92f, marginBottom = 0.4f, align = 1),
	), "", "Close", S(24.5f), nbSpace = true)
}
