package com.syvinor.shake.internal

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Change signals of ShakeDatabase, one per table that is observed. A write flips its table's flag
 * with toggleFlow, and each observer re-queries the table on every emission. The value itself
 * carries no meaning.
 */
internal class DbObservables {

    /**
     * StateFlow drops equal values, so writers must flip the flag; setting the same value again
     * would emit nothing.
     */
    private val tickets = MutableStateFlow(false)

    private val chatMessages = MutableStateFlow(false)

    private val chatParticipants = MutableStateFlow(false)

    private val user = MutableStateFlow(false)

    fun tickets(): MutableStateFlow<Boolean> = tickets

    fun chatMessages(): MutableStateFlow<Boolean> = chatMessages

    fun chatParticipants(): MutableStateFlow<Boolean> = chatParticipants

    fun user(): MutableStateFlow<Boolean> = user
}
