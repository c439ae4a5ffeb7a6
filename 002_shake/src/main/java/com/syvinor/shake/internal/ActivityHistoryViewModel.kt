package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ActivityHistoryViewModel {

    internal object EmptyTouchEventFilter : (TouchEvent) -> Boolean {
        override fun invoke(event: TouchEvent): Boolean {
            // True only for these four exact, case-sensitive property values; any other value
            // gives false.
            return event.property == "FATAL" ||
                    event.property == "CRASH_SUBMITTED" ||
                    event.property == "DISMISSED" ||
                    event.property == "NON_FATAL"
        }
    }

    internal class TimestampComparator : Comparator<ActivityHistoryEvent> {
        override fun compare(left: ActivityHistoryEvent, right: ActivityHistoryEvent): Int {
            // The arguments are swapped to reverse natural order, so newer timestamps sort first:
            // 200 precedes 100.
            return compareValues(right.timestamp, left.timestamp)
        }
    }

    private class BooleanStateCollector(
        private val viewModel: ActivityHistoryViewModel
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            viewModel.booleanState.value = value
        }
    }
}
