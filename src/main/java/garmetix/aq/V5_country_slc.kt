/*
 * Shows a modal dialog through Dlm that explains how often the app's data is refreshed. The
 * dialog's content is a heading followed by four paragraphs, each built as a Th.
 */
package garmetix.aq

/**
 * Modal text listing how often data is refreshed; the dialog is scaled(24.5f) wide and its only
 * labelled button is Close.
 */
fun frqi(A: AC) {
	// The list order is the reading order. The first Th is the heading, set at s = 1.1f in F.f and
	// colors.h. The four paragraphs below it share s = 0.92f, pb = 0.4f and bl = 1, so they are
	// sized and spaced alike.
	Dlm(A, mutableListOf(
		Th(A,
			t = "Data update frequencies",
			s = 1.1f,
			f = F.f,
			c = colors.h,
			pb = 0.6f,
		),
		Th(A, t = "The [country-independent data] (e.g. descriptions, images, # of downloads, global star ratings), is updated [every day] for [all apps].", s = 0.92f, pb = 0.4f, bl = 1),
		Th(A, t = "For the countries with [big stars] (the US, Canada, the UK, India, and Germany), the local data (availability, prices, age ratings, star ratings) is also updated [every day] for [all apps].", s = 0.92f, pb = 0.4f, bl = 1),
		Th(A, t = "For the countries with [small stars], the local data for the [~600,000] apps that have at least [100 ratings], at least [200 recent downloads per month], or were [released within the last month], are updated every week. The data for the other apps is updated at least every 2 months.", s = 0.92f, pb = 0.4f, bl = 1),
		Th(A, t = "For all other countries, the local data for the [~120,000] apps that have at least [10,000 ratings], at least [10,000 current downloads per month], or were [released within the last month], are updated every week. The data for the other apps is also updated at least every 2 months.", s = 0.92f, pb = 0.4f, bl = 1),
	), "", "Close", scaled(24.5f), brk = true)
}
