/*
 * Models the result of a download as either a finished file, an error message or an integer
 * progress value.
 */
package com.ralvenor.tv.data

import java.io.File

sealed class DownloadState {
    data class Success(val file: File) : DownloadState()
    data class Error(val message: String) : DownloadState()
    data class Downloading(val progress: Int) : DownloadState()
}
