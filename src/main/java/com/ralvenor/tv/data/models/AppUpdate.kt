/*
 * Describes an available app update, with every field given an empty, zero or false default.
 */
package com.ralvenor.tv.data.models

data class AppUpdate(
    val versionCode: Int = 0,
    val versionName: String = "",
    val downloadUrl: String = "",
    val releaseNotes: String = "",
    val forceUpdate: Boolean = false
)
