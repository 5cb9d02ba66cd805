package co.fenvatra.app

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads an HTTP topic in ntfy's JSON message format: one JSON object a line, of which only the
 * `message` events count; each carries its payload as JSON text in `message`.
 */
internal object PulseTopic {

    data class Message(val time: Long, val title: String?, val payload: Map<String, Any?>)

    /** The messages the topic has cached; the server closes the response after them. */
    fun poll(topicUrl: String): List<Message> {
        val connection = open("${topicUrl.trimEnd('/')}/json?poll=1")
        try {
            return connection.inputStream.bufferedReader().useLines { lines -> lines.mapNotNull(::parse).toList() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Streams the topic's new messages until the connection drops (an [IOException]) or
     * [keepGoing], asked at each line, says no.
     */
    fun subscribe(topicUrl: String, onOpen: () -> Unit, keepGoing: () -> Boolean, onMessage: (Message) -> Unit) {
        val connection = open("${topicUrl.trimEnd('/')}/json")
        try {
            connection.inputStream.bufferedReader().useLines { lines ->
                onOpen()
                lines.takeWhile { keepGoing() }.mapNotNull(::parse).forEach(onMessage)
            }
        } finally {
            connection.disconnect()
        }
    }

    /** A `message` event whose payload is a JSON object, or null for anything else. */
    fun parse(line: String): Message? = runCatching {
        val event = JSONObject(line)
        if (event.optString("event") != "message") return null
        Message(
            time = event.optLong("time", System.currentTimeMillis() / 1000),
            title = event.optString("title").takeIf { it.isNotEmpty() },
            payload = toMap(JSONObject(event.getString("message"))),
        )
    }.getOrNull()

    private fun open(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        // A port out of range fails the connect with an unchecked exception; it is reported as an
        // IOException, like a topic that can't be reached.
        val status = try {
            connection.responseCode
        } catch (e: RuntimeException) {
            throw IOException("Can't open $url", e)
        }
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            throw IOException("HTTP $status from $url")
        }
        return connection
    }

    private fun toMap(obj: JSONObject): Map<String, Any?> =
        obj.keys().asSequence().associateWith { toValue(obj.get(it)) }

    private fun toValue(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> List(value.length()) { toValue(value.get(it)) }
        else -> value
    }

    private const val TIMEOUT_MILLIS = 10_000
}
