package com.syvinor.shake.internal;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Each instance owns one coroutine scope on the IO dispatcher, created with the instance and
 * shared by all its executions.
 */
public abstract class ScopedTask<P, R> {
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    public abstract R execute(P param);

    /**
     * Bit 0 of mask marks an omitted argument, which is replaced with null; a non-null marker
     * always throws.
     */
    public static <P, R> R executeDefault(ScopedTask<P, R> scopedTask, P param, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) param = null;
            return scopedTask.execute(param);
        } else {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
        }
    }

    protected final CoroutineScope getScope()  {
        return scope;
    }
}
