package com.nordabex.meituan.testsupport

import replacement.ReplacementServer
import java.io.File

/**
 * The replacement server for the whole test JVM. AppTestRunner keeps this package and the server's
 * out of Robolectric's sandbox, so every test class sees this one object; the app's comm reads
 * the two settings once, so the server keeps its addresses and only its state is renewed.
 */
object TestServer {
    private val seed = File("stubs/server/seed.json")
    private var server: ReplacementServer = ReplacementServer.start(0, 0, seed).also {
        System.setProperty("meituan.server", it.httpUrl())
        System.setProperty("meituan.socket", it.wsUrl())
    }

    /** Fresh seeded state on the same addresses. */
    @Synchronized
    fun restart() {
        val http = server.httpUrl().substringAfterLast(':').toInt()
        val ws = server.wsUrl().substringAfterLast(':').toInt()
        server.stop()
        server = ReplacementServer.start(http, ws, seed)
    }

    fun log(): List<String> = server.logLines()

    /** The last SMS code the server's log shows for this mobile (it stands in for the SMS gateway). */
    fun smsCode(mobile: String): String =
        log().mapNotNull { Regex("SMS code (\\d+) for $mobile").find(it)?.groupValues?.get(1) }.last()
}
