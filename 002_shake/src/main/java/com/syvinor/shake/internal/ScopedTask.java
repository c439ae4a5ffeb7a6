/*
 * Base for tasks that map a P to an R. Each instance owns a coroutine scope on the IO dispatcher,
 * which subclasses reach through getScope.
 */
package com.syvinor.shake.internal;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public abstract class ScopedTask<P, R> {
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    public abstract R execute(P param);

    protected final CoroutineScope getScope()  {
        return scope;
    }
}
