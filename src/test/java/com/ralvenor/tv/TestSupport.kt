package com.ralvenor.tv

import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.UnknownHostException
import java.time.Duration
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf

/** Starts `java stubs/StubServer.java port folder` and waits until it answers; it ends with the JVM. */
fun startStandIn(port: Int = 8080, folder: String = "stubs"): Int {
    if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return port
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/StubServer.java", "$port", folder).inheritIO().start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    val end = System.currentTimeMillis() + 30_000
    while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
        check(process.isAlive && System.currentTimeMillis() < end) { "stand-in server did not start" }
        Thread.sleep(100)
    }
    return port
}

/** Serves [channelsJson] as channels.json from a stand-in of its own and points the app at it. */
fun serveChannels(channelsJson: String) {
    val folder = File.createTempFile("stand-in", "").apply { delete(); mkdirs() }
    File(folder, "channels.json").writeText(channelsJson)
    val port = ServerSocket(0).use { it.localPort }
    startStandIn(port, folder.path)
    System.setProperty("channels.url", "http://127.0.0.1:$port/channels.json")
}

/** Runs the main looper (player callbacks, view-model delays) while real HTTP threads work. */
fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
    return done()
}

/** Flag images are on the internet, which tests don't reach: every host lookup fails at once. */
fun noImageNetwork() {
    val client = OkHttpClient.Builder().dns(object : Dns { override fun lookup(hostname: String) = throw UnknownHostException(hostname) }).build()
    Coil.setImageLoader(ImageLoader.Builder(ApplicationProvider.getApplicationContext()).okHttpClient(client).build())
}

/** Starts the app as its launcher does, once the stand-in serves the channel list. */
fun launchApp(): MainActivity {
    startStandIn()
    noImageNetwork()
    var activity: MainActivity? = null
    ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    return activity!!
}
