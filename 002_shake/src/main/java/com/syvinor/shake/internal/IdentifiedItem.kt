package com.syvinor.shake.internal

/**
 * Chat Item with real id
 */
internal open class IdentifiedItem(val id: String = "", val index: Int = -1)
