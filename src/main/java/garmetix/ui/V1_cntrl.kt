package garmetix.ui

lateinit var qc: Qc

fun qcin(): Boolean
{
	return ::qc.isInitialized
}
