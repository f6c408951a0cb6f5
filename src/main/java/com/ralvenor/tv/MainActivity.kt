package com.ralvenor.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ralvenor.tv.ui.screens.HomeScreen
import com.ralvenor.tv.ui.screens.PlayerScreen
import com.ralvenor.tv.ui.theme.RalveNorTVTheme

class MainActivity : ComponentActivity() {
    val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model outlives a recreated activity; its player and listener are set up once.
        if (viewModel.playerManager.exoPlayer == null) viewModel.initPlayer()
        setContent {
            RalveNorTVTheme {
                val isPlayerOpen by viewModel.isPlayerOpen.collectAsState()
                BackHandler(enabled = isPlayerOpen) { viewModel.closePlayer() }
                if (isPlayerOpen) PlayerScreen(viewModel) else HomeScreen(viewModel)
            }
        }
    }
}
