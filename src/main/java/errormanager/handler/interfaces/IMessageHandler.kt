/*
 * Contract for parsing incoming JSON commands and forwarding their JSONArray responses.
 */
package errormanager.handler.interfaces

import org.json.JSONArray
import org.json.JSONObject

interface IMessageHandler {
    fun parseMessage(message: JSONObject)
    fun sendToSocket(response: JSONArray)
}
