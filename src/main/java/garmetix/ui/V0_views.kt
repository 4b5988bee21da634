package garmetix.ui

var cnw = false
var imsg = false
