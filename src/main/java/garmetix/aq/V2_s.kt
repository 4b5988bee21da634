package garmetix.aq

// true if the ratio wp1 / scale lies on different sides of one of the thresholds for f and for the current scale
fun hist(f: Float) =
	if (u.ex == 1) (wp1 / f > wmt && wp1 / s <= wmt || wp1 / f <= wmt && wp1 / s > wmt) || (wp1 / f > wms && wp1 / s <= wms || wp1 / f <= wms && wp1 / s > wms)
	else u.ex == 2 && (wp1 / f > wme && wp1 / s <= wme || wp1 / f <= wme && wp1 / s > wme)
