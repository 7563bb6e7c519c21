/*
 * Reaches the registered clients through Clients, either with one JSON text for all or by closing
 * each connection, which is how shutdown ends them.
 */
package errormanager.socket

import errormanager.socket.interfaces.IErrorSocketHandler
import errormanager.storage.Clients
import org.json.JSONObject

object ErrorSocketHandler : IErrorSocketHandler {

    override fun sendToAllClients(message: JSONObject) {
        val text = message.toString()
        Clients.getAllClients().forEach { client -> client.send(text) }
    }

    override fun closeSockets() {
        Clients.getAllClients().forEach { client -> client.close() }
    }
}
