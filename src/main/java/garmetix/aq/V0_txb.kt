package garmetix.aq

var snh = false
/**
 * sw0 converts it with scaled and passes it to lp when laying out sb.
 */
var tps = 0.6f
