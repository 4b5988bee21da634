package garmetix.ui

val h3p = "h3p"
