/*
 * Checks the update dialog the app builds from the app_update block of the channel list: when it
 * appears, what it offers when the update is forced, and what follows Update Now. Each test uses
 * the default list or serves its own through serveChannels. It then waits for the view model to
 * parse the update before looking at the screen.
 */
package com.ralvenor.tv.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvenor.tv.idleUntil
import com.ralvenor.tv.launchApp
import com.ralvenor.tv.serveChannels
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun defaultAddress() {
        // Removes the channels.url system property after each test, so an address set for one test
        // does not carry into the next in the same JVM.
        System.clearProperty("channels.url")
    }

    private fun launchWithUpdate(versionCode: Int, forced: Boolean, file: String) = run {
        serveChannels(
            """{"channels": [], "app_update": {"versionCode": $versionCode, "versionName": "9.9", "forceUpdate": $forced,
               "downloadUrl": "http://127.0.0.1:8080/update/$file"}}"""
        )
        launchApp().also { activity -> assertTrue(idleUntil { activity.viewModel.appUpdate.value != null }) }
    }

    @Test
    fun updateNowDownloadsAndStartsInstaller() {
        // the stand-in's own list offers version 2 over the installed 1
        val activity = launchApp()
        assertTrue(idleUntil { activity.viewModel.appUpdate.value != null })
        rule.onNodeWithText("New Update Available!").assertExists()
        rule.onNodeWithText("Ignore").assertExists()
        rule.onNodeWithText("Update Now").performClick()
        // The download runs in the background, so the test polls until an activity start is
        // recorded.
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // A content URI with a read grant lets the installer, another app, open the downloaded
        // file.
        assertEquals("content", intent.data?.scheme)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun sameVersionShowsNoDialog() {
        // Version code 1 equals the installed version, so appUpdate is set but no dialog appears.
        launchWithUpdate(1, false, "ralvenor-tv.apk")
        rule.onNodeWithText("New Update Available!").assertDoesNotExist()
    }

    @Test
    fun forcedUpdateHasNoIgnoreAndFailedDownloadOffersRetry() {
        // missing.apk is not on the server, so the download gets a 404.
        launchWithUpdate(5, true, "missing.apk")
        rule.onNodeWithText("Ignore").assertDoesNotExist()
        rule.onNodeWithText("Update Now").performClick()
        // fetchSemanticsNodes lets the wait poll for the message without the exception a failed
        // node assertion would throw.
        assertTrue(idleUntil { rule.onAllNodesWithText("Download failed: HTTP 404").fetchSemanticsNodes().isNotEmpty() })
        rule.onNodeWithText("Retry").performClick()
        // Retry returns the dialog to its Update Now state.
        rule.onNodeWithText("Update Now").assertExists()
    }
}
