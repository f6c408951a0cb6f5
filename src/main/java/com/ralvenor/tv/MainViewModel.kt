/*
 * Holds the screen state of a live TV app as StateFlows: the channel list, proxies, update info,
 * football fixtures and the player's open, buffering and error status. On creation it fetches
 * channels and matches once, then polls channels every 30 s and fixtures every 60 s for as long as
 * the ViewModel lives. Playback runs from selectChannel or a retry through loadChannelInternal to
 * PlayerManager.loadChannel. Load errors come back through that call's callback, and player errors
 * through the listener that initPlayer installs. One shared retryJob holds the pending delayed
 * load, and each new action cancels it first.
 */
package com.ralvenor.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.ralvenor.tv.data.ChannelRepository
import com.ralvenor.tv.data.MatchRepository
import com.ralvenor.tv.data.models.AppUpdate
import com.ralvenor.tv.data.models.Channel
import com.ralvenor.tv.data.models.Fixture
import com.ralvenor.tv.data.models.ProcessedMatch
import com.ralvenor.tv.player.PlayerManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val channelRepo = ChannelRepository()
    private val matchRepo = MatchRepository(application)
    val playerManager = PlayerManager(application)

    // State
    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    val channels: StateFlow<List<Channel>> = _channels

    private val _proxies = MutableStateFlow<List<String>>(emptyList())
    val proxies: StateFlow<List<String>> = _proxies

    private val _activeChannel = MutableStateFlow<Channel?>(null)
    val activeChannel: StateFlow<Channel?> = _activeChannel

    private val _appUpdate = MutableStateFlow<AppUpdate?>(null)
    val appUpdate: StateFlow<AppUpdate?> = _appUpdate

    private val _isPlayerOpen = MutableStateFlow(false)
    val isPlayerOpen: StateFlow<Boolean> = _isPlayerOpen

    /**
     * Starts true and is cleared whenever playback is opened; closePlayer sets it again.
     */
    private val _showPlaceholder = MutableStateFlow(true)
    val showPlaceholder: StateFlow<Boolean> = _showPlaceholder

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * Starts true so the UI shows loading before the first fetch returns; only fetchChannels
     * changes it.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _liveMatches = MutableStateFlow<List<Fixture>>(emptyList())
    val liveMatches: StateFlow<List<Fixture>> = _liveMatches

    private val _upcomingMatches = MutableStateFlow<List<Fixture>>(emptyList())
    val upcomingMatches: StateFlow<List<Fixture>> = _upcomingMatches

    // Internal state
    private var isRetryingProxy = false
    private var playerListener: Player.Listener? = null
    /**
     * Counts user retries since the last selectChannel; from the third one on, retryCurrentChannel
     * may force a proxy.
     */
    private var manualRetryCount = 0
    private var retryJob: Job? = null
    /**
     * Counts automatic reloads after player errors; it is reset on STATE_READY and by
     * selectChannel.
     */
    private var backgroundRetryCount = 0

    /**
     * Each refresh loop waits one full interval before its first fetch, so it does not repeat the
     * initial load.
     */
    init {
        fetchChannels()
        loadMatches()
        startChannelRefresh()
        startFixtureRefresh()
    }

    /**
     * Must run before player errors can trigger automatic reloads, since the retry logic lives
     * only in this listener.
     */
    fun initPlayer() {
        val player = playerManager.initPlayer()
        playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                _isBuffering.value = playbackState == Player.STATE_BUFFERING
                // Reaching READY clears any error and restores the full budget of three automatic
                // reloads for later failures.
                if (playbackState == Player.STATE_READY) {
                    _error.value = null
                    backgroundRetryCount = 0
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Errors that arrive while no channel is active are ignored.
                val currentChannel = _activeChannel.value ?: return
                // Counts 0, 1 and 2 pass, so the first three errors each schedule a reload after 1
                // s; the fourth shows the message instead.
                if (backgroundRetryCount < 3) {
                    backgroundRetryCount++
                    _error.value = null
                    _isBuffering.value = true
                    // Only one delayed reload may be pending; an older one is dropped.
                    retryJob?.cancel()
                    retryJob = viewModelScope.launch {
                        delay(1000)
                        loadChannelInternal(currentChannel, false)
                    }
                } else {
                    _error.value = "Playback Error. Stream might be offline."
                }
            }
            // A playing player clears the spinner even if no READY event has updated it.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) _isBuffering.value = false
            }
        }
        player.addListener(playerListener!!)
    }

    /**
     * Used only at startup; it sets an error text on failure, and the loading flag is cleared on
     * both outcomes.
     */
    private fun fetchChannels() {
        viewModelScope.launch {
            _isLoading.value = true
            val result = channelRepo.fetchChannels()
            result.onSuccess { data ->
                _channels.value = data.channels
                _proxies.value = data.proxies
                _appUpdate.value = data.appUpdate
            }.onFailure {
                _error.value = "Failed to load channels: ${it.message}"
            }
            _isLoading.value = false
        }
    }

    /**
     * Failures are ignored here, so the last good lists stay in place; the loop ends only when
     * viewModelScope is cancelled.
     */
    private fun startChannelRefresh() {
        viewModelScope.launch {
            delay(30000)
            while (true) {
                val result = channelRepo.fetchChannels()
                result.onSuccess { data ->
                    _channels.value = data.channels
                    _proxies.value = data.proxies
                    _appUpdate.value = data.appUpdate
                }
                delay(30000)
            }
        }
    }

    private fun loadMatches() {
        viewModelScope.launch {
            val matches = matchRepo.loadMatches()
            updateFixtures(matches)
        }
    }

    /**
     * Polls fixtures every 60 s with no error handling of its own, until viewModelScope is
     * cancelled.
     */
    private fun startFixtureRefresh() {
        viewModelScope.launch {
            delay(60000)
            while (true) {
                val matches = matchRepo.loadMatches()
                updateFixtures(matches)
                delay(60000)
            }
        }
    }

    private fun updateFixtures(matches: List<ProcessedMatch>) {
        // getFixtures returns a pair split into live and upcoming fixtures.
        val (live, upcoming) = matchRepo.getFixtures(matches)
        _liveMatches.value = live
        _upcomingMatches.value = upcoming
    }

    fun onInitialPlay() {
        // Does nothing until at least one channel has loaded.
        val firstChannel = _channels.value.firstOrNull() ?: return
        _isPlayerOpen.value = true
        _showPlaceholder.value = false
        // The player opens at once; loading of the first channel starts 300 ms later, unless the
        // player is closed or another channel is chosen first.
        retryJob = viewModelScope.launch {
            delay(300)
            selectChannel(firstChannel)
        }
    }

    /**
     * Cancelling retryJob first stops a stale delayed load from replacing the newly chosen
     * channel, and both retry counters restart at zero.
     */
    fun selectChannel(channel: Channel) {
        retryJob?.cancel()
        isRetryingProxy = false
        backgroundRetryCount = 0
        manualRetryCount = 0
        _isPlayerOpen.value = true
        _showPlaceholder.value = false
        _activeChannel.value = channel
        _error.value = null
        _isBuffering.value = true
        loadChannelInternal(channel)
    }

    fun openPlayer() {
        _isPlayerOpen.value = true
    }

    fun closePlayer() {
        _isPlayerOpen.value = false
        // A delayed load (first channel, or a reload after an error) must not start the closed
        // player again.
        retryJob?.cancel()
        playerManager.exoPlayer?.stop()
        _showPlaceholder.value = true
    }

    fun retryCurrentChannel() {
        val channel = _activeChannel.value ?: return
        // Cancel any pending background retries to prevent overlapping loads if the user fires manually
        retryJob?.cancel()

        manualRetryCount++
        _error.value = null
        _isBuffering.value = true

        // A proxy is used only for streams without DRM that are not DASH.
        val canProxy = !channel.hasDrm && !channel.isDash
        // For example, the first and second manual retries load normally, while the third and
        // later ones force the proxy when at least one proxy is known.
        val forceProxy = manualRetryCount >= 3 && canProxy && _proxies.value.isNotEmpty()
        loadChannelInternal(channel, forceProxy)
    }

    private fun loadChannelInternal(channel: Channel, forceProxy: Boolean = false) {
        // The callback reports load failures from PlayerManager and stops the buffering spinner.
        playerManager.loadChannel(channel, _proxies.value, forceProxy) { errorMsg ->
            _error.value = errorMsg
            _isBuffering.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        // When initPlayer never ran, the elvis return leaves the function before release is
        // called.
        playerManager.exoPlayer?.removeListener(playerListener ?: return)
        playerManager.release()
    }
}
