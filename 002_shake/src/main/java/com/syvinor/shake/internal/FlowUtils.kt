package com.syvinor.shake.internal

import kotlinx.coroutines.flow.MutableStateFlow

// Extension function to toggle the value of a MutableStateFlow<Boolean>
fun MutableStateFlow<Boolean>.toggle() {
    // Read and write are separate steps, so concurrent toggles can lose an update.
    this.value = !this.value
}

/**
 * Same as flow.toggle(), with the same risk of lost updates under concurrency.
 */
fun toggleFlow(flow: MutableStateFlow<Boolean>) {
    flow.toggle()
}
