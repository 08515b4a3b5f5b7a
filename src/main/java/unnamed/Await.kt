package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在IO线程中执行[block]并返回其结果 */
suspend fun <T> await(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)
