/*
 * Defines the app's fixed color palette as top-level Compose Color constants written as
 * 0xAARRGGBB, grouped into background, accent, status, text, border, overlay and badge tones. The
 * theme file feeds several of them into its dark Material color scheme and the system bar colors.
 */
@file:JvmName("ColorKt")

package com.ralvenor.tv.ui.theme

import androidx.compose.ui.graphics.Color

// ── Background ────────────────────────────────────────────────────────────────
val BgPrimary   = Color(0xFF090C14)
val BgSecondary = Color(0xFF1A1F2E)
val BgCard      = Color(0xFF111827)
val BgElevated  = Color(0xFF161C2C)
val BgSurface   = Color(0xFF0B0F1A)

// ── Accent ────────────────────────────────────────────────────────────────────
val AccentGreen    = Color(0xFF00E676)
val AccentCyan     = Color(0xFF00D4FF)

/**
 * Darker green than AccentGreen.
 */
val AccentGreenDark = Color(0xFF00C853)

// ── Status ────────────────────────────────────────────────────────────────────
val LiveGreen      = Color(0xFF10B981)
val UpcomingBlue   = Color(0xFF3B82F6)
val ErrorRed       = Color(0xFFEF4444)
val TelegramBlue   = Color(0xFF0088CC)

// ── Text ──────────────────────────────────────────────────────────────────────
val TextPrimary    = Color(0xFFF1F5F9)
val TextSecondary  = Color(0x8CFFFFFF)   // white, ~55% alpha
val TextMuted      = Color(0x59FFFFFF)   // white, ~35% alpha

// ── Borders (translucent, ARGB) ───────────────────────────────────────────────
val BorderDefault  = Color(0x14FFFFFF)    // white, ~8% alpha
val BorderHover    = Color(0x26FFFFFF)    // white, ~15% alpha
val BorderAccent   = Color(0x5900E676)    // AccentGreen, ~35% alpha

// ── Semi-transparent overlays ─────────────────────────────────────────────────
val PlayerBorderColor  = Color(0x66C8963E)   // 40% alpha
val PlayerBorderHover  = Color(0x99C8963E)   // 60% alpha

// ── HD Badge ─────────────────────────────────────────────────────────────────
val BadgeHd     = Color(0xFF00D4FF)
val BadgeActive = Color(0xFF00E676)
