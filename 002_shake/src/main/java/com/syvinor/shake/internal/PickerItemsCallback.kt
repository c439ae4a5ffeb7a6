/*
 * Adapts showPickerItemsDialog to a (PickerComponent) -> Unit, forwarding each component unchanged
 * to the held fragment.
 */
package com.syvinor.shake.internal

internal class PickerItemsCallback(private val fragment: NewTicketFragment) : (PickerComponent) -> Unit {
    override operator fun invoke(pickerComponent: PickerComponent) {
        fragment.showPickerItemsDialog(pickerComponent)
    }
}
