package com.ralvenor.tv.data

import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.ralvenor.tv.data.models.AppUpdate
import com.ralvenor.tv.data.models.Channel
import com.ralvenor.tv.data.models.GistChannelResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the channel list JSON. Its address is the system property `channels.url`; without it, the
 * stand-in server on this machine.
 */
class ChannelRepository {
    // Each channel starts from the model's own defaults; Gson then sets the keys that the list gives.
    private val gson = GsonBuilder()
        .registerTypeAdapter(Channel::class.java, InstanceCreator { Channel(id = 0, name = "", mpd = "") })
        .create()

    data class ChannelData(
        val channels: List<Channel>,
        val proxies: List<String>,
        val appUpdate: AppUpdate?
    )

    suspend fun fetchChannels(): Result<ChannelData> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(System.getProperty("channels.url", DEFAULT_URL)).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("HTTP $code")
                val json = connection.inputStream.bufferedReader().use { it.readText() }
                val response = gson.fromJson(json, GistChannelResponse::class.java)
                    ?: throw IOException("Empty channel list")
                ChannelData(response.activeChannels, response.proxies ?: emptyList(), response.app_update)
            } finally {
                connection.disconnect()
            }
        }
    }

    companion object {
        const val DEFAULT_URL = "http://127.0.0.1:8080/channels.json"
    }
}
