/*
 * Wraps a boolean MutableStateFlow, starting at false, for collectors of getState; notifyChanged
 * hands it to FlowUtilsKt.toggleFlow.
 */
package com.syvinor.shake.internal;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ReportChangeSignal {

    private final MutableStateFlow<Boolean> state = StateFlowKt.MutableStateFlow(false);

    public final MutableStateFlow<Boolean> getState() {
        return state;
    }

    public final void notifyChanged() {
        FlowUtilsKt.toggleFlow(state);
    }
}
