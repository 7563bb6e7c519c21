/*
 * Holds the connected client sockets in a copy-on-write list and sends text either to all of them
 * or to the one a response names.
 */
package errormanager.storage

import enumstorage.message.Message
import errormanager.socket.ErrorSocket
import errormanager.storage.interfaces.IClients
import org.json.JSONArray
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.CopyOnWriteArrayList

object Clients : IClients {

    private val clients: MutableList<ErrorSocket> = CopyOnWriteArrayList()

    private val logger: Logger = LoggerFactory.getLogger(Clients::class.java)

    override fun sendToAllClients(message: JSONArray) {
        val text = message.toString()
        clients.forEach { client -> client.send(text) }
    }

    /**
     * Sends the response to the client whose socketId its header carries.
     */
    override fun sendToSingleClient(message: JSONArray) {
        // A header without SocketId yields -1, which no socket has because their numbers start at
        // 1, so such a response is only logged.
        val socketId = message.getJSONObject(0).optInt(Message.SocketId.name, -1)
        val client = clients.find { it.socketId == socketId }
        if (client != null) {
            client.send(message.toString())
        } else {
            logger.warn("No client with socketId '$socketId' for response: $message")
        }
    }

    override fun addClient(client: ErrorSocket) {
        clients.add(client)
        logger.info("Client '${client.socketId}' connected")
    }

    override fun removeClient(client: ErrorSocket) {
        clients.remove(client)
        logger.info("Client '${client.socketId}' disconnected")
    }

    /**
     * Returns a copy, so callers such as closeSockets can loop while clients leave and remove
     * themselves.
     */
    override fun getAllClients(): List<ErrorSocket> = clients.toList()
}
