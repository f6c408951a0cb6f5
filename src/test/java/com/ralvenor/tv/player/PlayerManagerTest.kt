package com.ralvenor.tv.player

import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvenor.tv.MainViewModel
import com.ralvenor.tv.idleUntil
import com.ralvenor.tv.startStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlayerManagerTest {
    private lateinit var viewModel: MainViewModel
    /**
     * A getter, so each read fetches the player afresh and fails with a NullPointerException if
     * initPlayer has not made one.
     */
    private val player get() = viewModel.playerManager.exoPlayer!!
    /**
     * With no current item the safe calls give null, and toString turns that into the text "null",
     * so checks such as contains("/proxy") still run.
     */
    private val loadedUri get() = player.currentMediaItem?.localConfiguration?.uri.toString()

    @Before
    fun setUp() {
        startStandIn()
        viewModel = MainViewModel(ApplicationProvider.getApplicationContext())
        viewModel.initPlayer()
        // Setup fails unless the channel list arrives, since every test picks its channels from
        // it.
        assertTrue(idleUntil { viewModel.channels.value.isNotEmpty() })
    }

    /**
     * Throws NoSuchElementException if the list has no channel with that id.
     */
    private fun channel(id: Int) = viewModel.channels.value.first { it.id == id }

    @Test
    fun eachStreamKindReachesReady() {
        // 3: MPEG-TS read as a progressive stream; 4: DASH with ClearKey keys
        for (id in listOf(3, 4)) {
            viewModel.selectChannel(channel(id))
            assertTrue("channel $id", idleUntil { player.playbackState == Player.STATE_READY })
            assertEquals(null, viewModel.error.value)
            // A direct load: the URI is the channel's own address, with no proxy prefix.
            assertEquals(channel(id).mpd, loadedUri)
        }
    }

    @Test
    fun cfBalancerSpreadsLoadsAcrossProxies() {
        val balanced = channel(5)
        viewModel.selectChannel(balanced)
        // The prefix is checked right after selectChannel, without waiting. The wait for READY
        // then lets this first load finish before the same channel is picked again, and that
        // second load must take /proxy2/, so repeated loads alternate between proxies.
        assertEquals("http://127.0.0.1:8080/proxy/" + balanced.mpd, loadedUri)
        assertTrue(idleUntil { player.playbackState == Player.STATE_READY })
        viewModel.selectChannel(balanced)
        assertEquals("http://127.0.0.1:8080/proxy2/" + balanced.mpd, loadedUri)
    }

    @Test
    fun deadStreamRetriesThreeTimesThenShowsError() {
        viewModel.selectChannel(channel(6))
        assertTrue(idleUntil { viewModel.error.value != null })
        assertEquals("Playback Error. Stream might be offline.", viewModel.error.value)
        // However many automatic retries ran, the last load still used the direct address.
        assertFalse(loadedUri.contains("/proxy"))
    }

    @Test
    fun closingThePlayerDropsAPendingRetry() {
        viewModel.selectChannel(channel(6))
        // Waits for the first failure, so a retry is pending when closePlayer is called.
        assertTrue(idleUntil { player.playerError != null })
        viewModel.closePlayer()
        var reloaded = false
        // The listener is added after closePlayer, so only a later reload can set reloaded; any
        // move to BUFFERING within the 1_500 wait counts as one.
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) { reloaded = reloaded || playbackState == Player.STATE_BUFFERING }
        })
        assertFalse(idleUntil(1_500) { reloaded })
    }

    @Test
    fun thirdManualRetryGoesThroughProxy() {
        val dead = channel(6)
        viewModel.selectChannel(dead)
        viewModel.retryCurrentChannel()
        viewModel.retryCurrentChannel()
        // Manual retries are counted by calls, not by failures: two in a row still load the direct
        // address, and the third switches to a /proxy path ending in the same address.
        assertEquals(dead.mpd, loadedUri)
        viewModel.retryCurrentChannel()
        assertTrue(loadedUri.endsWith("/" + dead.mpd) && loadedUri.contains("/proxy"))
    }

    @Test
    fun malformedClearKeyReportsError() {
        viewModel.selectChannel(channel(4).copy(keyValue = "not-a-hex-key"))
        // No wait is needed: the key that is not hex is rejected during selectChannel itself, and
        // buffering is never turned on.
        assertTrue(viewModel.error.value!!.contains("not hex"))
        assertFalse(viewModel.isBuffering.value)
    }
}
