/*
 * Launches the whole app on a landscape screen and works each on-screen player control through
 * Compose semantics. It checks the effect on ExoPlayer, on the PlayerView found in the view tree
 * and on the system music stream. The steps share one player and run in order, each starting from
 * the state the previous one left, so reordering them changes what the assertions see.
 */
package com.ralvenor.tv.ui

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvenor.tv.idleUntil
import com.ralvenor.tv.launchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A landscape screen (a TV): the picture leaves room for the channel list under it.
@Config(qualifiers = "w960dp-h540dp-land")
@RunWith(AndroidJUnit4::class)
class PlayerControlsTest {
    /**
     * An empty rule launches nothing; launchApp starts the activity, and the rule then finds its
     * composition.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Depth-first search of the view tree that returns the first PlayerView, or null. The
     * PlayerView is a classic View, so Compose semantics cannot reach its resizeMode.
     */
    private fun findPlayerView(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findPlayerView(group.getChildAt(it)) } }

    @Test
    fun controlsDriveThePlayer() {
        val activity = launchApp()
        val viewModel = activity.viewModel
        assertTrue(idleUntil { viewModel.channels.value.isNotEmpty() })
        // The channel list offers an app update whose dialog would otherwise cover the controls,
        // so it is dismissed first.
        rule.onNodeWithText("Ignore").performClick()
        viewModel.selectChannel(viewModel.channels.value.first())
        val player = viewModel.playerManager.exoPlayer!!
        assertTrue(idleUntil { player.playbackState == Player.STATE_READY })
        // Lets Compose redraw with the ready player before any control is clicked.
        rule.waitForIdle()

        // play / pause
        rule.onNodeWithContentDescription("Play/Pause").performClick()
        // One click while playing pauses, and playWhenReady, not playbackState, records it.
        assertFalse(player.playWhenReady)

        // quality
        rule.onAllNodesWithText("HD", useUnmergedTree = true)[0].performClick()
        rule.onNodeWithText("720p (HD)").performClick()
        assertEquals(720, player.trackSelectionParameters.maxVideoHeight)
        // After a choice the button shows that quality, so the menu is reopened through the label
        // 720p.
        rule.onNodeWithText("720p").performClick()
        rule.onNodeWithText("Auto (Max)").performClick()
        assertTrue(player.trackSelectionParameters.forceHighestSupportedBitrate)
        // Auto both forces the highest supported bitrate and lifts the height cap to
        // Int.MAX_VALUE.
        assertEquals(Int.MAX_VALUE, player.trackSelectionParameters.maxVideoHeight)

        // aspect ratio: FIT -> ZOOM -> FILL -> FIT
        val playerView = findPlayerView(activity.window.decorView)!!
        // Each click moves to the next mode starting from FIT, so three clicks come back to FIT;
        // waitForIdle lets the PlayerView take the new mode before it is read.
        for (mode in listOf(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIT)) {
            rule.onNodeWithContentDescription("Aspect Ratio").performClick()
            rule.waitForIdle()
            assertEquals(mode, playerView.resizeMode)
        }

        // volume: a tap halfway along the 60 dp track, then a drag to 90% of it
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        rule.onNodeWithContentDescription("Volume").performTouchInput {
            // The track starts 4 dp past the right edge of the Volume node's bounds, so offsets
            // along it are measured from there.
            val start = width + 4.dp.toPx()
            click(Offset(start + 30.dp.toPx(), centerY))
        }
        // 30 of 60 dp is half the track: with a maximum of 15, this expects 7, as integer division
        // drops the half step.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        rule.onNodeWithContentDescription("Volume").performTouchInput {
            val start = width + 4.dp.toPx()
            swipe(Offset(start + 6.dp.toPx(), centerY), Offset(start + 54.dp.toPx(), centerY))
        }
        // The drag ends at 54 of 60 dp, 0.9 of the track; with a maximum of 15 that is 13.5,
        // truncated to 13.
        assertEquals((max * 0.9f).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // fullscreen hides the channel list, and brings it back
        rule.onNodeWithContentDescription("Fullscreen").performClick()
        // Sports Live is a channel name, used to tell whether the list is shown.
        rule.onNodeWithText("Sports Live").assertDoesNotExist()
        rule.onNodeWithContentDescription("Fullscreen").performClick()
        rule.onNodeWithText("Sports Live").assertIsDisplayed()

        // a tap on the picture hides the controls
        rule.onRoot().performTouchInput { click(Offset(centerX, 80.dp.toPx())) }
        rule.onNodeWithContentDescription("Play/Pause").assertDoesNotExist()
    }
}
