/*
 * Serves in-memory text files over HTTPS on the loopback address, using a key pair that keytool
 * generates for this run. Construction writes a PKCS12 keystore, builds one SSLContext that both
 * presents that key and trusts that certificate, starts the server with it and installs its socket
 * factory as HttpsURLConnection's default. close stops the server and restores the factory that
 * was the default before. Each request is answered by looking up its exact URI path in files.
 */
package com.renrinex.android.asdk.testing

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * The game's CDN over HTTPS on 127.0.0.1: serves [files] (path → text) with a certificate made by
 * the JDK's keytool for this run, which this JVM's HttpsURLConnection trusts until [close].
 */
class HttpsCdn : Closeable {
    val files = ConcurrentHashMap<String, String>()
    /**
     * This is captured before the server's initializer replaces the default, since property
     * initializers run in declaration order.
     */
    private val previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val tls: SSLContext = SSLContext.getInstance("TLS").apply {
        // The temp file is deleted at once so that keytool can create the keystore at that path
        // itself.
        val store = File.createTempFile("cdn", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(keytool, "-genkeypair", "-alias", "cdn", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=IP:127.0.0.1", "-validity", "1", "-storetype", "PKCS12", "-keystore", store.path,
            "-storepass", "cdn-pass").redirectErrorStream(true).start()
        // A non-zero exit fails construction, with keytool's combined output as the message.
        check(made.waitFor() == 0) { made.inputStream.readBytes().decodeToString() }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "cdn-pass".toCharArray()) } }
        // The trust store holds only the generated certificate, under the alias "cdn".
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("cdn", keys.getCertificate("cdn"))
        }
        init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "cdn-pass".toCharArray()) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }.trustManagers, null)
    }
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(tls)
        createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]?.toByteArray()
            // A missing path gets 404 with length -1, meaning no body; otherwise the length is the
            // byte count of the text.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        start()
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
    }

    /**
     * The port is read from the bound address because port 0 asked the system for a free one.
     */
    val baseUrl: String get() = "https://127.0.0.1:${server.address.port}"

    override fun close() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
    }
}
