/*
 * Draws a 56dp top bar with a two-color logo at the start and a live clock badge at the end. A
 * coroutine tied to this composable rewrites a remembered time string about once a second, and
 * each change recomposes the row. The badge stays out of the layout until the first tick fills the
 * string.
 */
package com.ralvenor.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvenor.tv.ui.theme.AccentGreen
import com.ralvenor.tv.ui.theme.BgPrimary
import com.ralvenor.tv.ui.theme.BgSurface
import com.ralvenor.tv.ui.theme.TextPrimary
import com.ralvenor.tv.ui.theme.TextSecondary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.delay

@Composable
fun HeaderBar(modifier: Modifier = Modifier) {
    // Starts empty so the badge is hidden until the effect has formatted a first time.
    var timeText by remember { mutableStateOf("") }

    // The constant Unit key starts the loop once when HeaderBar enters composition, and the loop
    // is cancelled when HeaderBar leaves.
    LaunchedEffect(Unit) {
        // Locale.US keeps the AM/PM marker in English, and the zone is fixed to Asia/Dhaka, not
        // the device zone. For example, 14:05:09 there shows as 02:05:09 PM.
        val sdf = SimpleDateFormat("hh:mm:ss a", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("Asia/Dhaka")
        while (true) {
            timeText = sdf.format(Date()).uppercase()
            // The loop suspends here, so cancellation from leaving composition takes effect at
            // this point.
            delay(1000)
        }
    }

    // SpaceBetween pins the logo to the start and the badge to the end. While the badge is hidden,
    // the logo sits alone at the start.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(BgPrimary.copy(alpha = 0.9f))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Styled Logo
        Text(
            text = buildAnnotatedString {
                // Two spans in one Text keep both words on a shared baseline and font size, so
                // only their color differs.
                withStyle(SpanStyle(color = TextPrimary, fontWeight = FontWeight.Black)) {
                    append("RalveNor ")
                }
                withStyle(SpanStyle(color = AccentGreen, fontWeight = FontWeight.Black)) {
                    append("TV")
                }
            },
            fontSize = 20.sp
        )

        // Time Badge
        if (timeText.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .background(BgSurface, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            ) {
                Text(
                    text = timeText,
                    color = TextSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.5.sp
                )
            }
        }
    }
}
