/*
 * Turns an Int callback into the resumption of a suspended coroutine. The result is dropped once
 * the coroutine is cancelled or already resumed, so repeat calls are ignored.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 整数结果回调（用于协程挂起场景）
 *
 * 将回调转换为协程的挂起恢复：协程仍处于活动状态时以回调结果恢复。
 *
 * @param continuation 挂起的协程 Continuation
 */
class InitResultCallback(private val continuation: CancellableContinuation<Int>) :
    kotlin.jvm.functions.Function1<Int, Unit> {
    override fun invoke(result: Int) {
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }
}
