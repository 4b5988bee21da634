/*
 * Stores release-note texts keyed by integer and builds the lists and dialogs that show them,
 * along with a contribution message that links to three detail dialogs. rln maps each key to a
 * list whose first item is a version label and whose other items are note paragraphs. upn reads
 * only the entries above u.ver, up to 168. upnn reads every entry from 169 down to 44, newest
 * first. Both return a MutableList<Th> for a caller to show and leave rln unchanged. paym builds
 * its own list, attaches tap handlers by list position, and hands the list to Dlm; those handlers
 * open dlf, dlc or dlr, each of which passes a fixed, trimIndent-processed body to Dlg.
 */
package garmetix.aq

val upnw = 25.0f
/**
 * Each value must keep the version label at index 0, because upn and upnn print it[0] as a heading
 * and every later item as its own paragraph, so a list holding only the label yields a heading
 * with no text. Keys are only matched through range loops, so a new entry needs a key inside those
 * bounds (upn stops at 168, upnn at 169), or it never appears. Markers such as <>, <.> and [..]
 * stay in the strings as written.
 */
val rln = mutableMapOf<Int, List<String>>(154 to listOf("1.5.0",
    ("[The development of App Finder is now being continued!]<>\n" +
        "        Over the past few months, important fixes and improvements on the servers have been \n" +
        "        implemented, and this app update includes some first new features.<>\n" +
        "        There will now again be regular updates, bringing many smaller and some major new \n" +
        "        features soon.< >\n" +
        "\n" +
        "        [Fixes and improvements on the servers:]<>\n" +
        "        ★ Problems with the daily data updates have been fixed, and the local data for Australia \n" +
        "        is now also updated daily. Problems with the weekly and monthly updates are currently \n" +
        "        being fixed.<>\n" +
        "        ★ Some problems with the discovery of newly released apps have been fixed, but app \n" +
        "        discovery is currently not comprehensive. This will be fixed soon.<>\n" +
        "        ★ The precision of the app sizes shown in App Finder has been improved significantly. \n" +
        "        For most apps, they are quite exact now. See the user guide for details.<>\n" +
        "        ★ The target API info was not correctly updated for some time, which resulted in the \n" +
        "        “Play Store installable” filter not working correctly. This is now fixed.< >\n" +
        "        \n" +
        "        [New features and improvement in this app update:]<>\n" +
        "        ★ There are now “special filters”, which can be activated and customized via a dedicated \n" +
        "        window.<.>\n" +
        "        The “Play Store installable” and “default exclusions” filters have been moved to this \n" +
        "        window, renamed, improved, and can now be customized. \n" +
        "        Detailed explanations are shown in the customization windows.<.>\n" +
        "        \n" +
        "        Additionally, \"text filters\" can be created, which work by removing apps where certain text \n" +
        "        appears (or does not appear) in a certain way. They can be very useful to exclude unwanted \n" +
        "        results, e.g. if you check new apps or apps on sale regularly.<.>\n" +
        "        One such text filter, to exclude wallpapers, icon packs, watch faces etc., is included. \n" +
        "        Detailed explanation is available in the filter windows.<>\n" +
        "        ★ For apps where the release date is not shown in Google Play (~1% of apps), \n" +
        "        the date when we added the app to our database, or the first update date recorded by us, \n" +
        "        is now instead shown in App Finder.<.>\n" +
        "        In these cases, a < sign is shown before the date, or a ≤ sign in cases where we know that \n" +
        "        the shown date is probably not much later than the actual release date.<.>\n" +
        "        In cases where the release date is not known for your selected country but for other \n" +
        "        countries, the first known release date is shown, and this is indicated by a ~ sign.<.>\n" +
        "        This change makes it now possible to comprehensively check for newly released apps.<>\n" +
        "        ★ The search box now supports multi-line text so that longer queries can be edited \n" +
        "        properly.<>\n" +
        "        ★ The “Required Android” and “Target API” filters have been removed because the \n" +
        "        functionality is now partly covered by the compatibility filter. Regarding other purposes, \n" +
        "        we will soon add an universal “SQL filter” that can be used instead, and for a multitude \n" +
        "        of other things.").trimIndent()),
    168 to listOf("1.5.1",
        ("[Changes to the paid plans:]<.>\n" +
            "        ★ Several of the features of the Explorer and Advance plans \n" +
            "        (which have been free temporarily) are now permanently free.<.>\n" +
            "        ★ Other features that have been free now require the Advance plan.<.>\n" +
            "        ★ The Explorer plan is discontinued. Existing Explorer plans are converted to Advance.<.>\n" +
            "        ★ Some features that previously required the Ultimate plan are now free or require only \n" +
            "        the Advance plan.<.>\n" +
            "        ★ All plans are now available for 1 month, 1 year, and lifetime<.>\n" +
            "        ★ Some prices have changed a little.<.>\n" +
            "        ★ The price adjustments for low-income countries \n" +
            "        have been carefully recalculated and improved for fairness.< >\n" +
            "\n" +
            "        [New data update frequencies:]<.>\n" +
            "        ★ Country-independent data and local data for the US continue to be updated daily for \n" +
            "        all apps.<.>\n" +
            "        Country-specific data (country-average user ratings, prices, age ratings, availability) \n" +
            "        for ALL other countries is now updated WEEKLY for ALL apps.< >\n" +
            "\n" +
            "        [New features and improvements:]<.>\n" +
            "        ★ It is now possible to include apps that are available only in other countries. That is, \n" +
            "        you can now search all apps that are available on Google Play anywhere in the world. \n" +
            "        This can be enabled in the search-country selector.<.>\n" +
            "        For apps not available in your selected search-country, there is a note in the result list. \n" +
            "        Clicking the note will show a complete list for the availability.<.>\n" +
            "        This feature requires the Advance plan or higher.<>\n" +
            "\n" +
            "        ★ There is now a filter available for the country of the app developer.<.>\n" +
            "        This country is inferred from the developer address given on Google Play. \n" +
            "        Alternatively, you can filter by the country inferred from the developer phone number \n" +
            "        (which is sometimes different and sometimes missing), \n" +
            "        or by the country inferred from any of the two.<.>\n" +
            "        The total number of apps from developers from each country is shown in the filter.<.>\n" +
            "        The developer country can also be shown in the result list. \n" +
            "        For apps where address / phone country are different, both are shown in this order.<.>\n" +
            "        These features require the Ultimate or Pro plan.<>\n" +
            "        \n" +
            "        ★ A search is now done also with an empty query and no filters, which e.g. allows you \n" +
            "        to see the total number of apps currently available in your selected country on Google Play \n" +
            "        (or anywhere in the world if that option is selected).<.>\n" +
            "        Note that we cannot search Google Play completely comprehensively right now, \n" +
            "        and some apps with few users are missing.<>\n" +
            "        \n" +
            "        ★ In the result list, there is now a separate option to show or hide game tags. \n" +
            "        By default, game tags are now hidden for clarity.<>\n" +
            "        \n" +
            "        ★ Incompatible apps / apps not installable from Play Store are now marked in the result list \n" +
            "        (if they are not excluded via the special filter).<>\n" +
            "        \n" +
            "        ★ Further small improvements and fixes of the result list and result list settings.\n" +
            "        ").trimIndent()))

// Release notes for all versions newer than the one the user last ran
fun upn(ac: AC): MutableList<Th> {
    // size counts the keys from u.ver + 1 through 168 that exist in rln, and it picks the layout
    // below. Example: u.ver = 160 checks 161..168, finds only 168, and gives size = 1. u.ver = 150
    // finds 154 and 168 and gives size = 2. If u.ver is 168 or more, the range is empty and size
    // stays 0.
    var size = 0; for (ii in u.ver + 1..168) if (ii in rln) size++
    val title = (if (size > 1) "" else "Version ${rln[168]!![0]} ") + "Release Notes"
    // The title line opens the list. Its bottom padding is 0.1 instead of 0.6 when per-version
    // headings follow, so the first heading sits close to it.
    return mutableListOf(Th(ac, t = title, s = 1.05f, f = F.f, c = colors.h,
        pb = if (size > 1) 0.1f else 0.6f)).apply {
        // Entries are added in ascending key order, oldest pending release first, and absent keys
        // are skipped by the safe call. Inside let, it is the entry list, while in each also block
        // it is the new Th being appended to the list that apply is building.
        for (ii in u.ver + 1..168) rln[ii]?.let {
            // Per-version headings appear only when size > 1, because the single-entry case
            // already names the version in the title.
            if (size > 1) Th(ac, t = "Version ${it[0]}", s = s2, f = F.m, pt = 0.5f,
                pb = 0.4f).also { add(it) }
            // Items from index 1 onward are paragraphs; index 0 serves only as the label.
            for (jj in 1..<it.size) Th(ac, t = it[jj], s = s2, pb = 0.55f,
                bl = 0).also { add(it) }
        }
        // This hint is always appended, even when size is 0, so the returned list is never empty.
        // Its top padding grows from 0.4 to 0.7 after several entries.
        Th(ac, t = "You can find the release notes later via Help > About.", s = s2,
            f = F.i, pt = if (size > 1) 0.7f else 0.4f, pb = 0.5f).also { add(it) }
    }
}

/**
 * Builds the full history regardless of u.ver. Every key from 169 down to 44 that exists in rln is
 * listed, newest first, so with the keys shown here 168 appears before 154. Unlike upn, every
 * entry gets its own heading even if only one exists, no closing hint is added, and keys outside
 * 44..169 never appear.
 */
fun upnn(ac: AC): MutableList<Th> {
    return mutableListOf(Th(ac, t = "Release Notes", s = 1.2f, f = F.f, c = colors.h,
        pb = 0.1f)).apply {
        for (ii in 169 downTo 44) rln[ii]?.let {
            Th(ac, t = "Version ${it[0]}", s = 1.0f, f = F.m, c = colors.h,
                pt = 0.5f, pb = 0.4f).also { add(it) }
            // Paragraphs here use 0.4 bottom padding, against 0.55 in upn.
            for (jj in 1..<it.size) Th(ac, t = it[jj], s = s2,
                pb = 0.4f, bl = 0).also { add(it) }
        }
    }
}

/**
 * Builds the contribution message as one Th per visual line and shows it with Dlm; nothing is
 * returned.
 */
fun paym(ac: AC) {
    // Order matters here: the handlers below reach lines by index (3, 6 and 8), so inserting,
    // removing or reordering entries shifts those indices and attaches the handlers to the wrong
    // text.
    val ths = mutableListOf(
        Th(ac, t = "Thanks for using App Finder!", s = 1.1f, f = F.f, c = colors.h,
            pb = 0.6f),
        Th(ac, t = "We believe that reliable comprehensive app search//should be " +
            "available to everyone, without distractions.", s = 0.92f, pb = 0.4f),
        Th(ac, t = "Therefore, we continue to offer <b>${colors.clg}all core " +
            "functionality$cle</b>", s = 0.92f),
        Th(ac, t = "<b>${colors.clg}for free$cle</b> and <b>" +
            "${colors.clg}without ads$cle</b> (incl. <u>${colors.cll}" +
            "14 essential features$cle</u>", s = 0.92f),
        Th(ac, t = "missing from the Play Store search)", s = 0.92f, pb = 0.4f),
        Th(ac, t = "<b>However, if App Finder is useful to you, we kindly ask//for a " +
            "contribution by purchasing a paid plan (from $1).</b>", s = 0.92f, f = F.i,
            pb = 0.4f),
        Th(ac, t = "Note that the operation is <u>${colors.cll}" +
            "quite expensive$cle</u>, and that", s = 0.92f),
        Th(ac, t = "only a small part of the cost is covered by users'//purchases" +
            " currently. Your purchase would also", s = 0.92f),
        Th(ac, t = "contribute to the <u>${colors.cll}further development" +
            "$cle</u>.", s = 0.92f, pb = 0.9f),
        Th(ac, t = "Thank you!", s = 0.92f, f = F.m, c = colors.g, pb = 0.2f),
        Th(ac, t = "Jordan M.", s = 0.92f, f = F.fi),
        Th(ac, t = "Founder and CEO of Example Apps Inc.", s = 0.92f, pb = 0.4f))
    // Taps on the underlined phrases open the matching detail dialogs
    ths[3].oc = { x, _ -> if (x > scale * 11.5f) dlf(ac) }
    // Each handler compares its first argument x against multiples of scale and ignores the
    // second, so the tappable span grows with the same factor. Index 3 accepts any x beyond 11.5 ×
    // scale: with scale = 2, x = 24 opens dlf and x = 22 does nothing. Index 6 needs x strictly
    // between 10.5 and 17.5 × scale to open dlc.
    ths[6].oc = { x, _ -> if (x > scale * 10.5f && x < scale * 17.5f)
        dlc(ac) }
    // Index 8 opens dlr only for x strictly between 6.5 and 15.8 × scale; for example, with scale
    // = 2 that means x between 13 and 31.6.
    ths[8].oc = { x, _ -> if (x > scale * 6.5f && x < scale * 15.8f) dlr(ac) }
    // Dlm receives the finished list, two button labels and the same scaled(24.5f) value that dlf,
    // dlc and dlr pass to Dlg. The ex block calls qryP only when ac.qpr is true, and then always
    // constructs Pv with ac.
    Dlm(ac, ths, "Close", "Check paid plans", scaled(24.5f), back = false, 
        ex = {
            if (ac.qpr) qryP(ac)
            Pv(ac)
        })
}

/**
 * Reached from the ths[3] handler in paym. The body starts with a newline, so trimIndent drops
 * that blank first line and the blank last line and removes the shared ten-space indent. The star
 * bullets, narrow spaces, // and <.> tokens stay in the text given to Dlg.
 */
fun dlf(ac: AC) {
    Dlg(ac, "Free App Finder features missing from the Play Store", "", "Back",
        ("\n          \u2605\u2006\u2006Reliable keyword search, returning all and only apps//\n          "
            + "\u202f \u202f \u2006that match the query<.>\n          \u2605\u2006\u2006Display of the result count<.>\n          "
            + "\u2605\u2006\u2006Keyword highlighting in the results<.>\n          \u2605\u2006\u2006Possibility to require words in " +
            "title, summary or tags<.>\n          \u2605\u2006\u2006User rating filter with 0.1-star steps, and sort by//\n          "
            + "\u202f \u202f \u2006user rating<.>\n          \u2605\u2006\u2006Filter and sort option for number of ratings, and//\n          "
            + "\u202f \u202f \u2006display in the result list<.>\n          \u2605\u2006\u2006Filter for apps without ads, and display of " +
            "ads in//\n          "
            + "\u202f \u202f \u2006the result list<.>\n          \u2605\u2006\u2006Filters for free apps and apps without in-app//\n          "
            + "\u202f \u202f \u2006purchases, and display of \n          in-app p. in the result list<.>\n          "
            + "\u2605\u2006\u2006Easily accessible age rating filter, and display of age//\n          "
            + "\u202f \u202f \u2006rating in the result list<.>\n          \u2605\u2006\u2006Category filter<.>\n          "
            + "\u2605\u2006\u2006Update date in the result list<.>\n          \u2605\u2006\u2006Summaries in the result list<.>\n          "
            + "\u2605\u2006\u2006Always-visible screenshots in the result list <.>\n          \u2605\u2006\u2006Display of world-average user ratings for apps//\n          "
            + "\u202f \u202f \u2006without country-average ratings, and the option to//\n          "
            + "\u202f \u202f \u2006use world-average ratings for filter and sort\n          ").trimIndent(),
        1, scaled(24.5f), 0.87f, 1.02f, fh = F.m)
}

/**
 * Reached from the ths[6] handler in paym. The title is split over two literals in source only, so
 * Dlg receives one string. As in dlf, the leading newline lets trimIndent drop the first line and
 * strip the shared nine-space indent, while the <b>, <> and // tokens remain.
 */
fun dlc(ac: AC) {
    Dlg(ac, "App Finder's operating " +
        "costs", "", "Back", ("\n         As with any search engine, " +
        "comprehensiveness is//essential for the usefulness \n         and reliability of App Finder." +
        "<>\n         We have indexed <b>3,600,000+</b> apps, which is significantly//more than e.g." +
        " \n         AppBrain and AppAgg have.<>\n         Also, App Finder is the only advanced " +
        "app search engine//with local data \n         (prices, age ratings, and user ratings) for" +
        "//all <b>200+</b> \n         countries\u2006/\u2006regions supported by Google Play.//\n         " +
        "Soon, we will also support multiple languages.<>\n         However, since Google does not offer" +
        " an API for app data,//we need to \n         scrape the Google Play website regularly//(a " +
        "page for each app, for every \n         country with distinct data,//plus more to discover " +
        "new apps), and a large \n         amount of//data must be processed.<>\n         Further, a " +
        "high-performance database is needed for quick//and comprehensive \n         search.").trimIndent(),
        1, scaled(24.5f), 0.85f, 1.1f, fh = F.m)
}

/**
 * Reached from the ths[8] handler in paym. This call gets the same arguments after the body as
 * dlc, and the body is trimmed the same way, leaving the <b>, <.> and //// tokens for Dlg.
 */
fun dlr(ac: AC) {
    Dlg(ac, "App Finder Roadmap", "", "Back",
        ("\n         <b>Major planned features:</b><.>\n         \u2605\u2006\u2006" +
            "Support for many languages<.>\n         \u2605\u2006\u2006Indexing of alternative Android app stores<.>\n         \u2605\u2006\u2006" +
            "A web interface<.>\n         \u2605\u2006\u2006Indexing of iOS apps<.>\n         \u2605\u2006\u2006AI-based natural-language search////\n         " +
            "<b>Smaller planned features include:</b><.>\n         \u2605\u2006\u2006Possibility to save search results to custom lists<.>\n         \u2605\u2006\u2006" +
            "Search history and saved searches (queries & filters)<.>\n         \u2605\u2006\u2006Keyword search improvements, e.g. automatic//\n         " +
            "\u202f \u202f \u2006inclusion of synonyms and autocomplete<.>\n         \u2605\u2006\u2006Display of and filters for permissions and trackers//\n         " +
            "\u202f \u202f \u2006integrated in the apps.").trimIndent(),
        1, scaled(24.5f), 0.85f, 1.1f, fh = F.m)
}
