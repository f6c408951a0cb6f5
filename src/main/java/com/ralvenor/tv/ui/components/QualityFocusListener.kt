/*
 * Focus callback that copies each focus change into a shared Boolean state.
 */
package com.ralvenor.tv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class QualityFocusListener(
    private val qualityFocused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Focus loss writes false, so the flag follows both directions.
        qualityFocused.value = focusState.isFocused
    }
}
