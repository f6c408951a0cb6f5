/*
 * Wraps content in MaterialTheme using a dark color scheme built from the palette constants plus
 * RalveNorTypography. Outside editor previews, it also paints the hosting activity's status and
 * navigation bars with the main background and requests light bar icons.
 */
@file:JvmName("ThemeKt")

package com.ralvenor.tv.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val RalveNorDarkScheme = darkColorScheme(
    primary          = AccentGreen,
    onPrimary        = BgPrimary,
    secondary        = AccentCyan,
    onSecondary      = BgPrimary,
    background       = BgPrimary,
    onBackground     = TextPrimary,
    surface          = BgCard,
    onSurface        = TextPrimary,
    surfaceVariant   = BgElevated,
    onSurfaceVariant = TextSecondary,
    error            = ErrorRed,
    onError          = TextPrimary,
    outline          = BorderDefault,
    outlineVariant   = BorderHover,
)

@Composable
fun RalveNorTVTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Preview rendering has no real Activity window, so the window work is skipped there.
    if (!view.isInEditMode) {
        // Runs after each successful composition, reapplying the bar styling each time.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = BgPrimary.toArgb()
            window.navigationBarColor = BgPrimary.toArgb()
            val controller = WindowCompat.getInsetsController(window, view)
            // False selects light icons so they stay visible on the dark bars.
            controller.isAppearanceLightStatusBars = false
            controller.isAppearanceLightNavigationBars = false
        }
    }
    MaterialTheme(
        colorScheme = RalveNorDarkScheme,
        typography  = RalveNorTypography,
        content     = content
    )
}
