package com.ralvenor.tv.ui.components

import android.media.AudioManager
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Example: width 1000, tap at x 500, max 15 gives 7.5, truncated to volume step 7.
 */
suspend fun PointerInputScope.detectVolumeTap(maxVolume: Float, audioManager: AudioManager) {
    detectTapGestures(
        onTap = { offset ->
            // Tap position across the width maps linearly to the volume range
            val newVol = (offset.x / size.width) * maxVolume
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol.toInt(), 0)
        }
    )
}
