package errormanager.socket

import enumstorage.message.Message
import errormanager.handler.MessageHandler
import errormanager.socket.interfaces.IErrorSocket
import errormanager.storage.Clients
import org.java_websocket.WebSocket
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The connection of one client. Each request it receives carries its socketId, so that the
 * response finds its way back to this client.
 */
class ErrorSocket(private val connection: WebSocket) : IErrorSocket {

    override val socketId: Int = nextSocketId.incrementAndGet()

    fun onOpen() {
        Clients.addClient(this)
    }

    fun onClose() {
        Clients.removeClient(this)
    }

    /**
     * Text that is not JSON, or a request without Command, is only logged and gets no response.
     */
    fun onMessage(text: String) {
        try {
            MessageHandler.parseMessage(JSONObject(text).put(Message.SocketId.name, socketId))
        } catch (ex: Exception) {
            logger.error("Message '$text' of client '$socketId' couldn't be handled!\n${ex.message}")
        }
    }

    override fun send(message: String) {
        connection.send(message)
    }

    fun close() {
        connection.close()
    }

    companion object {
        private val nextSocketId = AtomicInteger()
        private val logger: Logger = LoggerFactory.getLogger(ErrorSocket::class.java)
    }
}
