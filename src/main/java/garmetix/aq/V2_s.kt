package garmetix.aq

// true if the ratio wp1 / scale lies on different sides of one of the thresholds for f and for the current scale
fun hist(f: Float) =
	if (u.ex == 1) (wp1 / f > wmt && wp1 / scale <= wmt || wp1 / f <= wmt && wp1 / scale > wmt) || (wp1 / f > wms && wp1 / scale <= wms || wp1 / f <= wms && wp1 / scale > wms)
	else u.ex == 2 && (wp1 / f > wme && wp1 / scale <= wme || wp1 / f <= wme && wp1 / scale > wme)
