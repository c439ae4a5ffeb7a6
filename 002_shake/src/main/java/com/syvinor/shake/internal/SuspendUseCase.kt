package com.syvinor.shake.internal

/**
 * A use case whose work suspends; callers run it with [execute] or by invoking it.
 */
internal abstract class SuspendUseCase<P, R> {
    abstract suspend fun execute(params: P): R

    /**
     * Invoking the object runs execute, so overriding execute covers both.
     */
    suspend operator fun invoke(params: P): R = execute(params)
}
