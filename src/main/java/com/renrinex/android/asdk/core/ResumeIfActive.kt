/*
 * Wraps a cancellable continuation as a throwable handler: when invoked, it runs block with the
 * continuation on the IO dispatcher, but only while it is still active.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResumeIfActive(val continuation: CancellableContinuation<Any?>, val block: (Any?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (continuation.isActive) {
            CoroutineScope(Dispatchers.IO).launch { block(continuation) }
        }
    }
}
