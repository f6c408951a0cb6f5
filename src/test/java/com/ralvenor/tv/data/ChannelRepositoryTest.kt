package com.ralvenor.tv.data

import com.ralvenor.tv.data.models.Channel
import com.ralvenor.tv.serveChannels
import com.ralvenor.tv.startStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ChannelRepositoryTest {
    @Before
    fun standIn() {
        startStandIn()
    }

    @After
    fun defaultAddress() {
        System.clearProperty("channels.url")
    }

    @Test
    fun fetchesChannelsProxiesAndUpdateWithoutHidden() = runBlocking {
        val data = ChannelRepository().fetchChannels().getOrThrow()
        assertEquals((1..6).toList(), data.channels.map { it.id })
        assertEquals(listOf("http://127.0.0.1:8080/proxy/", "http://127.0.0.1:8080/proxy2/"), data.proxies)
        assertEquals(2, data.appUpdate?.versionCode)

        // keys that a channel leaves out keep the model's defaults
        serveChannels("""{"channels": [{"id": 9, "name": "Bare", "mpd": "http://127.0.0.1:8080/hls/index.m3u8"}]}""")
        val bare = ChannelRepository().fetchChannels().getOrThrow().channels.single()
        assertEquals(Channel(9, "Bare", "", "HD", "http://127.0.0.1:8080/hls/index.m3u8", "", "", "", "active"), bare)
    }

    @Test
    fun unreachableAddressAndBadStatusFail() = runBlocking {
        System.setProperty("channels.url", "http://127.0.0.1:1/channels.json")
        assertTrue(ChannelRepository().fetchChannels().isFailure)
        System.setProperty("channels.url", "http://127.0.0.1:8080/missing.json")
        assertEquals("HTTP 404", ChannelRepository().fetchChannels().exceptionOrNull()?.message)
    }
}
