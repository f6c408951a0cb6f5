package com.ralvenor.tv

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvenor.tv.data.models.ProcessedMatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launchShowsHomeScreen() {
        launchApp()
        rule.onNodeWithText("RalveNor TV").assertExists()
        rule.onNodeWithText("FIFA World Cup").assertExists()
        rule.onNodeWithText("Powered by Brightwave — Premium Digital Subscriptions").assertExists()
    }

    @Test
    fun bannerPlaysFirstChannelAndBackClosesPlayer() {
        val activity = launchApp()
        val viewModel = activity.viewModel
        assertTrue(idleUntil { viewModel.channels.value.isNotEmpty() })
        rule.onNodeWithText("Ignore").performClick()
        rule.onNodeWithText("FIFA World Cup").performClick()
        val player = viewModel.playerManager.exoPlayer!!
        assertTrue(idleUntil { player.playbackState == Player.STATE_READY })
        assertEquals("Sports HD 1", viewModel.activeChannel.value?.name)

        rule.waitForIdle()
        activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        assertFalse(viewModel.isPlayerOpen.value)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        rule.onNodeWithText("FIFA World Cup").assertExists()
        rule.onNodeWithText("FIFA World Cup").performClick()
        assertSame(player, viewModel.playerManager.exoPlayer)
    }

    @Test
    fun failedChannelListShowsErrorAndBannerWaits() {
        System.setProperty("channels.url", "http://127.0.0.1:1/channels.json")
        try {
            val viewModel = launchApp().viewModel
            assertTrue(idleUntil { viewModel.error.value != null })
            assertTrue(viewModel.error.value!!.startsWith("Failed to load channels: "))
            rule.onNodeWithText("FIFA World Cup").performClick()
            assertFalse(viewModel.isPlayerOpen.value)
        } finally {
            System.clearProperty("channels.url")
        }
    }

    @Test
    fun channelTapInPlayerScreenPlaysIt() {
        val viewModel = launchApp().viewModel
        assertTrue(idleUntil { viewModel.channels.value.isNotEmpty() })
        viewModel.openPlayer()
        rule.onNodeWithText("Watch FIFA World Cup 2026").assertExists()
        rule.onNodeWithText("Sports Live").performClick()
        rule.onNodeWithText("● PLAYING").assertExists()
        assertEquals(2, viewModel.activeChannel.value?.id)
        assertTrue(idleUntil { viewModel.playerManager.exoPlayer!!.playbackState == Player.STATE_READY })
    }

    @Test
    fun idlePlayerStartsFirstChannelOnPlay() {
        val viewModel = launchApp().viewModel
        assertTrue(idleUntil { viewModel.channels.value.isNotEmpty() })
        viewModel.openPlayer()
        rule.onNodeWithText("Tap play to start the HD live stream.").performClick()
        assertTrue(idleUntil { viewModel.activeChannel.value != null })
        assertEquals(1, viewModel.activeChannel.value?.id)

        // closed again before the first channel's load starts: it does not start
        viewModel.closePlayer()
        viewModel.onInitialPlay()
        viewModel.closePlayer()
        assertFalse(idleUntil(1_000) { viewModel.isPlayerOpen.value })
    }

    @Test
    fun socialBannerOpensItsLink() {
        val activity = launchApp()
        rule.onNodeWithText("Join us on Telegram for match links and updates").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.social_url), intent.dataString)
    }

    @Test
    fun homeShowsLiveAndUpcomingCards() {
        val viewModel = launchApp().viewModel
        val now = System.currentTimeMillis()
        fun match(id: Int, home: String, away: String, offset: Long) =
            ProcessedMatch(id, home, "", away, "", "", "", "15/06/2026 • 9:00 PM (BD)", now + offset)
        // The view model's own fixture step, fed matches around now instead of the bundled dates.
        val update = MainViewModel::class.java.getDeclaredMethod("updateFixtures", List::class.java)
        update.isAccessible = true
        update.invoke(viewModel, listOf(match(1, "Brazil", "Morocco", -1_800_000), match(2, "Spain", "Uruguay", 7_200_000)))
        rule.onNodeWithText("Brazil").assertExists()
        rule.onNodeWithText("Live Now").assertExists()
        rule.onNodeWithText("Spain").assertExists()
        rule.onNodeWithText("15/06/2026 • 9:00 PM (BD)").assertExists()
    }
}
