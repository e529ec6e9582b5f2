// Stand-in for the app's two outside servers, which can't be had here: the remote config server
// (GET var/config?appId&deviceId&l) and the barcode lookup server (GET barcode-api/search/{code}).
// It serves their answers from config.json (texts by language) and products.json (by barcode) beside it.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StandInServer(port: Int = 0, dataDir: File = File("stubs/server")) {

    private val configs = JsonParser.parseString(File(dataDir, "config.json").readText()).asJsonObject
    private val products = JsonParser.parseString(File(dataDir, "products.json").readText()).asJsonObject
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = http.address.port

    /** The base URLs that the app's settings qr.config.url and qr.barcode.url take. */
    val configUrl: String get() = "http://127.0.0.1:$port/var/"
    val barcodeUrl: String get() = "http://127.0.0.1:$port/barcode-api/"

    init {
        http.createContext("/var/config") { exchange ->
            val language = query(exchange)["l"]
            val config = configs.getAsJsonObject(language) ?: configs.getAsJsonObject(DEFAULT_LANGUAGE)
            answer(exchange, JsonObject().apply { add("data", config) })
        }
        http.createContext("/barcode-api/search/") { exchange ->
            val code = exchange.requestURI.path.substringAfterLast('/')
            val product = products.getAsJsonObject(code)
            answer(exchange, JsonObject().apply { if (product != null) add("result", product) })
        }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun answer(exchange: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        const val DEFAULT_LANGUAGE = "en"
    }
}
