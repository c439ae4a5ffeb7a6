package com.syvinor.shake

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The backend stand-in (stubs/server.js) for tests: started once on a free port, with the SDK's
 * `shake.api.url` and `shake.chat.url` pointed at it, and its control routes.
 */
object StandIn {
    private val client = OkHttpClient()

    /**
     * lazy, so node starts once per JVM, on the first read.
     */
    val url: String by lazy {
        // Port 0 lets the system pick a free port; the first line of output carries the URL.
        val process = ProcessBuilder("node", "stubs/server.js", "--port", "0").redirectErrorStream(true).start()
        // Stops node when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        val started = output.readLine() ?: error("the stand-in did not start")
        // Drains the rest of the output so node never blocks on a full pipe; a daemon thread does
        // not keep the JVM alive.
        Thread { output.forEachLine { } }.apply { isDaemon = true }.start()
        Regex("http://\\S+/").find(started)!!.value.also {
            // The SDK must see these properties before it reads them, so StandIn.url is read
            // before any start.
            System.setProperty("shake.api.url", it)
            System.setProperty("shake.chat.url", it)
        }
    }

    /** Everything the stand-in received. */
    fun state(): JSONObject = JSONObject(call(Request.Builder().url(url + "control/state").build()))

    fun post(path: String, json: String = "{}"): String =
        call(Request.Builder().url(url + path).post(json.toRequestBody("application/json".toMediaType())).build())

    /**
     * use closes the response and frees its connection.
     */
    private fun call(request: Request): String = client.newCall(request).execute().use { it.body!!.string() }
}
