/*
 * Shows a modal prompt for an AppUpdate and, when asked, downloads the APK through
 * UpdateRepository and passes the finished file to its installApk. Three remembered state values
 * decide which bottom section is drawn: progress while downloading, an error message with Retry,
 * or the Ignore and Update Now buttons. The Update Now click launches a coroutine that collects
 * DownloadState values and writes them into that state, which recomposes the dialog. Dismissal is
 * blocked while a download runs or when the update is forced.
 */
package com.ralvenor.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralvenor.tv.data.DownloadState
import com.ralvenor.tv.data.UpdateRepository
import com.ralvenor.tv.data.models.AppUpdate
import com.ralvenor.tv.ui.theme.AccentGreen
import com.ralvenor.tv.ui.theme.BgSecondary
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The caller's onDismiss runs only from the Ignore button or an allowed back press or outside
 * click, so a forced update can never be closed from here.
 */
@Composable
fun UpdateDialog(
    appUpdate: AppUpdate,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so recompositions reuse one repository instead of building a new one each time
    // state changes.
    val repository = remember { UpdateRepository(context) }
    // This scope is cancelled when the dialog leaves composition, which also stops a download
    // collection that is still running.
    val scope = rememberCoroutineScope()
    
    // -1 means no progress has been reported yet, so the label reads "Starting download..." and
    // the bar sits at 0; a value of 45 shows "Downloading... 45%" and a bar at 0.45.
    var downloadProgress by remember { mutableStateOf(-1) }
    var downloadError by remember { mutableStateOf<String?>(null) }
    // Drives both the section that is shown and whether the dialog may be dismissed.
    var isDownloading by remember { mutableStateOf(false) }

    // The dismissal check repeats the DialogProperties flags; both read the current state, so
    // dismissal turns back on once a download ends.
    Dialog(
        onDismissRequest = {
            if (!appUpdate.forceUpdate && !isDownloading) {
                onDismiss()
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !appUpdate.forceUpdate && !isDownloading,
            dismissOnClickOutside = !appUpdate.forceUpdate && !isDownloading
        )
    ) {
        Surface(
            modifier = Modifier.padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = BgSecondary
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "New Update Available!",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                
                Spacer(Modifier.height(8.dp))
                
                Text(
                    "Version ${appUpdate.versionName} is ready to install.",
                    color = Color.White.copy(0.7f),
                    fontSize = 14.sp
                )

                // The notes box appears only when the notes contain non-whitespace text; a blank
                // string hides it together with its spacer.
                if (appUpdate.releaseNotes.isNotBlank()) {
                    Spacer(Modifier.height(16.dp))
                    Text(
                        appUpdate.releaseNotes,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.Black.copy(0.3f), RoundedCornerShape(8.dp))
                            .padding(12.dp),
                        color = Color.White.copy(0.9f),
                        fontSize = 13.sp
                    )
                }

                Spacer(Modifier.height(24.dp))

                // Downloading takes priority, and the error is drawn only when no download is
                // running.
                if (isDownloading) {
                    Text(
                        if (downloadProgress >= 0) "Downloading... $downloadProgress%" else "Starting download...",
                        color = AccentGreen,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(
                        progress = if (downloadProgress >= 0) downloadProgress / 100f else 0f,
                        modifier = Modifier.fillMaxWidth(),
                        color = AccentGreen,
                        trackColor = Color.White.copy(0.1f)
                    )
                } else if (downloadError != null) {
                    // This branch is reached only when downloadError is non-null in the current
                    // composition.
                    Text(
                        downloadError!!,
                        color = Color.Red,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(16.dp))
                    // Retry does not restart the download itself; it clears the error so the
                    // button row returns and the user presses Update Now again.
                    Button(
                        onClick = {
                            downloadError = null
                            isDownloading = false
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = AccentGreen)
                    ) {
                        Text("Retry")
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Ignore is offered only for optional updates, which leaves Update Now as
                        // the only action on a forced update.
                        if (!appUpdate.forceUpdate) {
                            TextButton(onClick = onDismiss) {
                                Text("Ignore", color = Color.Gray)
                            }
                            Spacer(Modifier.width(8.dp))
                        }
                        
                        // The flags are set before launching, so the progress section and the
                        // dismissal lock take effect on the next frame, before any state has been
                        // emitted.
                        Button(
                            onClick = {
                                isDownloading = true
                                downloadError = null
                                scope.launch {
                                    // collectLatest cancels the handler for an earlier state if a
                                    // newer state arrives before that handler finishes.
                                    repository.downloadApk(appUpdate.downloadUrl)
                                        .collectLatest { state ->
                                            when (state) {
                                                is DownloadState.Downloading -> {
                                                    downloadProgress = state.progress
                                                }
                                                is DownloadState.Success -> {
                                                    // isDownloading is cleared before the install is
                                                    // started, so the button row comes back and the
                                                    // dialog can be dismissed again if the update is
                                                    // optional.
                                                    isDownloading = false
                                                    repository.installApk(state.file)
                                                }
                                                is DownloadState.Error -> {
                                                    // Ending the download together with setting the
                                                    // message moves the dialog into the error branch,
                                                    // which shows the message and Retry.
                                                    isDownloading = false
                                                    downloadError = state.message
                                                }
                                            }
                                        }
                                }
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = AccentGreen)
                        ) {
                            Text("Update Now")
                        }
                    }
                }
            }
        }
    }
}
