package apibuilder.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes JSON as text for the displays and the clients. The German message texts hold umlauts and
 * ß, which a display can't be relied on to show, so ä, ö, ü, Ä, Ö, Ü and ß are written as ae, oe,
 * ue, Ae, Oe, Ue and ss.
 */
object Json {

    private val unwantedChars = mapOf(
        "ä" to "ae", "ö" to "oe", "ü" to "ue",
        "Ä" to "Ae", "Ö" to "Oe", "Ü" to "Ue",
        "ß" to "ss")

    fun replaceUnwantedChars(json: JSONObject): String = replaceUnwantedChars(json.toString())

    fun replaceUnwantedChars(json: JSONArray): String = replaceUnwantedChars(json.toString())

    private fun replaceUnwantedChars(text: String): String {
        return unwantedChars.entries.fold(text) { replaced, (char, replacement) -> replaced.replace(char, replacement) }
    }
}
