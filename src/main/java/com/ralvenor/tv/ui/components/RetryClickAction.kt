/*
 * Function object that calls the supplied retry callback on every invocation.
 */
package com.ralvenor.tv.ui.components

class RetryClickAction(
    private val onRetry: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onRetry()
    }
}
