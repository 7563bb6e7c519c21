/*
 * Checks the response builder and the character replacement directly, without a server.
 */
package apibuilder

import apibuilder.error.ErrorManagerApi
import apibuilder.json.Json
import enumstorage.api.ApiSuccess
import org.json.JSONArray
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ApiBuilderTest {

    private val getAll = JSONObject("""{"Command":"GetAllMessages","SocketId":3}""")

    @Test
    fun `a response carries command, sender, result and messages`() {
        val response = ErrorManagerApi.getResponseBody(getAll, ApiSuccess.Changed, """[{"Code":1}]""")
        assertEquals("""[{"Command":"GetAllMessages","SocketId":3,"Result":"Changed"},{"Code":1}]""", response.toString())
        assertTrue(ErrorManagerApi.isResponse(response))
        assertTrue(ErrorManagerApi.isGetMessage(response))
    }

    @Test
    fun `only the shape of a response is a response`() {
        val deleteAll = JSONObject("""{"Command":"DeleteAllMessages"}""")
        // The shape fits a response but the Command is DeleteAllMessages, so only isGetMessage
        // fails; the missing SocketId is simply left out of the header.
        assertFalse(ErrorManagerApi.isGetMessage(ErrorManagerApi.getResponseBody(deleteAll, ApiSuccess.Error)))
        assertFalse(ErrorManagerApi.isResponse(JSONArray()))
        // A bare request object has no Result, so it doesn't count as a header.
        assertFalse(ErrorManagerApi.isResponse(JSONArray().put(getAll)))
        // A single element after the header that isn't an object rejects the whole array.
        assertFalse(ErrorManagerApi.isResponse(JSONArray("""[{"Command":"GetAllMessages","Result":"Changed"},1]""")))
        // Done isn't an ApiSuccess value, so the header is rejected.
        assertFalse(ErrorManagerApi.isGetMessage(JSONArray("""[{"Command":"GetAllMessages","Result":"Done"}]""")))
    }

    @Test
    fun `umlauts and sharp s are replaced in objects and arrays`() {
        val text = "Äußere Tür öffnen, Übung läuft"
        val replaced = "Aeussere Tuer oeffnen, Uebung laeuft"
        // The result is parsed back as JSON before comparing, so the check doesn't depend on how
        // the text is escaped.
        assertEquals(replaced, JSONObject(Json.replaceUnwantedChars(JSONObject().put("Message", text))).getString("Message"))
        assertEquals(replaced, JSONArray(Json.replaceUnwantedChars(JSONArray().put(text))).getString(0))
    }
}
