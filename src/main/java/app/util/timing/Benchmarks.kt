package app.util.timing

/** Runs [code] and returns the elapsed time in milliseconds. */
fun measureMillis(code: () -> Unit): Double {
    // nanoTime is monotonic, so clock adjustments can't skew the interval.
    val t0 = System.nanoTime()
    code.invoke()
    // Dividing by 1e6 keeps fractions: 1_500_000 ns gives 1.5 ms.
    return ((System.nanoTime() - t0) / 1e6)
}

/** Runs [code] and returns its result paired with the elapsed time in milliseconds. */
fun <T> measureWithResult(code: () -> T): Pair<T, Double> {
    val t0 = System.nanoTime()
    val result: T = code.invoke()
    val ms = ((System.nanoTime() - t0) / 1e6)
    return result to ms
}
