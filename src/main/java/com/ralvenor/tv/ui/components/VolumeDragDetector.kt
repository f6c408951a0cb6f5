/*
 * Sets the music stream volume during horizontal drags by mapping the pointer's x position across
 * the element width to a volume index.
 */
package com.ralvenor.tv.ui.components

import android.media.AudioManager
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectVolumeDrag(maxVolume: Float, audioManager: AudioManager) {
    detectHorizontalDragGestures(
        onHorizontalDrag = { change, _ ->
            // Pointer position across the width maps linearly to the volume range
            val newVol = (change.position.x / size.width) * maxVolume
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                newVol.toInt().coerceIn(0, maxVolume.toInt()),
                0
            )
        }
    )
}
