/*
 * Declares a registry of ErrorSocket connections that can be added, removed, listed and sent
 * JSONArray messages.
 */
package errormanager.storage.interfaces

import errormanager.socket.ErrorSocket
import org.json.JSONArray

interface IClients {

    fun sendToAllClients(message: JSONArray)

    /**
     * Takes no client argument, so the implementation decides which client receives the message.
     */
    fun sendToSingleClient(message: JSONArray)

    fun addClient(client: ErrorSocket)

    fun removeClient(client: ErrorSocket)

    fun getAllClients(): List<ErrorSocket>

}
