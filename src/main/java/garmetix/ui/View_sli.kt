package garmetix.ui

var drd = 0f
