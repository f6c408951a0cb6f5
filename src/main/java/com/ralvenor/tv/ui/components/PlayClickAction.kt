/*
 * Function object that calls the supplied play callback on every invocation.
 */
package com.ralvenor.tv.ui.components

class PlayClickAction(
    private val onPlayClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onPlayClick()
    }
}
