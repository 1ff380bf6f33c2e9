/*
 * Acts as a second user against the same server. post logs in by password and calls an endpoint
 * with the returned token. The WebSocket, opened only by connect, binds the account and collects
 * pushed JSON frames. The socket thread appends frames while tests read them, hence a
 * copy-on-write list; close releases a connected socket.
 */
package com.nordabex.meituan

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Another seeded user on another device: a plain WebSocket client and HTTP calls to the server. */
class OtherUser(private val account: String) {
    /**
     * Written by the socket thread and read by test code polling with idleUntil.
     */
    val frames = CopyOnWriteArrayList<JSONObject>()
    private val socket = object : WebSocketClient(URI(System.getProperty("meituan.socket"))) {
        // On open, binds the account under device id "other", apart from the app's own connection.
        override fun onOpen(handshakedata: ServerHandshake) = send("client_bind:{\"account\":\"$account\",\"deviceId\":\"other\"}")
        override fun onMessage(message: String) {
            // Only messages that start like a JSON object are kept; other text is dropped.
            if (message.startsWith("{")) frames += JSON.parseObject(message)
        }
        override fun onClose(code: Int, reason: String, remote: Boolean) {}
        override fun onError(ex: Exception) {}
    }

    /**
     * Fails the test if the handshake takes longer than 10 seconds.
     */
    fun connect(): OtherUser = apply { check(socket.connectBlocking(10, TimeUnit.SECONDS)) }

    fun close() = socket.closeBlocking()

    /** Posts [body] to the server's [path] logged in as [mobile]/[password]; returns the envelope. */
    fun post(mobile: String, password: String, path: String, body: Map<String, Any>): JSONObject {
        // Each post performs a fresh password login, so no token is carried between calls.
        val login = call("/api/pwd/login", null, mapOf("username" to mobile, "password" to password))
        return call(path, login.getJSONObject("data").getString("token"), body)
    }

    private fun call(path: String, token: String?, body: Map<String, Any>): JSONObject {
        val conn = URL(System.getProperty("meituan.server") + path).openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        // The token goes in the jwt-token header; the login call itself sends none.
        if (token != null) conn.setRequestProperty("jwt-token", token)
        conn.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        // For a status of 400 or above, HttpURLConnection throws here instead of returning an
        // envelope.
        return JSON.parseObject(conn.inputStream.readBytes().toString(Charsets.UTF_8))
    }
}
