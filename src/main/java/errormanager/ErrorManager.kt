/*
 * Runs one WebSocket server that tells connections apart by the path in their handshake. A
 * connection to /client gets an ErrorSocket and one to /display gets a DisplaySocket; each is
 * stored as the connection's attachment, so later close and message events reach the same object.
 * Only client sockets are handed incoming text, and text from displays is dropped. start loads
 * both property files before the server starts, then blocks on a latch until onStart or a
 * connection-less onError releases it. shutdown closes the client sockets before stopping the
 * server.
 */
package errormanager

import errormanager.display.DisplaySocket
import errormanager.display.DisplaySocketHandler
import errormanager.socket.ErrorSocket
import errormanager.socket.ErrorSocketHandler
import org.java_websocket.WebSocket
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import propertystorage.MasterProperties
import propertystorage.MessageProperties
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/**
 * Serves the clients at /client and the displays at /display, both on one port.
 */
class ErrorManager(port: Int) : WebSocketServer(InetSocketAddress(port)) {

    /**
     * Opened once by onStart or by a server-level onError, so start also returns when the server
     * fails to come up with an error that has no connection.
     */
    private val started = CountDownLatch(1)

    override fun onStart() {
        logger.info("Error manager '${MasterProperties.identification}' listening on port $port")
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        when (handshake.resourceDescriptor) {
            CLIENT_ENDPOINT -> conn.setAttachment(ErrorSocket(conn).also { it.onOpen() })
            DISPLAY_ENDPOINT -> conn.setAttachment(DisplaySocket(conn).also { DisplaySocketHandler.addDisplay(it) })
            else -> conn.close(CloseFrame.REFUSE, "Unknown endpoint '${handshake.resourceDescriptor}'")
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        // The attachment set in onOpen decides the kind of connection; a refused connection has
        // none, so it matches neither branch and nothing is removed.
        when (val socket = conn.getAttachment<Any?>()) {
            is ErrorSocket -> socket.onClose()
            is DisplaySocket -> DisplaySocketHandler.removeDisplay(socket)
        }
    }

    override fun onMessage(conn: WebSocket, message: String) {
        (conn.getAttachment<Any?>() as? ErrorSocket)?.onMessage(message)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        logger.error("WebSocket error!\n${ex.message}")
        // Without a connection the error is the server's own, and it doesn't start
        if (conn == null) started.countDown()
    }

    fun shutdown() {
        ErrorSocketHandler.closeSockets()
        stop()
    }

    companion object {
        const val CLIENT_ENDPOINT = "/client"
        const val DISPLAY_ENDPOINT = "/display"
        const val DEFAULT_PORT = 8080

        private val logger: Logger = LoggerFactory.getLogger(ErrorManager::class.java)

        /**
         * Loads the properties and serves both endpoints on [port] of this machine, 0 taking any
         * free port.
         */
        fun start(port: Int): ErrorManager {
            MasterProperties.load()
            MessageProperties.load()
            val errorManager = ErrorManager(port)
            errorManager.start()
            // Blocks until the latch opens; after a failed start the returned server isn't
            // listening.
            errorManager.started.await()

            return errorManager
        }
    }
}

fun main(args: Array<String>) {
    val errorManager = ErrorManager.start(args.firstOrNull()?.toInt() ?: ErrorManager.DEFAULT_PORT)
    Runtime.getRuntime().addShutdownHook(Thread { errorManager.shutdown() })
}
