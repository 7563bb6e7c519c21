/*
 * Declares a handler that broadcasts a JSON message to clients and closes its sockets.
 */
package errormanager.socket.interfaces

import org.json.JSONObject

interface IErrorSocketHandler {
    fun sendToAllClients(message: JSONObject)
    fun closeSockets()
}
