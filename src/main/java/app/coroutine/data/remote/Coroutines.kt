package app.coroutine.data.remote

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** Runs [block] on the IO dispatcher and returns its result. */
suspend fun <T> withContext(block: suspend CoroutineScope.() -> T): T =
    kotlinx.coroutines.withContext(Dispatchers.IO, block)
