/*
 * Describes one stream channel and derives its DRM need and stream format from its URL and key
 * fields.
 */
package com.ralvenor.tv.data.models

data class Channel(
    val id: Int,
    val name: String,
    val altName: String = "",
    val quality: String = "HD",
    val mpd: String,
    val keyId: String = "",
    val keyValue: String = "",
    val proxyMode: String = "",
    val status: String = "active"
) {
    /**
     * DRM counts only when both key parts are non-blank.
     */
    val hasDrm: Boolean get() = keyId.isNotBlank() && keyValue.isNotBlank()
    /**
     * These are substring checks, so a single URL can report both HLS and DASH.
     */
    val isHls: Boolean get() = mpd.contains(".m3u8") || mpd.contains("live.php")
    val isDash: Boolean get() = mpd.contains(".mpd")
    /**
     * ".ts" must end the URL, so a query string after it makes this false.
     */
    val isTsStream: Boolean get() = mpd.endsWith(".ts")
    val isInsecure: Boolean get() = mpd.startsWith("http://")
    val usesCfProxy: Boolean get() = proxyMode == "cf-balancer"
}
