package com.ralvenor.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralvenor.tv.data.models.Fixture
import com.ralvenor.tv.ui.theme.BgCard
import com.ralvenor.tv.ui.theme.BorderDefault
import com.ralvenor.tv.ui.theme.BorderHover
import com.ralvenor.tv.ui.theme.LiveGreen
import com.ralvenor.tv.ui.theme.TextPrimary
import com.ralvenor.tv.ui.theme.TextSecondary
import com.ralvenor.tv.ui.theme.UpcomingBlue

@Composable
fun LiveMatchCard(fixture: Fixture) {
    MatchCard(fixture, LiveGreen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(fixture.status, color = LiveGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(fixture.timeLeft, color = TextSecondary, fontSize = 11.sp)
        }
        Spacer(Modifier.height(8.dp))
        // progress is a percentage of the two-hour live window.
        LinearProgressIndicator(
            progress = fixture.progress / 100f,
            modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
            color = LiveGreen,
            trackColor = BorderHover
        )
    }
}

@Composable
fun UpcomingMatchCard(fixture: Fixture) {
    MatchCard(fixture, UpcomingBlue) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(fixture.match.dateDisplay, color = TextSecondary, fontSize = 11.sp, modifier = Modifier.weight(1f))
            Text(fixture.timeLeft, color = UpcomingBlue, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun MatchCard(fixture: Fixture, accent: Color, footer: @Composable () -> Unit) {
    val match = fixture.match
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BgCard, RoundedCornerShape(16.dp))
            .border(1.dp, BorderDefault, RoundedCornerShape(16.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Team(match.homeTeam, match.homeFlag, Modifier.weight(1f))
            Text("VS", color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black)
            Team(match.awayTeam, match.awayFlag, Modifier.weight(1f))
        }
        Spacer(Modifier.height(10.dp))
        footer()
    }
}

@Composable
private fun Team(name: String, flagUrl: String, modifier: Modifier) {
    Row(modifier = modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // A flag that fails to load leaves the plain placeholder box.
        AsyncImage(
            model = flagUrl,
            contentDescription = "$name flag",
            placeholder = ColorPainter(BorderHover),
            error = ColorPainter(BorderHover),
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(28.dp, 20.dp).clip(RoundedCornerShape(3.dp))
        )
        Spacer(Modifier.width(8.dp))
        Text(name, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}
