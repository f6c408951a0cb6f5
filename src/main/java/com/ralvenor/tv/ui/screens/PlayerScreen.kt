package com.ralvenor.tv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvenor.tv.MainViewModel
import com.ralvenor.tv.ui.components.VideoPlayerView
import com.ralvenor.tv.ui.theme.BadgeActive
import com.ralvenor.tv.ui.theme.BadgeHd
import com.ralvenor.tv.ui.theme.BgCard
import com.ralvenor.tv.ui.theme.BgPrimary
import com.ralvenor.tv.ui.theme.BorderAccent
import com.ralvenor.tv.ui.theme.BorderDefault
import com.ralvenor.tv.ui.theme.PlayerBorderColor
import com.ralvenor.tv.ui.theme.TextPrimary

// ─── Player Screen ────────────────────────────────────────────────────────────

@Composable
fun PlayerScreen(viewModel: MainViewModel) {
    val channels by viewModel.channels.collectAsState()
    val activeChannel by viewModel.activeChannel.collectAsState()
    val showPlaceholder by viewModel.showPlaceholder.collectAsState()
    val isBuffering by viewModel.isBuffering.collectAsState()
    val error by viewModel.error.collectAsState()
    var showControls by remember { mutableStateOf(true) }
    var isFullscreen by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgPrimary)
            .statusBarsPadding()
    ) {
        VideoPlayerView(
            player = viewModel.playerManager.exoPlayer,
            showPlaceholder = showPlaceholder,
            isBuffering = isBuffering,
            error = error,
            onPlayClick = { viewModel.onInitialPlay() },
            onRetry = { viewModel.retryCurrentChannel() },
            showControls = showControls,
            onToggleControls = { showControls = !showControls },
            onFullscreenToggle = { isFullscreen = !isFullscreen },
            modifier = if (isFullscreen) {
                Modifier.fillMaxSize()
            } else {
                // At most 60% of the screen's height, so that a landscape screen keeps room for the list.
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(12.dp)
                    .heightIn(max = (LocalConfiguration.current.screenHeightDp * 0.6f).dp)
                    .aspectRatio(16f / 9f)
                    .border(1.dp, PlayerBorderColor, RoundedCornerShape(12.dp))
            }
        )

        // The channel list hides while the player fills the screen.
        if (!isFullscreen) {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                items(channels, key = { it.id }) { channel ->
                    val isActive = channel.id == activeChannel?.id
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp)
                            .background(BgCard, RoundedCornerShape(12.dp))
                            .border(1.dp, if (isActive) BorderAccent else BorderDefault, RoundedCornerShape(12.dp))
                            .clickable { viewModel.selectChannel(channel) }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            channel.name,
                            color = if (isActive) BadgeActive else TextPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f)
                        )
                        if (isActive) {
                            Text("● PLAYING", color = BadgeActive, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(8.dp))
                        }
                        Box(
                            modifier = Modifier
                                .border(1.dp, BadgeHd, RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(channel.quality, color = BadgeHd, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
