package apibuilder.error

import enumstorage.api.ApiSuccess
import enumstorage.message.Message
import enumstorage.message.MessageCommand
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the responses to the clients' requests. A response is a JSONArray whose first element
 * holds the request's Command, the SocketId of the client that sent it and the Result; for
 * GetAllMessages the stored messages follow it, for example
 * [{"Command":"GetAllMessages","SocketId":1,"Result":"Changed"},{"Code":100,...}].
 */
object ErrorManagerApi {

    fun getResponseBody(request: JSONObject, success: ApiSuccess): JSONArray {
        val header = JSONObject()
            .put(Message.Command.name, request.getString(Message.Command.name))
            .put(Message.SocketId.name, request.opt(Message.SocketId.name))
            .put(Message.Result.name, success.name)

        return JSONArray().put(header)
    }

    /**
     * @param messages [String] JSON text of an array of messages, appended after the header
     */
    fun getResponseBody(request: JSONObject, success: ApiSuccess, messages: String): JSONArray {
        val response = getResponseBody(request, success)
        JSONArray(messages).forEach { message -> response.put(message) }

        return response
    }

    /**
     * True when the array has the shape of a response: a header with a Command and a known Result,
     * followed by nothing but message objects.
     */
    fun isResponse(response: JSONArray): Boolean {
        val header = response.optJSONObject(0) ?: return false

        return header.opt(Message.Command.name) is String
                && ApiSuccess.values().any { it.name == header.opt(Message.Result.name) }
                && (1 until response.length()).all { response.optJSONObject(it) != null }
    }

    fun isGetMessage(response: JSONArray): Boolean {
        return isResponse(response)
                && response.getJSONObject(0).getString(Message.Command.name) == MessageCommand.GetAllMessages.name
    }
}
