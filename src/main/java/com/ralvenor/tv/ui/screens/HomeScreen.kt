/*
 * Builds the app's home screen in Compose from three view-model flows: live matches, upcoming
 * matches and an optional app update. A fixed header sits above a scrolling column that holds a
 * clickable play banner, a social section, a live section, an upcoming section and a footer. The
 * live and upcoming sections appear only when their lists are non-empty. A keyed effect compares
 * the update's version code with the installed one and raises a local flag, which then shows an
 * update dialog over the content.
 */
package com.ralvenor.tv.ui.screens

import android.os.Build
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenor.tv.MainViewModel
import com.ralvenor.tv.R
import com.ralvenor.tv.ui.components.HeaderBar
import com.ralvenor.tv.ui.components.LiveMatchCard
import com.ralvenor.tv.ui.components.SocialSection
import com.ralvenor.tv.ui.components.UpcomingMatchCard
import com.ralvenor.tv.ui.components.UpdateDialog
import com.ralvenor.tv.ui.theme.BgPrimary
import com.ralvenor.tv.ui.theme.LiveGreen
import com.ralvenor.tv.ui.theme.UpcomingBlue

// ─── Home Screen ──────────────────────────────────────────────────────────────

@Composable
fun HomeScreen(viewModel: MainViewModel) {
    // Each collected flow triggers recomposition when it emits, so the sections below redraw
    // whenever the view model publishes new lists.
    val liveMatches by viewModel.liveMatches.collectAsState()
    val upcomingMatches by viewModel.upcomingMatches.collectAsState()
    // Null means no update is known; both the effect and the dialog block return early or skip in
    // that case.
    val appUpdate by viewModel.appUpdate.collectAsState()

    // Show the update dialog when a newer version than the installed one is available
    var showUpdateDialog by remember { mutableStateOf(false) }
    // Taken during composition because the effect lambda cannot read composition locals itself; it
    // is needed for the package manager lookup.
    val context = LocalContext.current
    // Keyed on appUpdate, so the check re-runs only when the update value changes to one that is
    // not equal. Dismissing the dialog therefore keeps it closed until a different update arrives.
    LaunchedEffect(appUpdate) {
        val update = appUpdate ?: return@LaunchedEffect
        // Any failure in the lookup or comparison is swallowed, which leaves the dialog hidden.
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // On API 28 and above the long version code is narrowed to Int so that both branches
            // yield the same type for the comparison.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION") pInfo.versionCode
            }
            // A strictly greater code is required: installed 41 with update 42 opens the dialog,
            // while 42 against 42 does not. The flag is only ever set to true here.
            if (update.versionCode > versionCode) showUpdateDialog = true
        } catch (_: Exception) {}
    }

    // The outer column paints the background and applies status bar padding, so the header is not
    // drawn under the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgPrimary)
            .statusBarsPadding()
    ) {
        // The header sits outside the scrolling column, so it stays fixed while the content below
        // it scrolls.
        HeaderBar()

        // The scroll state is remembered, so the scroll position survives recomposition when the
        // match lists update.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // ── A. Play Banner (always shown) ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 180.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF131722),
                                Color(0xFF1C2833)
                            )
                        )
                    )
                    .border(
                        width = 1.5.dp,
                        color = Color(0xFFFFD700).copy(alpha = 0.3f),
                        shape = RoundedCornerShape(24.dp)
                    )
                    .clickable { viewModel.onInitialPlay() },
            ) {
                // Glow Effect (Simulated)
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF2E8B57).copy(alpha = 0.15f),
                                    Color.Transparent
                                ),
                                radius = 400f
                            )
                        )
                )

                // Intrinsic min height makes the row as tall as its tallest child, at least 180dp.
                // The image's fillMaxHeight can then match the text column instead of being
                // unbounded.
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min).defaultMinSize(minHeight = 180.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 gives the text whatever width is left after the image's fixed
                    // 130dp.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 24.dp, end = 8.dp, top = 24.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            "FIFA World Cup",
                            color = Color(0xFFFFD700),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 0.5.sp
                        )
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "2026",
                                color = Color.White,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Black
                            )
                            // This gap separates the year text from the pulsing tag.
                            Spacer(Modifier.width(8.dp))
                            
                            // Professional LIVE Tag
                            val infiniteTransition = rememberInfiniteTransition()
                            // Alpha runs linearly from 0.2 to 1 in 800ms and then reverses, so one
                            // full pulse takes 1600ms and repeats for as long as the banner is
                            // composed.
                            val alpha by infiniteTransition.animateFloat(
                                initialValue = 0.2f,
                                targetValue = 1f,
                                animationSpec = infiniteRepeatable(
                                    animation = tween(800, easing = LinearEasing),
                                    repeatMode = RepeatMode.Reverse
                                )
                            )
                            
                            // The tag's tint and border use fixed alphas, so only the dot inside
                            // it pulses.
                            Row(
                                modifier = Modifier
                                    .background(
                                        color = Color.Red.copy(alpha = 0.15f),
                                        shape = RoundedCornerShape(4.dp)
                                    )
                                    .border(
                                        width = 1.dp,
                                        color = Color.Red.copy(alpha = 0.3f),
                                        shape = RoundedCornerShape(4.dp)
                                    )
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Reading the animated alpha here limits the pulse to this 8dp
                                // dot.
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(CircleShape)
                                        .background(Color.Red.copy(alpha = alpha))
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    "LIVE",
                                    color = Color.Red,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 1.sp
                                )
                            }
                        }
                        // This gap separates the title rows from the tagline.
                        Spacer(Modifier.height(12.dp))
                        Text(
                            "Tap to enter live streams\n& HD channels.",
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 13.sp,
                            lineHeight = 18.sp
                        )
                    }
                    
                    // Image fills the height of the row
                    Image(
                        painter = painterResource(id = R.drawable.fifa_trophy),
                        contentDescription = "FIFA Trophy",
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(130.dp)
                            .padding(top = 16.dp, bottom = 16.dp, end = 16.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // ── B. Social Banner ──
            SocialSection()

            // ── C. Live Matches ──
            if (liveMatches.isNotEmpty()) {
                // Bottom padding spaces this section from the upcoming section. Together with the
                // spacer after the last card, it leaves 12dp plus 20dp, or 32dp, below the final
                // live card.
                Column(modifier = Modifier.padding(bottom = 20.dp)) {
                    Row(
                        modifier = Modifier.padding(bottom = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A 6dp green dot marks the section heading. Unlike the banner dot, it
                        // does not animate.
                        Box(modifier = Modifier.size(6.dp).background(LiveGreen, CircleShape))
                        Spacer(Modifier.width(6.dp))
                        Text("LIVE", color = LiveGreen, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                        Spacer(Modifier.width(8.dp))
                        Text("Football", color = Color.White.copy(alpha = 0.35f), fontSize = 12.sp)
                    }

                    // Cards are composed eagerly in list order inside the scrolling column, so
                    // every match is laid out at once rather than lazily.
                    liveMatches.forEach { match ->
                        LiveMatchCard(match)
                        Spacer(Modifier.height(12.dp))
                    }
                }
            }

            // ── D. Upcoming Matches ──
            if (upcomingMatches.isNotEmpty()) {
                // This padding mirrors the live section but uses 24dp below the list.
                Column(modifier = Modifier.padding(bottom = 24.dp)) {
                    Row(
                        modifier = Modifier.padding(bottom = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("▷", color = UpcomingBlue, fontSize = 14.sp)
                        Spacer(Modifier.width(6.dp))
                        // Weight 1 stretches the label so the count badge is pushed to the row's
                        // right end.
                        Text("UPCOMING", color = UpcomingBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.weight(1f))
                        Box(
                            modifier = Modifier
                                .background(UpcomingBlue.copy(alpha = 0.15f), RoundedCornerShape(50.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            // The badge shows the list size, for example "3" for three upcoming
                            // matches. Because the section is hidden when the list is empty, it
                            // never shows 0.
                            Text(upcomingMatches.size.toString(), color = UpcomingBlue, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }

                    // As with the live list, all upcoming cards are composed at once, each
                    // followed by an 8dp gap.
                    upcomingMatches.forEach { match ->
                        UpcomingMatchCard(match)
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }

            // The spacer and centred footer always end the scroll content, whether or not any
            // match sections are shown.
            Spacer(Modifier.height(16.dp))
            Text(
                "Powered by Brightwave — Premium Digital Subscriptions",
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                color = Color(0xFF475569),
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // The dialog is placed outside the column so it overlays the whole screen rather than
    // scrolling with the content.
    if (showUpdateDialog) {
        // If appUpdate turns null while the flag is still true, nothing is shown, but the flag
        // stays set. The remembered dismiss lambda keeps one instance across recompositions and
        // clears the flag.
        appUpdate?.let { update ->
            UpdateDialog(appUpdate = update, onDismiss = remember { { showUpdateDialog = false } })
        }
    }
}
