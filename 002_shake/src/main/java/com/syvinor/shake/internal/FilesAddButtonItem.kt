/*
 * Holds no data of its own; id and viewType go to IdentifiedItem.
 */
package com.syvinor.shake.internal

internal class FilesAddButtonItem(id: String = "", viewType: Int = 0) : IdentifiedItem(id, viewType)
