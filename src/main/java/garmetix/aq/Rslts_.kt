package garmetix.aq

// five 12-bit values packed into one Long
fun unpack(p: Long): Array<Float> {
	// Value i is bits 12i to 12i+11, so p=4097 gives [1,1,0,0,0].
	val r = Array(5) { 0f }; for (i in 0 until 5) r[i]=(((p shr (i*12)) % 4096)).toFloat(); return r
}
