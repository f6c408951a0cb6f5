/*
 * Shows a media3 player panel: an ExoPlayer drawn through a PlayerView inside an AndroidView, with
 * overlays stacked above it for a floating control bar, an idle placeholder, a buffering spinner
 * and an error card. The caller owns the player and the visibility flags, and this composable
 * reports taps back through onPlayClick, onRetry, onToggleControls and onFullscreenToggle. State
 * kept locally covers the play/pause icon (fed by a player listener), the resize mode, the chosen
 * quality label and the music stream volume, which is both polled from and written to the system
 * AudioManager. Children of the outer Box are stacked in order, so each later overlay draws above
 * the earlier ones.
 */
package com.ralvenor.tv.ui.components

import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.ralvenor.tv.R
import com.ralvenor.tv.ui.theme.AccentGreen
import com.ralvenor.tv.ui.theme.BgPrimary
import com.ralvenor.tv.ui.theme.ErrorRed
import kotlinx.coroutines.delay

/**
 * The flags decide what shows. showPlaceholder hides the controls, buffering and error overlays
 * and disables the tap layer. A non-null error suppresses the spinner. showControls takes effect
 * only when no placeholder is shown. player may be null; then no surface is drawn and the play,
 * quality and track controls do nothing.
 */
@Composable
fun VideoPlayerView(
    player: ExoPlayer?,
    showPlaceholder: Boolean,
    isBuffering: Boolean,
    error: String?,
    onPlayClick: () -> Unit,
    onRetry: () -> Unit,
    showControls: Boolean,
    onToggleControls: () -> Unit,
    onFullscreenToggle: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Whether playback is requested (also while buffering), seeded from each player passed; after
    // that only the listener below changes it.
    val isPlaying = remember(player) { mutableStateOf(player?.playWhenReady == true) }
    // Starts at FIT and changes only through the aspect-ratio button. It is remembered without a
    // key, so the chosen mode carries over when a different player instance is passed in.
    val resizeModeState = remember { mutableStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    // null means the automatic choice and shows "HD". Otherwise the label shows the chosen cap in
    // lines, for example "720p". Kept here, as the cap is, while the controls overlay comes and goes.
    var currentQualityLabel by remember { mutableStateOf<Int?>(null) }

    // Keyed on player: when a new instance arrives, onDispose removes the listener from the old
    // one before a fresh listener is added to the new one, so the icon does not follow a replaced
    // player.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // Fires for play() and pause() from the bar and for any other change to playWhenReady,
            // so the icon follows the player's own state rather than the tap.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                isPlaying.value = playWhenReady
            }
        }
        // With a null player nothing is registered, and the matching removal in onDispose is
        // skipped the same way.
        player?.addListener(listener)
        onDispose {
            player?.removeListener(listener)
        }
    }

    // Volume state
    val context = LocalContext.current
    // Remembered without a key, so the system service is looked up once while this composable
    // stays in the composition.
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // Read once. If a device reports 0, the slider's fraction would divide by it, so it falls back
    // to 0.
    val maxVolume = remember { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat() }
    // Read synchronously so the slider shows the right level on the first frame, before the
    // polling loop has run once.
    val currentVolume = remember { mutableStateOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()) }

    // Poll hardware volume keys to keep slider in sync
    LaunchedEffect(Unit) {
        // Runs as long as this composable stays composed; delay is a cancellation point, so
        // leaving the composition ends the loop. Changes made by hardware keys and by the slider
        // gestures below both reach the UI only through this poll, so the thumb can trail a change
        // by up to about half a second.
        while (true) {
            val vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Writes only when the level differs, leaving the state untouched on an unchanged
            // poll.
            if (vol != currentVolume.value) {
                currentVolume.value = vol
            }
            delay(500)
        }
    }

    // The clip applies to the PlayerView and to every overlay, so all of them share the rounded
    // corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // 1. Player Surface
        if (player != null) {
            // factory runs once per view and reads the resize mode only at creation. update runs
            // again when the player argument changes or when the resizeModeState it reads changes,
            // which is how later aspect toggles reach the existing view.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        this.player = player
                        // Media3's own controller is turned off; the Compose bar below provides
                        // the controls.
                        useController = false
                        resizeMode = resizeModeState.value
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setBackgroundColor(Color.Black.toArgb())
                        // The shutter covers the surface until the first frame is rendered; black
                        // keeps it matching the view and the outer box.
                        setShutterBackgroundColor(Color.Black.toArgb())
                    }
                },
                modifier = Modifier.fillMaxSize(),
                // Detaches the discarded view, so the player keeps no reference to it.
                onRelease = { view -> view.player = null },
                update = { view ->
                    view.player = player
                    view.resizeMode = resizeModeState.value
                }
            )
        }

        // 2. Tap Layer to toggle controls (Only active when not on placeholder)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // While the placeholder is up, taps here are ignored; the placeholder, drawn
                    // above, starts playback instead.
                    if (!showPlaceholder) {
                        onToggleControls()
                    }
                }
        )

        // 3. Floating Interactive Controls Overlay (shown when controls are on and no placeholder)
        AnimatedVisibility(
            visible = showControls && !showPlaceholder,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Fills the player area so the bar can be aligned to its bottom centre.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The Floating Bar
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp)
                        .fillMaxWidth(0.95f)
                        .height(56.dp)
                        .background(Color(0xFF222B36), RoundedCornerShape(50.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.05f), RoundedCornerShape(50.dp))
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 1) Play / Pause
                    val isFocusedPlay = remember { mutableStateOf(false) }
                    // The icon follows isPlaying, which is true while buffering too, so pause
                    // shows during loading. Focus enlarges it from 24 to 28 dp and tints it
                    // AccentGreen, the same pattern used by the aspect and fullscreen icons.
                    Icon(
                        painter = painterResource(if (isPlaying.value) R.drawable.ic_pause else R.drawable.ic_play),
                        contentDescription = "Play/Pause",
                        modifier = Modifier
                            .size(if (isFocusedPlay.value) 28.dp else 24.dp)
                            .focusable()
                            .onFocusChanged { isFocusedPlay.value = it.isFocused }
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Only sends the command; the icon changes once the listener sees
                                // playWhenReady change. With a null player the tap does nothing.
                                player?.let {
                                    if (isPlaying.value) it.pause() else it.play()
                                }
                            },
                        tint = if (isFocusedPlay.value) AccentGreen else Color.White
                    )

                    Spacer(modifier = Modifier.width(20.dp))

                    // 2) Volume Icon + Slider
                    Icon(
                        painter = painterResource(R.drawable.ic_volume),
                        contentDescription = "Volume",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // A 60 dp wide touch area around a 2 dp track. Both gestures map the x
                    // position to a level and write it straight to the system stream, leaving the
                    // display to the polling loop.
                    Box(
                        modifier = Modifier
                            .width(60.dp)
                            .height(24.dp)
                            // Tap gesture: jump to the tapped position
                            .pointerInput(Unit) {
                                // size is the box width in pixels. Example with maxVolume 15: a
                                // tap at 30 of 60 px gives fraction 0.5, then 7.5, truncated to 7.
                                // Because of the truncation, the top level is reached only at the
                                // right edge, where the fraction is clamped to 1.
                                detectTapGestures { offset ->
                                    val fraction = (offset.x / size.width).coerceIn(0f, 1f)
                                    val newVol = (fraction * maxVolume).toInt()
                                    // A flags value of 0 sets the level without showing the system
                                    // volume panel.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
                                }
                            }
                            // Drag gesture: continuously adjust as the thumb moves
                            .pointerInput(Unit) {
                                // Each drag event sets the level from the pointer's current x, not
                                // from the drag delta, so it matches the tap mapping; positions
                                // past either edge clamp to 0 or the maximum.
                                detectDragGestures { change, _ ->
                                    val fraction = (change.position.x / size.width).coerceIn(0f, 1f)
                                    val newVol = (fraction * maxVolume).toInt()
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
                                }
                            },
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Example: level 5 of 15 gives 0.333. The fill width is floored at 1% so a
                        // sliver shows at zero volume. The thumb offset of 60 dp times fraction
                        // minus 4 dp centres the 8 dp dot on the fill's end, running from -4 dp at
                        // zero to 56 dp at full.
                        val fraction = if (maxVolume > 0) (currentVolume.value / maxVolume) else 0f
                        // Track background
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .background(Color(0xFF4A5568))
                        )
                        // Track fill
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(fraction.coerceAtLeast(0.01f))
                                .height(2.dp)
                                .background(AccentGreen)
                        )
                        // Thumb
                        Box(
                            modifier = Modifier
                                .offset(x = (60.dp * fraction - 4.dp))
                                .size(8.dp)
                                .background(AccentGreen, CircleShape)
                        )
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    // 3) LIVE indicator
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The LIVE badge has fixed text and colour and reads no player state.
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(Color(0xFFFF3B30), CircleShape)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "LIVE",
                            color = Color(0xFFFF3B30),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.5.sp
                        )
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    // 4) Progress bar
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(3.dp)
                            .background(Color(0xFF384351), CircleShape),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The red fill is fixed at 95% of the bar's width and, like the dot below,
                        // reads no playback position.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(0.95f)
                                .height(3.dp)
                                .background(Color(0xFFFF3B30), CircleShape)
                        )
                        // CenterEnd puts the 10 dp dot flush with the bar's right end, and the -10
                        // dp offset, its own width, moves it fully inside the bar.
                        Box(
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .offset(x = (-10).dp)
                                .size(10.dp)
                                .background(Color(0xFFFF3B30), CircleShape)
                        )
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    // 5) Quality button with dropdown menu
                    var showQualityMenu by remember { mutableStateOf(false) }
                    val isQualityFocused = remember { mutableStateOf(false) }

                    // Unlike the icons, this label turns white on focus and grows from 12 to 14
                    // sp. The dropdown below is anchored to this Box.
                    Box(
                        modifier = Modifier
                            .focusable()
                            .onFocusChanged { isQualityFocused.value = it.isFocused }
                            .clickable { showQualityMenu = true }
                            .padding(4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = if (currentQualityLabel == null) "HD" else "${currentQualityLabel}p",
                            color = if (isQualityFocused.value) Color.White else AccentGreen,
                            fontSize = if (isQualityFocused.value) 14.sp else 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // Each item sets the label and closes the menu before touching the player,
                        // so the label changes even when player is null.
                        DropdownMenu(
                            expanded = showQualityMenu,
                            onDismissRequest = { showQualityMenu = false },
                            modifier = Modifier.background(Color(0xFF222B36))
                        ) {
                            // Clears any per-track video override and size cap and forces the
                            // highest supported bitrate. When player is null, the elvis operator
                            // returns before any assignment is made.
                            DropdownMenuItem(
                                text = { Text("Auto (Max)", color = Color.White, fontSize = 12.sp) },
                                onClick = {
                                    currentQualityLabel = null
                                    showQualityMenu = false
                                    player?.trackSelectionParameters = player?.trackSelectionParameters
                                        ?.buildUpon()
                                        ?.clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                                        ?.clearVideoSizeConstraints()
                                        ?.setForceHighestSupportedBitrate(true)
                                        ?.build() ?: return@DropdownMenuItem
                                }
                            )
                            // Caps the video at 1920 x 1080 and stops forcing the top bitrate, so
                            // selection can choose any track within the cap. Unlike the Auto item,
                            // it leaves any existing video override in place.
                            DropdownMenuItem(
                                text = { Text("1080p (Full HD)", color = Color.White, fontSize = 12.sp) },
                                onClick = {
                                    currentQualityLabel = 1080
                                    showQualityMenu = false
                                    // Cap the video resolution
                                    player?.let {
                                        // The parameters object is replaced, not edited: buildUpon
                                        // copies the current settings, the cap is changed, and the
                                        // rebuilt value is assigned back, so other settings carry
                                        // over.
                                        it.trackSelectionParameters = it.trackSelectionParameters
                                            .buildUpon()
                                            .setMaxVideoSize(1920, 1080)
                                            .setForceHighestSupportedBitrate(false)
                                            .build()
                                    }
                                }
                            )
                            // Same as the 1080p item with a 1280 x 720 cap. Setting the cap
                            // replaces any earlier one rather than combining with it.
                            DropdownMenuItem(
                                text = { Text("720p (HD)", color = Color.White, fontSize = 12.sp) },
                                onClick = {
                                    currentQualityLabel = 720
                                    showQualityMenu = false
                                    // Cap the video resolution
                                    player?.let {
                                        it.trackSelectionParameters = it.trackSelectionParameters
                                            .buildUpon()
                                            .setMaxVideoSize(1280, 720)
                                            .setForceHighestSupportedBitrate(false)
                                            .build()
                                    }
                                }
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    // 6) Aspect Ratio toggle
                    val isFocusedRatio = remember { mutableStateOf(false) }
                    Icon(
                        painter = painterResource(R.drawable.ic_aspect_ratio),
                        contentDescription = "Aspect Ratio",
                        modifier = Modifier
                            .size(if (isFocusedRatio.value) 28.dp else 24.dp)
                            .focusable()
                            .onFocusChanged { isFocusedRatio.value = it.isFocused }
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Cycles FIT (letterboxed), ZOOM (cropped to fill) and FILL
                                // (stretched), then back to FIT. Any other value also resets to
                                // FIT.
                                resizeModeState.value = when (resizeModeState.value) {
                                    AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                                }
                            },
                        tint = if (isFocusedRatio.value) AccentGreen else Color.White
                    )

                    Spacer(modifier = Modifier.width(16.dp))

                    // 7) Fullscreen
                    val isFocusedFull = remember { mutableStateOf(false) }
                    Icon(
                        painter = painterResource(R.drawable.ic_fullscreen),
                        contentDescription = "Fullscreen",
                        modifier = Modifier
                            .size(if (isFocusedFull.value) 28.dp else 24.dp)
                            .focusable()
                            .onFocusChanged { isFocusedFull.value = it.isFocused }
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Only notifies the caller; this composable changes no size or
                                // layout itself.
                                onFullscreenToggle()
                            },
                        tint = if (isFocusedFull.value) AccentGreen else Color.White
                    )
                }
            }
        }

        // ── Placeholder (Idle state) ──────────────────────────────────────
        AnimatedVisibility(
            visible = showPlaceholder,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Covers the whole player, so a tap anywhere on it calls onPlayClick without a ripple.
            // The gradient stays partly see-through, so the video surface, if present, shows dimly
            // behind it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                BgPrimary.copy(alpha = 0.8f),
                                BgPrimary.copy(alpha = 0.6f),
                                BgPrimary.copy(alpha = 0.95f)
                            )
                        )
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onPlayClick() },
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // A separately focusable target, so focus navigation has an element to land
                    // on; it calls the same onPlayClick as the full-area click.
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .background(Color.White.copy(alpha = 0.1f), CircleShape)
                            .focusable()
                            .clickable { onPlayClick() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text("▶", color = Color.White, fontSize = 28.sp, modifier = Modifier.offset(x = 2.dp))
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = "Watch FIFA World Cup 2026",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "Tap play to start the HD live stream.",
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // ── Buffering ─────────────────────────────────────────────────────
        AnimatedVisibility(
            visible = isBuffering && !showPlaceholder && error == null,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Translucent, so the last video frame stays visible behind the spinner.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // No progress value is passed, so the spinner is indeterminate.
                    CircularProgressIndicator(
                        color = Color.White.copy(alpha = 0.9f),
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Buffering…", color = Color.White, fontSize = 13.sp)
                }
            }
        }

        // ── Error ─────────────────────────────────────────────────────────
        AnimatedVisibility(
            visible = error != null && !showPlaceholder,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Nearly opaque, so the error card hides the video surface behind it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(BgPrimary.copy(alpha = 0.95f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text("⚠️", fontSize = 40.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "Playback Error",
                        color = ErrorRed,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // error is nullable here. It can already be null while the card fades out, and
                    // the fallback shows empty text then.
                    Text(
                        text = error ?: "",
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // Focusable as well as clickable, so the button can be reached by focus
                    // navigation. It only calls onRetry; the card hides once the caller clears
                    // error or shows the placeholder.
                    Box(
                        modifier = Modifier
                            .background(ErrorRed.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
                            .focusable()
                            .clickable { onRetry() }
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text("⟳  Try Again", color = ErrorRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
