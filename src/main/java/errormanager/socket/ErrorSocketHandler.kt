package errormanager.socket

import errormanager.socket.interfaces.IErrorSocketHandler
import errormanager.storage.Clients
import org.json.JSONObject

object ErrorSocketHandler : IErrorSocketHandler {

    override fun sendToAllClients(message: JSONObject) {
        Clients.getAllClients().forEach { client -> client.send(message.toString()) }
    }

    override fun closeSockets() {
        Clients.getAllClients().forEach { client -> client.close() }
    }
}
