/*
 * Holds the shared qc and lets callers check it was assigned.
 */
package garmetix.aq

lateinit var qc: Qc

fun qcin(): Boolean
{
	// Reading qc unassigned throws, so check this first.
	return ::qc.isInitialized
}
