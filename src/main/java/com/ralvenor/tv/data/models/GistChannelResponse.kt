/*
 * Wraps a channel list response that accepts channels under either key, alongside proxies and
 * update data.
 */
package com.ralvenor.tv.data.models

data class GistChannelResponse(
    val channels: List<Channel>? = null,
    val channel: List<Channel>? = null,
    val proxies: List<String>? = null,
    val app_update: AppUpdate? = null
) {
    /**
     * Uses channels first, then channel, then an empty list, and drops entries whose status is
     * hidden.
     */
    val activeChannels: List<Channel>
        get() = (channels ?: channel ?: emptyList())
            .filter { it.status != "hidden" }
}
