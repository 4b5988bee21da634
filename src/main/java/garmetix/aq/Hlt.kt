/*
 * Holds the help texts and their layout factors: hsyn explains the search-query syntax, hlst()
 * builds the guide lines for the result list, and hls() assembles the support message that is
 * handed to Dlm. Each help string opens with a short letter code and a space, followed by the
 * text, and the maps pdm and plm hold factors for those letters. The texts carry inline markers
 * such as [[ ]], { }, [{/}], <br>, <.>, <> and //, which are kept verbatim here. The result of
 * hlst() is kept in the top-level var hlst, which Hls.ini passes to Ts.
 */
package garmetix.aq

/**
 * Built once when the top-level values are initialized and never changed afterwards. The entries
 * run from the general matching rules, through the operators / , OR, +, ++, -, # and @, to the
 * order of operations and the note on the underlying text search. Multi-line entries are raw
 * strings passed through trimIndent, which keeps their inner line breaks as part of the text. The
 * one entry written as an ordinary string with \n escapes gets the same treatment, and its
 * trailing blank line is dropped.
 */
val hsyn = listOf(
  """xxX App Finder evaluates search queries according to the following rules.""",
  """xbxL By default, app name, package name, developer name, tags (including category), summary, description, and the [[What's new]] notice are searched.""",
  """xbsL The search is case-insensitive, and different forms of a word are equated.""",
  """xxsl The following examples show for common cases what App Finder considers as forms of the same word:""",
  """xxsM {file} = {files} = {file’s}""".trimIndent(),
  """xxsM {quick} = {quickly}, but {quick} ≠ {quicker} ≠ {quickest}""".trimIndent(),
  """xxsM {edit} = {edits} = {edited} = {editing}, but {edit}  ≠ {editor}""".trimIndent(),
  """xxsl If you are unsure whether certain word forms are equated, 
      you need to experiment.""".trimIndent(),
  """xxxl In the following, we will say that [[a word must occur]] to mean that 
         some form of the word must occur.""".trimIndent(),
  """xbxL If the query consists only of normal words separated by spaces, then 
         exactly those apps are returned where all the words occur.""".trimIndent(),
  """xbsL Words inside quotes are required to appear in sequence. We'll call this [[phrases]].""",
  """xxxM Other than with Google, different word forms are allowed. 
      Quotes around a single word have no effect currently.""".trimIndent(),
  """xbsL If words or phrases are separated by [{/}], only one of them 
      is required to occur.""".trimIndent(),
  """xxsM No spaces are required around [{/}].""".trimIndent(),
  """xxxM [{/}] can also be used inside quotes.<br>
      For example, {"file manager[/]explorer"} means that [[file]] must occur followed 
      by [[manager]] or [[explorer]].""".trimIndent(),
  """xbsL The usual {OR} is also supported.""",
  ("xxxM Contrary to [{/}], it is evaluated after the spaces.<br>\n      For example, {file manager OR explorer} means that both the words [[file]] and \n      [[manager]],\u200a or the word [[explorer]] must appear.\n      ").trimIndent(),
  """xbxL {+} in front of a word or phrase requires it to occur in title, summary or tags.""",
  """xbxL {++} in front of a word or phrase requires it to occur in the title.""",
  """xbsL {[-]} in front of a word or phrase requires it to not occur.""",
  """xxxM {+} / {++} and {[-]} can be combined to exclude words only from 
         title, summary and tags / title.""".trimIndent(),
  """xbsL {#} searches for app name by its beginning.//{@} searches for developer name by its beginning.""",
  """xxsl For example, {#whats} or {@skyi}.""".trimIndent(),
  """xxsM If the terms include spaces, these must be replaced by {+}, or parentheses must be used.//For example, {#app+fi} or {#(app fi)}.""",
  """xxxM Quotes can be used to require full match instead of prefix-match, 
         for example {@"skype"}.""".trimIndent(),
  """xbbL The order of operations is {#}, {@}, [{/}], {+}, [{-}], the spaces, {OR}. Parentheses can be used to change the order.""",
  """xxx App Finder's search is based on 
      <a href='https:/ /www.postgresql.org/docs/14/textsearch.html'>PostgreSQL's text search</a>. 
      The <a href='https:/ /www.postgresql.org/docs/14/textsearch-dictionaries.html#TEXTSEARCH-SNOWBALL-DICTIONARY'>Snowball dictionary</a> 
      without stop words is used to equate word forms.""".trimIndent())

/**
 * Filled once at load from hlst(), so the text reflects nop as it was at that moment. For a
 * changed nop to appear, hlst() must be assigned here again, because the in-app purchase line
 * switches between "bottom right" and "in parentheses". Hls.ini reads this var each time it
 * rebuilds T.
 */
var hlst = hlst()

// Factors for the letter codes at the start of the help lines
val pdm = mapOf('s' to 0.35f, 'x' to 0.9f, 'X' to 1.1f, 'b' to 1.0f)
/**
 * The two maps use disjoint letters: s, x, X and b in pdm, and l, L and M in plm. A letter looked
 * up in the wrong map therefore gives null. For example, the code xbsL takes x, b and s from pdm,
 * and L from plm.
 */
val plm = mapOf('l' to 1.1f, 'L' to 1.1f, 'M' to 2.1f)

/**
 * Returns a new list on each call, built as mutable but typed as List<String>. Only the in-app
 * purchase line is decided at call time, through the nop template; every other line is literal. In
 * this list, each code that starts with s ends in a lowercase l and continues the topic of the
 * line before it. Each code that starts with x ends in an uppercase L. For example, the sxxl
 * star-size note follows "The stars represent the rating distribution."
 */
fun hlst(): List<String> {
  if (clrs.containsKey(U.c)) U.rw
  return mutableListOf(
    """xbsL The number left of the stars is the average user rating as calculated 
         by Google Play.""".trimIndent(),
    "sxxl (Local or global, according to the [[User Rating Options]].).",
    """xbsL The stars represent the rating distribution.""".trimIndent(),
    """sxxl The size of the stars is proportional to the number of 
         5-, 4-, 3-, 2-, and 1-star ratings (from green to red).<.>
         Between different apps, the star-size is correlated with the total number of 
         ratings at a logarithmic scale.""".trimIndent(),
    """xxsL You can tap the rating to see a list of all global and 
            local ratings and rating distributions.""".trimIndent(),
    """sxxl If an app is available in a country, 
            but there is no local rating, this is indicated by a question mark. 
            The countries are sorted by the number of apps for which local ratings are 
            available.""".trimIndent(),
    """xxxL The numbers of ratings and downloads refer to the whole world, 
         as on Google Play.""".trimIndent(),
    """xbsL As an indication for the current popularity, the recent
         number of downloads per month can be shown.""".trimIndent(),
    """sxsl The increase of this number vs. the maximum of downloads per
                month for the previous 3 months is also shown, if there is one.""".trimIndent(),
    """sxxl These values are approximate, see the user guide for more info.""".trimIndent(),
    """xxxL Paid apps without an indication do not contain ads.""".trimIndent(),
    """xbxL For apps with in-app purchases, the price range is shown 
         ${if (nop) "bottom right" else "in parentheses"}.""".trimIndent(),
    """xbsL Tap the icon of an app to view it in the Play Store, 
         tap somewhere else to see the details in App Finder.""".trimIndent(),
    """sxxl You can swipe the details-view left / right 
         to view the next / previous app.""".trimIndent(),
    """xbsL To change the size of the screenshots, use two fingers anywhere 
         on the result list as if you would zoom a photo.""".trimIndent(),
    """sxxl To hide or show the screenshots, tap the picture-icon above the list.""",
    """xbxL For more or less data, to change the text size, and other options,
         tap the cog-icon above the list.""".trimIndent(),
    """xbsL A [+] after the result count indicates that only the app summaries 
         have been searched, not the full descriptions.""",
    """sxsl This is to show you the most relevant apps 
         in the case of searches with very many results.""".trimIndent(),
    """sx0l You can double-tap the result count above the result list to repeat 
            the search without limitation.""".trimIndent()
  )
}

/**
 * Builds the Supporting App Finder message as an ordered list of Th items and passes it to Dlm.
 * Styling is set entirely through named arguments. The heading uses s 1.05, F.f and colors.h with
 * pb 0.6. The body texts use s 0.89, and the closing thanks uses s 1.0680001 with F.i.
 */
fun hls(A: AC) {
  // Items appear in this order. Texts that open with a newline lose that blank first line and
  // their shared indentation through trimIndent. Items with pt 1.25 begin the main paragraphs,
  // while 0.2 and 0.4 are used for the goal sentence and the bullet list, which sit directly under
  // a shorter line.
  val list = mutableListOf(
    Th(A, t = "Supporting App Finder", s = 1.05f, f = F.f, c = colors.h, pb = 0.6f),
    Th(A, t = """[The goal of App Finder is to make Android apps and games optimally 
            discoverable,] so that you can quickly find the best apps for any purpose, 
            or the games that you’ll like most.""".trimIndent(), s = 0.89f, pt = 0.2f, pb = 0f),
    Th(A, t = """
            [With comprehensive and innovative functionality,] including special search 
            operators, 10+ filters, a highly informative result list with scalable 
            screenshots, and data for about 3,500,000 
            apps in 200+ countries/regions, App Finder is already the most advanced 
            search engine for Android apps.<>
            [And we’re working hard to improve it much further,]//by supporting 
            other languages, indexing alternative app stores, 
            providing a web interface, and more.""".trimIndent(), s = 0.89f, pt = 1.25f, pb = 0f),
    Th(A, t = """
            [We want all high-quality apps to be equally discoverable,] independent of 
            the advertising budget of the developers. We do not get paid by developers 
            to show their apps at the beginning of the result list.<>
            [Further, we want you to be able to concentrate on finding what you’re 
            looking for,] not watching ads. App Finder is free of advertising.<>
            [Finally, we want to make App Finder available to everyone.] All essential 
            functionality is free.""".trimIndent(), s = 0.89f, pt = 1.25f, pb = 0f),
    Th(A, t = """
            [However, the operation is quite expensive], and future improvements will 
            require even more resources.<>
            Obviously, the creation required time and effort, and so will 
            the further development.""".trimIndent(), s = 0.89f, pt = 1.25f, pb = 0f),
    Th(A, t = "[You may support App Finder by]", s = 0.89f, pt = 1.25f),
    Th(A, t = """• reviewing it on Google Play,<.>
            • spreading the word on social media,<.>
            • purchasing a Plus license.
         """.trimIndent(), s = 0.89f, pt = 0.4f),
    Th(A, t = "[Thank you!]", s = 1.0680001f, f = F.i, pt = 1.2f)
  )
  // The dialog is scaled(25.5f) wide, its only button label is OK, and mustRead is set.
  Dlm(A, list, "", "OK", scaled(25.5f))
}
