package garmetix.ui

const val mar = 100
