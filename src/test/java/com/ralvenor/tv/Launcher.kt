package com.ralvenor.tv

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.view.captureToBitmapAsync
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app in its host (Robolectric) against the stand-in server of stubs/ for a few
 * seconds, prints the texts on screen and writes target/screen.png. `mvn -B test -Dtest=Launcher`
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val activity = launchApp()
        idleUntil(5_000) { false }
        rule.waitForIdle()
        println("Channels from ${System.getProperty("channels.url", "the stand-in")}: " +
            activity.viewModel.channels.value.joinToString { it.name })
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .forEach { node -> println("  " + node.config[SemanticsProperties.Text].joinToString(" ")) }
        val capture = activity.window.decorView.captureToBitmapAsync()
        while (!capture.isDone) shadowOf(Looper.getMainLooper()).idle()
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { capture.get().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
